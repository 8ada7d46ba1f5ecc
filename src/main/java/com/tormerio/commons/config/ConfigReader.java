/*
 * Loads config.json from raw resources on first use and caches the parsed object. getBoolean walks
 * every key of the path but the last through nested objects, then reads the last key as a boolean.
 */
package com.tormerio.commons.config;

import android.content.Context;

import com.keyboard.colorkeyboard.R;
import com.tormerio.app.framework.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads the app's config, res/raw/config.json, by a path of nested keys. */
public class ConfigReader {
    private static JSONObject config;

    /**
     * The path needs at least one key. Any missing or non-object step leaves node null and returns
     * defaultValue; for example, ("ads", "enabled") reads config.ads.enabled.
     */
    public static boolean getBoolean(boolean defaultValue, String... path) {
        JSONObject node = getConfig();
        for (int i = 0; i < path.length - 1 && node != null; i++) {
            node = node.optJSONObject(path[i]);
        }
        // optBoolean answers the default for a key that isn't there.
        return node == null ? defaultValue : node.optBoolean(path[path.length - 1], defaultValue);
    }

    private static synchronized JSONObject getConfig() {
        if (config == null) {
            Context context = AppContextHolder.getContext();
            try (InputStream in = context.getResources().openRawResource(R.raw.config)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the stream in 4096-byte chunks until read returns -1.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                config = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                // A missing or malformed file throws instead of giving defaults; config stays
                // null, so the next call tries again.
                throw new IllegalStateException("config.json can't be read", e);
            }
        }
        return config;
    }
}
