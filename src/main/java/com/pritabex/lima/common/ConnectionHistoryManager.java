/*
 * Keeps a map from dashcam uuid to model name in the connection_history preferences. Each check
 * both reads and records, so only the first check for a uuid returns true.
 */
package com.pritabex.lima.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers each dashcam (by uuid) that this phone has connected to, with its model.
 */
public class ConnectionHistoryManager {
    private final SharedPreferences prefs;

    private ConnectionHistoryManager(Context context) {
        prefs = context.getSharedPreferences("connection_history", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new object over the same preferences file, so all instances share data.
     */
    public static ConnectionHistoryManager getInstance(Context context) {
        return new ConnectionHistoryManager(context);
    }

    /**
     * Records the dashcam; true when it had not connected before.
     */
    public boolean checkConnectionHistory(String uuid, String model) {
        boolean isNew = !prefs.contains(uuid);
        // The model is overwritten on every call; apply writes to disk in the background.
        prefs.edit().putString(uuid, model).apply();
        return isNew;
    }
}
