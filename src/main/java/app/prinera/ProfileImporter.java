package app.prinera;

import android.content.Context;

import app.model.ProfileModel;
import app.settings.AppSettings;

import com.v2ray.ang.util.ServerStorage;

import java.security.GeneralSecurityException;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.ProfileStore;

/**
 * Stores each profile of the list in the ProfileStore, in AppSettings.profiles and, with its
 * decrypted config, in the V2Ray server storage under its name and country. A profile whose token
 * does not decrypt is left out.
 */
public class ProfileImporter implements Runnable {
    private final Context context;
    private final JSONArray profiles;

    public ProfileImporter(Context context, JSONArray profiles) {
        this.context = context;
        this.profiles = profiles;
    }

    @Override
    public void run() {
        ProfileStore store = new ProfileStore(context);
        // One key for the whole list, read once before the loop.
        String key = AppSettings.getNativeNative();
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject item = profiles.optJSONObject(i);
            // Entries that are not JSON objects are skipped. Missing keys read as empty text or
            // false.
            if (item == null) continue;
            ProfileModel profile = new ProfileModel(item.optString("name"), item.optString("type"),
                    item.optString("country"), item.optString("remark"), item.optString("token"),
                    item.optBoolean("isWifi"), item.optBoolean("isIrancell"), item.optBoolean("isMci"));
            String config;
            try {
                // Decryption comes first, so a profile with a bad token reaches none of the three
                // stores.
                config = AesUtil.decrypt(profile.getToken(), key);
            } catch (GeneralSecurityException e) {
                Logger.logError("import", "token of " + profile.getName() + " does not decrypt");
                continue;
            }
            // Each store only gains entries here and none is cleared, so importing the same list
            // twice adds it twice.
            store.insert(profile);
            AppSettings.profiles.add(profile);
            ServerStorage.addServer(profile.getName(), profile.getCountry(), config);
        }
    }
}
