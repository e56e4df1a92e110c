/*
 * Small static helpers: one finds a local IPv4 address for the hotspot side, and one shows a short
 * toast.
 */
package com.pritabex.lima.common;

import android.content.Context;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class Util {
    private Util() {
    }

    /**
     * This phone's IPv4 address on its Wi-Fi hotspot interface, or null when it has none.
     */
    public static String getWifiApIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                // Only interfaces named wlan*, ap* or swlan* count. The first such interface in
                // enumeration order that has a non-loopback IPv4 address wins.
                if (!name.startsWith("wlan") && !name.startsWith("ap") && !name.startsWith("swlan")) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // An enumeration error is printed, and the method falls through to null.
            e.printStackTrace();
        }
        return null;
    }

    public static void showToast(Context context, String msg) {
        // Must run on a thread that has a Looper, as Toast requires.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
