/*
 * Reads whether the phone's Wi-Fi hotspot is on. It takes the last sticky hotspot-state broadcast
 * that the system keeps, so there is nothing to register and nothing to clean up.
 */
package com.pritabex.lima.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class Util {
    // The system keeps the last hotspot state as a sticky broadcast (WifiManager's
    // WIFI_AP_STATE_CHANGED_ACTION, EXTRA_WIFI_AP_STATE and WIFI_AP_STATE_ENABLED).
    private static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String EXTRA_WIFI_AP_STATE = "wifi_state";
    private static final int WIFI_AP_STATE_ENABLED = 13;

    private Util() {
    }

    /**
     * True while this phone's Wi-Fi hotspot is on, so that the dashcam joins the phone.
     */
    public static boolean isApOn(Context context) {
        // Passing a null receiver only returns the current sticky intent and subscribes to
        // nothing; the result is null if that state was never broadcast.
        Intent state = context.registerReceiver(null, new IntentFilter(ACTION_WIFI_AP_STATE_CHANGED));
        // A missing extra falls back to 0, which can never equal the enabled value, so it reads as
        // off.
        return state != null && state.getIntExtra(EXTRA_WIFI_AP_STATE, 0) == WIFI_AP_STATE_ENABLED;
    }
}
