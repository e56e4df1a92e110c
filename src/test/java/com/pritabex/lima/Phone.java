/*
 * Fakes the phone side under Robolectric through shadows of WifiManager and ConnectivityManager, a
 * sticky hotspot broadcast and the app's preferences. Tests call joinWifi and setHotspot before
 * the app connects, and provideWifiNetwork after it has asked for a network. runUntil drives the
 * main looper while the real socket threads talk to the stub, so callbacks posted to the main
 * thread actually run.
 */
package com.pritabex.lima;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part under Robolectric: its Wi-Fi, its hotspot and the network that Android
 * hands to the app; and runs the main looper while the sockets work.
 */
public final class Phone {
    /** This machine, where the dashcam stand-in listens. */
    public static final String DASHCAM_ADDRESS = "127.0.0.1";

    private Phone() {
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Joins the Wi-Fi named ssid with the given address (0.0.0.0 for none), and points the app's
     * address setting at the stand-in.
     */
    public static void joinWifi(String ssid, String address) throws UnknownHostException {
        WifiManager wifi = app().getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(wifi).setConnectionInfo(info);
        // A new DhcpInfo leaves the gateway at 0; tests that need a gateway set their own.
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        // commit writes synchronously, so the address is already stored when an activity built
        // right after this reads it.
        app().getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE).edit()
                .putString(MainActivity.PREF_DASHCAM_ADDRESS, DASHCAM_ADDRESS).commit();
    }

    /** The system's sticky hotspot state: 13 enabled, 11 disabled. */
    public static void setHotspot(boolean on) {
        // Sent as sticky so that Util.isApOn, which reads only the last sticky intent, sees it
        // even though no receiver exists yet.
        app().sendStickyBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                .putExtra("wifi_state", on ? 13 : 11));
    }

    /** Hands the app the Wi-Fi network that it asks for, once it asks. */
    public static void provideWifiNetwork() {
        ShadowConnectivityManager cm = shadowOf(app().getSystemService(ConnectivityManager.class));
        // If the app never registers a callback, this gives up after 10 s and the loop below has
        // nothing to call.
        runUntil(() -> !cm.getNetworkCallbacks().isEmpty());
        // The list is copied because a callback may register or unregister callbacks while
        // onAvailable runs.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(cm.getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    /** Runs the main looper, its clock in step with real time, until done holds or 10 s pass. */
    public static boolean runUntil(BooleanSupplier done) {
        // 10_000_000_000 ns is the 10 s limit, measured on the monotonic clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            // Advancing the looper's clock by 20 ms and then sleeping 20 ms keeps delays posted on
            // the main thread roughly in step with the real time the socket threads spend.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped in an unchecked exception so that the BooleanSupplier callers need no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }
        return true;
    }
}
