/*
 * Static hub for app-wide settings and server calls. It holds the shared in-memory profile list
 * and declares native methods that supply keys, URLs and header values. It uses Volley to fetch
 * profiles and settings, register the device and sync servers, passing responses to importer
 * threads or SharedPreferences and reporting outcomes through small callback interfaces. Stored
 * values are read from VpnSettings and decrypted with AesUtil using the native key before use.
 * Results arrive asynchronously, and registerDevice chains a server sync two seconds after a
 * successful registration.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;

import app.model.ProfileModel;
import app.prinera.AesUtil;
import app.prinera.Logger;
import app.prinera.ProfileImporter;
import app.prinera.ServerImporter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.mmkv.MMKV;

import crypto.KeyHasher;

import storage.ProfileStore;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and never instantiated here; every member is static or a nested type.
 */
public abstract class AppSettings {

    public enum ConnectionState {CONNECTED, CONNECTING, DISCONNECTED}

    public enum ProxyMode {VPN_MODE, PROXY_MODE}

    /**
     * Process-wide profile cache shared with ExpandableListModel, which refills it from the store
     * when empty, and cleared by syncServers before re-import; no locking guards it.
     */
    public static ArrayList<ProfileModel> profiles = new ArrayList<>();

    /**
     * Upper-case digit table indexed by a 4-bit value in bytesToHex.
     */
    protected final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Native methods need their JNI library loaded; otherwise calls throw UnsatisfiedLinkError,
     * which the network methods catch.
     */
    public static native String getSecureAppDeveloper();

    public static native String getSecureAppGooglePlay();

    public static native String getProfiles(String appKey, String pkgName);

    public static native String getSettings(String appKey, String pkgName);

    public static native String getHeaderFinal(String appKey, String pkgName);

    public static native String getNativeNative();

    public static native String getNativeNativeNormal();

    /**
     * Volley response and error paths invoke these on the main thread; setup failures invoke them
     * on the caller's thread.
     */
    public interface ProfilesCallback {
        void onSuccess();
        void onFailure();
    }
    /**
     * Used by syncServers, which can call it more than once per attempt, e.g. a header failure
     * reported false followed by a response reported true.
     */
    public interface StatusCallback {
        void onResult(boolean success, String message);
    }
    /**
     * errorType is a fixed label naming the failure source, such as "Volley" or "JSONException".
     */
    public interface SettingsCallback {
        void onSuccess(JSONObject response);
        void onError(String errorType);
    }
    /**
     * Copies each top-level key into the "my_app_vpn_conf" preferences, keeping strings, ints and
     * booleans typed and storing others as text: 2.5 becomes "2.5", a long beyond int range its
     * digits, JSON null "null". Keys absent from the object are kept.
     */
    public static void saveToPreferences(Context context, JSONObject jsonObject) {
        SharedPreferences sharedPref = context.getSharedPreferences("my_app_vpn_conf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value;
            try {
                value = jsonObject.get(key);
            } catch (JSONException e) {
                // Keys come from the object's own iterator, so a lookup failure is rethrown
                // unchecked, which fetchSettings reports as "RuntimeException".
                throw new RuntimeException(e);
            }

            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                // Other types are stored as their string form
                editor.putString(key, String.valueOf(value));
            }
        }

