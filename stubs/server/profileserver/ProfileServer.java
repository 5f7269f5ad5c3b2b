/*
 * Stand-in for the app's profile server, on the test classpath. It listens on a free loopback
 * port and answers:
 *  GET  /profiles  {"profiles": [...]}, each profile's token its config encrypted with the
 *                  stand-in data key of stubs/native/myVPN.c;
 *  POST /register  records the body's uniqueDeviceId;
 * and refuses (401) a request whose Authorization header is not its API key. settings() is the
 * settings answer that points the app at this server (its URLs and keys, encrypted), to be saved
 * through AppSettings.saveToPreferences.
 */
package profileserver;

import app.settings.AppSettings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import crypto.KeyHasher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileServer implements AutoCloseable {
    public static final String API_KEY = "stand-in-api-key";
    public static final String APP_API_KEY = "stand-in-app-api-key";

    private final HttpServer http;
    private final String dataKey;
    private final String host = InetAddress.getLoopbackAddress().getHostAddress();
    private final JSONArray profiles = new JSONArray();
    public final List<String> registeredDevices = Collections.synchronizedList(new ArrayList<>());

    public ProfileServer() throws IOException {
        System.loadLibrary("myVPN");
        dataKey = AppSettings.getNativeNative();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/profiles", exchange -> {
            if (authorized(exchange)) {
                answer(exchange, 200, "{\"profiles\":" + profiles + "}");
            }
        });
        http.createContext("/register", exchange -> {
            if (authorized(exchange)) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                try {
                    registeredDevices.add(new JSONObject(body).getString("uniqueDeviceId"));
                    answer(exchange, 200, "{\"registered\":true}");
                } catch (JSONException e) {
                    answer(exchange, 400, "{\"error\":\"no uniqueDeviceId\"}");
                }
            }
        });
        http.start();
    }

    public String url(String path) {
        return "http://" + host + ":" + http.getAddress().getPort() + path;
    }

    /** Adds a server to the profile list; its token is its config, encrypted with the data key. */
    public void addProfile(String name, String country, boolean wifi, boolean irancell, boolean mci) {
        String config = "vless://" + UUID.randomUUID() + "@" + host + ":" + http.getAddress().getPort() + "#" + name;
        try {
            profiles.put(new JSONObject().put("name", name).put("type", "vless").put("country", country)
                    .put("remark", name).put("token", encrypt(config))
                    .put("isWifi", wifi).put("isIrancell", irancell).put("isMci", mci));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The settings answer that points the app at this server. */
    public JSONObject settings() {
        try {
            return new JSONObject()
                    .put("MMD_URL_PROFILE", encrypt(url("/profiles")))
                    .put("MMD_URL_REGISTER_USER", encrypt(url("/register")))
                    .put("MMD_API_KEY_M", encrypt(API_KEY))
                    .put("MMD_APP_API_KEY", encrypt(APP_API_KEY))
                    .put("MMD_PK_NAME", encrypt("app.vpnclient"))
                    .put("MMD_V_NAME", encrypt("1.0"))
                    .put("MMD_V_CODE", encrypt("1"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data protocol's encryption, the counterpart of the app's AesUtil.decrypt. */
    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KeyHasher.hash(dataKey).getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        if (API_KEY.equals(exchange.getRequestHeaders().getFirst("Authorization"))) return true;
        answer(exchange, 401, "{\"error\":\"unauthorized\"}");
        return false;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
