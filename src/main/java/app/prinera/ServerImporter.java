package app.prinera;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Imports the "profiles" list of the profile server's answer, the same way as ProfileImporter.
 */
public class ServerImporter implements Runnable {
    private final Context context;
    private final JSONObject response;

    public ServerImporter(Context context, JSONObject response) {
        this.context = context;
        this.response = response;
    }

    @Override
    public void run() {
        JSONArray profiles = response.optJSONArray("profiles");
        // A missing or non-array "profiles" value imports an empty list, which adds nothing.
        new ProfileImporter(context, profiles == null ? new JSONArray() : profiles).run();
    }
}