        // apply writes to disk asynchronously, while in-memory reads see the new values at once.
        editor.apply();
    }

    /**
     * Package-private alias for the Android ID, used for the registerDevice header.
     */
    static String getDeviceId(Context context) {
        return readAndroidId(context);
    }

    /**
     * Each byte becomes two upper-case digits, e.g. {0x0A, -1} gives "0AFF"; null yields an empty
     * string.
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        } else {
            int len = data.length;
            char[] out = new char[len * 2];

            for(int i = 0; i < len; ++i) {
                // Masking to 0..255 undoes sign extension, so -1 becomes 255 and indexes digit 15
                // twice instead of a negative index.
                int x = data[i] & 255;
                out[i * 2] = hexDigits[x >>> 4];
                out[i * 2 + 1] = hexDigits[x & 15];
            }

            return new String(out);
        }
    }
    /**
     * Hashes the whole array; a null array throws here, before hashing, because its length is
     * read.
     */
    public static byte[] sha256(byte[] data) {
        return sha256Range(data, 0, data.length);
    }

    /**
     * length is cast to int, so values above Integer.MAX_VALUE wrap; an out-of-range offset or
     * length throws inside update and is caught below.
     */
    public static byte[] sha256Range(byte[] data, int offset, long length) {
        byte[] result = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data, offset, (int)length);
            result = md.digest();
        } catch (Exception e) {
            // Any failure returns a new 32-byte array, the SHA-256 size, instead of throwing, so
            // callers get no error signal.
            result = new byte[32];
        }

        return result;
    }
    /**
     * Key material is the Android ID followed by the decrypted stored signing value; if decryption
     * fails or a method is missing at runtime, a fixed short fallback is used instead.
     */
    private static String buildAesKey(Context context) {
        String aesKey;
        try {
            aesKey = readAndroidId(context) + AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_SIGN_KEY),getNativeNative());
        } catch (GeneralSecurityException | NoSuchMethodError ignored) {
            aesKey = "xx";
        }
        return aesKey;
    }

    /**
     * Decrypts Base64 AES-CTR text with a key hashed from buildAesKey and a fixed IV; CTR uses no
     * padding, so plaintext length equals ciphertext length. Any caught failure returns the
     * initial placeholder string.
     */
    public static String decrypt(String in ,Context context) {
        String aesKey =buildAesKey(context);
        String iv = "5183666c72eec9e4";
        byte[] plainBytes;
        String result = "xx";
        try {
            // The UTF-8 bytes of the KeyHasher output become the AES key, so their length must be
            // 16, 24 or 32 or init throws InvalidKeyException, which is caught.
            String rawKey = KeyHasher.hash(aesKey);
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rawKey.getBytes("UTF-8"), "AES"), ivSpec);
            // Base64.decode throws IllegalArgumentException on malformed input, which none of
            // these catches handle, so it reaches the caller.
            plainBytes = cipher.doFinal(Base64.decode(in, Base64.DEFAULT));
            result = new String(plainBytes, "UTF-8");
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException |
                 InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException |
                 BadPaddingException ignored) {

        } catch (NoSuchMethodError e) {
            result = "xx";
        }
        return result;
    }

    /**
     * Fetches the profile list from a URL built natively from the decrypted app key and package
     * name, then imports it on a new thread. onSuccess fires right after that thread starts,
     * before the import finishes, so callers cannot assume profiles are stored yet.
     */
    public static void fetchProfiles(Context context, ProfilesCallback callback) {
        try {
            String str = "jF/N2kV20rKBkdazx2TYlgUmaqCOS0OfjV1gInvPLO4=";
            // Decrypted once here and captured by the response handler and getHeaders below.
            String appKey = AesUtil.decrypt(str,getNativeNative());


            RequestQueue queue = Volley.newRequestQueue(context);

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    getProfiles(appKey,context.getPackageName()),
                    response -> {
                        JSONArray jsonArray;
                        try {
                            // A body that is not a JSON array, such as an error object, is
                            // reported as failure and no import starts.
                            jsonArray = new JSONArray(response);
                        }
                        catch (JSONException | RuntimeException e) {
                            callback.onFailure();
                            return;
                        }
                        try {
                            Thread thread = new Thread(new ProfileImporter(context, jsonArray));
                            thread.start();
                            callback.onSuccess(); // Call callback on success
                        }
                        catch (Exception e) {
                            callback.onFailure();
                        }
                    }, error -> callback.onFailure()) {
                @Override
                public Map<String, String> getHeaders()  {
                    // Headers are built when Volley sends the request, so this native value is
                    // computed on Volley's network thread on each attempt.
                    String myKey = getHeaderFinal(appKey,context.getPackageName());
                    Map<String, String> headers = new HashMap<>();
                    headers.put("My-Key", myKey);
                    return headers;
                }
            };

            // 30,000 ms timeout and one retry with multiplier 1.0, so the retry waits 30,000 +
            // 30,000 × 1.0 = 60,000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30_000, 1, 1.0f));
            queue.add(stringRequest);

        }catch (NullPointerException | GeneralSecurityException | UnsatisfiedLinkError e){
            callback.onFailure();
        }
    }
    /**
     * Downloads the server list from a decrypted stored URL with device and app headers. On a
     * response it wipes the four MMKV stores, the shared profile cache and the profile store,
     * reports success, then imports the response on a new thread.
     */
    public static void syncServers(Context context, StatusCallback callback) {
        try {
            ProfileStore profileStore = new ProfileStore(context);
            MMKV mainStorage = MMKV.mmkvWithID("MAIN", 2);
            MMKV serverRawStorage = MMKV.mmkvWithID("SERVER_CONFIG", 2);
            MMKV serverAffStorage = MMKV.mmkvWithID("SERVER_AFF", 2);
            MMKV subStorage = MMKV.mmkvWithID("SUB", 2);
            String url = AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_URL_PROFILE), AppSettings.getNativeNative());

            JSONObject params = new JSONObject();

            // A failure here reports false, but the request is still built and sent.
            try {
                params.put("uniqueDeviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (JSONException e) {
                callback.onResult(false, e.toString());
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    url,
                    params,
                    response -> {
                        Logger.logError("volley", "response : " + response);
                        // The stored servers and profiles are replaced only once the new list
                        // has arrived.
                        mainStorage.clear();
                        serverRawStorage.clear();
                        serverAffStorage.clear();
                        subStorage.clear();
                        profiles.clear();
                        profileStore.deleteAll();
                        try{
                            // Success is reported before the import thread starts, so callers see
                            // it while storage is still empty.
                            callback.onResult(true, "ok");
                            Thread thread = new Thread(new ServerImporter(context,response));
                            thread.start();
                        }catch (Exception e){
                            callback.onResult(false, e.toString());
                            Logger.logError("volley", "response : " + e.getMessage());
                        }

                    },
                    error -> {
                        callback.onResult(false, error.toString());
                        Logger.logError("volley", error.getMessage());
                    }
            ) {
                @Override
                public Map<String, String> getHeaders()  {
                    // Values other than build fields are decrypted from VpnSettings; a failure
                    // reports false yet returns the partly filled map, and the request still
                    // proceeds.
                    Map<String, String> headers = new HashMap<>();
                    try{
                        headers.put("Authorization", AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_API_KEY_M),getNativeNative()));
                        headers.put("appApiKey", AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_APP_API_KEY),getNativeNative()));
                        headers.put("appVersionCode", AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_V_CODE),getNativeNative()));
                        headers.put("appVersionName", AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_V_NAME),getNativeNative()));
                        headers.put("uniqueDeviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                        headers.put("manufacturer", Build.MANUFACTURER);
                        headers.put("os", "android");
                        headers.put("osVersionCode", String.valueOf(Build.VERSION.SDK_INT));
                        headers.put("versionRelease", Build.VERSION.RELEASE);
                        headers.put("model",Build.MODEL);
                        headers.put("package", AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_PK_NAME),getNativeNative()));
                        // http.agent may be unset, giving a null header value.
                        String defaultUserAgent = System.getProperty("http.agent");
                        headers.put("userAgent", defaultUserAgent);
                    }catch (GeneralSecurityException e){
                        callback.onResult(false, e.toString());
                    }
                    return headers;
                }
            };
            // Each call creates a new request queue.
            Volley.newRequestQueue(context).add(request);
        } catch (NullPointerException | GeneralSecurityException | UnsatisfiedLinkError e) {
            callback.onResult(false, e.toString());
        }

    }

    /**
     * Posts the Android ID to a decrypted registration URL. On success it sets the register_client
     * flag and, two seconds later, runs syncServers with a callback that ignores the result;
     * network errors and setup failures are dropped silently.
     */
    public static void registerDevice(Context context) {

            String url = null;
            try {
                url = AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_URL_REGISTER_USER),getNativeNative());

            JSONObject params = new JSONObject();
            try {
                params.put("uniqueDeviceId", readAndroidId(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    url,
                    params,
                    response -> {
                        VpnSettings.putBoolean(VpnSettings.SettingKey.register_client,true);
                        // The no-argument Handler binds to the current thread's Looper; Volley
                        // delivers responses on the main thread, which has one.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppSettings.syncServers(context, (success, message) -> {

                                });
                            }
                        }, 2000);

                    },
                    error -> {
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    try {
                        headers.put("Authorization", AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_API_KEY_M),getNativeNative()));
                        headers.put("uniqueDeviceId", getDeviceId(context));
                        headers.put("appApiKey", AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_APP_API_KEY),getNativeNative()));
                        headers.put("appVersionCode", AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_V_CODE),getNativeNative()));
                        headers.put("appVersionName",  AesUtil.decrypt(VpnSettings.getString(VpnSettings.SettingKey.MMD_V_NAME),getNativeNative()));
                    } catch (GeneralSecurityException e) {
                        // Because headers are built later when Volley sends the request, this
                        // unchecked exception is raised inside Volley's request handling, not in
                        // the outer catch.
                        throw new RuntimeException(e);
                    }
                    return headers;
                }
            };
            Volley.newRequestQueue(context).add(request);
        } catch (NullPointerException | GeneralSecurityException | UnsatisfiedLinkError e) {
        }

    }

    /**
     * Same pattern as fetchProfiles but for a settings object: the native URL is requested with
     * the My-Key header, and the parsed object is saved to preferences, then passed to onSuccess.
     * Each failure path reports a label naming its cause.
     */
    public static void fetchSettings(Context context, SettingsCallback callback) {
        try {
            String str = "jF/N2kV20rKBkdazx2TYlgUmaqCOS0OfjV1gInvPLO4=";
            String appKey = AesUtil.decrypt(str, getNativeNative());


            RequestQueue queue = Volley.newRequestQueue(context);

            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    getSettings(appKey, context.getPackageName()),
                    response -> {
                        // A RuntimeException thrown by saveToPreferences or by onSuccess itself
                        // also goes to onError, so onError can follow onSuccess.
                        try {
                            // Parse response JSON
                            JSONObject jsonResponse = new JSONObject(response);

                            // Save the response to shared preferences
                            AppSettings.saveToPreferences(context, jsonResponse);

                            // Call the onSuccess callback with the jsonResponse
                            callback.onSuccess(jsonResponse);
                        } catch (JSONException e) {
                            // Call the onError callback if parsing fails
                            callback.onError("JSONException");
                        } catch (RuntimeException e) {
                            // Call the onError callback for runtime exceptions
                            callback.onError("RuntimeException");
                        }
                    },
                    error -> {
                        // Handle error (e.g., network error)
                        callback.onError("Volley");
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    String myKey = getHeaderFinal(appKey, context.getPackageName());
                    Map<String, String> headers = new HashMap<>();
                    headers.put("My-Key", myKey);
                    return headers;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30_000, 1, 1.0f));
            queue.add(stringRequest);

        } catch (NullPointerException e) {
            callback.onError("NullPointerException");
        } catch (GeneralSecurityException e) {
            callback.onError("GeneralSecurityException");
        } catch (UnsatisfiedLinkError e) {
            callback.onError("UnsatisfiedLinkError");
        }
    }

    /**
     * Returns the Settings.Secure Android ID; on Android 8 and later it differs per app signing
     * key and user.
     */
    private static String readAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
