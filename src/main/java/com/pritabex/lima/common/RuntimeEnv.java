/*
 * Stores the dashcam's uuid, its model id and a reset-setup flag as key-value pairs in the
 * runtime_env preferences. Every instance reads and writes the same file.
 */
package com.pritabex.lima.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app learns of the connected dashcam, kept in the app's preferences.
 */
public class RuntimeEnv {
    private final SharedPreferences prefs;

    private RuntimeEnv(Context context) {
        prefs = context.getSharedPreferences("runtime_env", Context.MODE_PRIVATE);
    }

    public static RuntimeEnv getInstance(Context context) {
        return new RuntimeEnv(context);
    }

    public void setUUID(String uuid) {
        // apply makes the value readable at once, while the disk write finishes in the background.
        prefs.edit().putString("uuid", uuid).apply();
    }

    public String getUUID() {
        // Null until setUUID has been called.
        return prefs.getString("uuid", null);
    }

    public void setModelId(String modelId) {
        prefs.edit().putString("model_id", modelId).apply();
    }

    public String getModelId() {
        return prefs.getString("model_id", null);
    }

    public void setResetSetupIfNeed(boolean resetSetup) {
        prefs.edit().putBoolean("reset_setup_if_need", resetSetup).apply();
    }
}
