/*
 * Stand-in for V2Ray's server storage. Server ids are kept in the MMKV id MAIN, each server's
 * name, country and config in the MMKV id SERVER_CONFIG, so that AppSettings.syncServers' clear()
 * empties both.
 *  serverIds(): the server ids; getServer(id): the server's config, or null;
 *  selectServer(id): selects a server; addServer(name, country, config): stores a server and
 *  returns its new id.
 */
package com.v2ray.ang.util;

import com.tencent.mmkv.MMKV;
import com.v2ray.ang.dto.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerStorage {
    private static final String SERVER_IDS = "ANG_CONFIGS";
    private static final String SELECTED = "SELECTED_SERVER";

    private ServerStorage() {
    }

    private static MMKV main() {
        return MMKV.mmkvWithID("MAIN", 2);
    }

    private static MMKV servers() {
        return MMKV.mmkvWithID("SERVER_CONFIG", 2);
    }

    public static synchronized List<String> serverIds() {
        List<String> ids = new ArrayList<>();
        String stored = main().decodeString(SERVER_IDS);
        if (stored == null) return ids;
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) ids.add(array.getString(i));
        } catch (JSONException e) {
            ids.clear();
        }
        return ids;
    }

    public static ServerConfig getServer(String id) {
        String stored = servers().decodeString(id);
        if (stored == null) return null;
        try {
            JSONObject server = new JSONObject(stored);
            return new ServerConfig(server.getString("name"), server.getString("country"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void selectServer(String id) {
        main().encode(SELECTED, id);
    }

    public static synchronized String addServer(String name, String country, String config) {
        String id = UUID.randomUUID().toString();
        try {
            servers().encode(id, new JSONObject().put("name", name).put("country", country).put("config", config).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        List<String> ids = serverIds();
        ids.add(id);
        main().encode(SERVER_IDS, new JSONArray(ids).toString());
        return id;
    }
}
