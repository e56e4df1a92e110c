/*
 * Opens a TCP data connection to the dashcam on port 8787 on a worker thread and reports the
 * outcome to a ConnectorListener. connect first settles the server address. When Util.isApOn is
 * true, the caller must supply that address. Otherwise connect checks the SSID and the local
 * address, and on Lollipop and later it requests a Wi-Fi network and binds the process to it; the
 * gateway becomes the server unless an address was given. Once the address is known, start() runs
 * run(), which opens the socket and posts the result through the AmbaConnection handler. Because
 * start() is a Thread call, an instance can be connected only once.
 */
package com.pritabex.lima.amba.socket;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.SocketFactory;

public class BinarySocketConnector extends Thread {
    private static final String logTag = SocketConnector.class.getSimpleName();

    private String serverIpAddress;
    private String deviceIpAddress;
    /**
     * Stays true when the caller supplied an address. While it is false, the Wi-Fi gateway address
     * replaces serverIpAddress once the network is known.
     */
    private boolean serverIpOverridden = true;

    /**
     * Set only by run(), once the data socket opens.
     */
    private boolean connected;
    /**
     * Taken from the requested Wi-Fi Network on Lollipop and later, so the data socket is routed
     * through that network. When it is null, a plain Socket is used.
     */
    private SocketFactory socketFactory;

    private ConnectorListener connectorListener;

    public static String formatIpv4(int value) {
        return String.format("%d.%d.%d.%d",
                value & 0x00FF,
                (value & 0x00FF00) >> 8,
                (value & 0x00FF0000) >> 16,
                (value & 0xFF000000) >>> 24);
    }

    // data socket: port 8787
    public class SocketInfo {
        public Socket sock;
        public InputStream is;
        public OutputStream os;
    }

    /**
     * Holds the open socket and its streams. It is null before run() succeeds and after
     * closeDataSocket.
     */
    public SocketInfo dataSockInfo;

    private void closeDataSocket() {
        if (dataSockInfo != null) {
            try {
                dataSockInfo.sock.close();
            } catch (IOException e) {
                Logger.e(logTag, "Error closing data socket: " + e);
            }
            dataSockInfo = null;
        }

        // Clears the process-wide network binding that connect made, so later sockets in the app
        // are no longer forced onto that network.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            ConnectivityManager.setProcessDefaultNetwork( null );
        }
    }

    private SocketInfo openDataSocket(int port) {
        try {
            Socket socket;
            if (socketFactory != null) {
                socket = socketFactory.createSocket();
            } else {
                socket = new Socket();
            }
            // The connect waits at most 3000 ms. A timeout or a refusal lands in the catch and
            // yields null, which run() reports as ConnectionFailure.
            socket.connect(new InetSocketAddress(serverIpAddress, port), 3000);
            InputStream is = socket.getInputStream();
            OutputStream os = socket.getOutputStream();
            SocketInfo sockInfo = new SocketInfo();
            sockInfo.sock = socket;
            sockInfo.is = is;
            sockInfo.os = os;
            return sockInfo;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void notifyConnectorResult(final Enums.AmbaDisconnectionReason reason) {
        // Posting to AmbaConnection's handler makes the listener run on that handler's thread, not
        // on this thread or on the network callback thread. connectorListener must already be set,
        // which connect does first.
        AmbaConnection conn = AmbaConnection.getInstance();
        conn.getHandler().post(new Runnable() {
            @Override
            public void run() {
                connectorListener.onConnectorResult(BinarySocketConnector.this, reason);
            }
        });
    }

    public interface ConnectorListener {
        void onConnectorResult(BinarySocketConnector connector, Enums.AmbaDisconnectionReason reason);
    }

    /**
     * true means an attempt is under way and the result comes later through the listener. false
     * means it failed at once; some of those paths also notify the listener, but the hotspot
     * null-IP path does not. In station mode a null serverIp takes the Wi-Fi gateway's address.
     */
    public boolean connect(final Context context, ConnectorListener listener, String serverIp) {
        connectorListener = listener;

        this.serverIpAddress = serverIp;
        // Leaving the address null is what lets the gateway fill it in later.
        serverIpOverridden = serverIp != null;

        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // In this branch no SSID, address or network checks run, and the thread starts straight
        // away with the given address.
        if(Util.isApOn(DashcamApplication.getContext())) {
            if (serverIpAddress != null) {
                Logger.v(logTag, "<K>Gateway Address = " + serverIpAddress);
                start();
                return true;
            } else {
                Logger.v(logTag, "blackbox ip is null");
                return false;
            }

        } else {
        // Each failure below both reports its reason to the listener and returns false.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            Logger.w(logTag, "Wi-Fi is not connected to any active network");
            notifyConnectorResult(Enums.AmbaDisconnectionReason.NoWiFi);
            return false;
        }

        String ssid = wifiInfo.getSSID();
        if (ssid == null) {
            notifyConnectorResult(Enums.AmbaDisconnectionReason.InvalidSsid);
            return false;
        }

        // Remove quotes from SSID string.
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // This check is done without considering the authentication type of SSID.
        String[] validSsids = DashcamApplication.getContext().getResources().getStringArray(R.array.supported_wifi_ssids);
        boolean validSsid = false;

        for (String s : validSsids) {
            // Each entry is used as a regular expression, and matches() must cover the whole SSID.
            // The SSID therefore has to begin with an entry and carry at least one more character,
            // so an SSID equal to an entry alone is rejected.
            Pattern pattern = Pattern.compile("^?" + s + ".+$");
            Matcher matcher = pattern.matcher(ssid);
            validSsid = matcher.matches();
            if (validSsid) {
                break;
            }
        }

        if (!validSsid) {
            Logger.w(logTag, "Wi-Fi SSID is invalid. Current SSID: " + ssid);
            notifyConnectorResult(Enums.AmbaDisconnectionReason.InvalidSsid);
            return false;
        }

        int deviceIpAddr = wifiInfo.getIpAddress();
        Logger.v(logTag, "Wi-Fi SSID: " + ssid + " IP Addr: " + formatIpv4(deviceIpAddr));

        // getIpAddress returns 0 while no address is assigned.
        if (deviceIpAddr == 0) {
            Logger.w(logTag, "No Wi-Fi Address. Maybe did not get the DHCP Address");
            notifyConnectorResult(Enums.AmbaDisconnectionReason.NoLocalIpAddress);
            return false;
        }

        deviceIpAddress = formatIpv4(deviceIpAddr);

        // From Lollipop on, the process is bound to a Wi-Fi network before the socket opens, so
        // the data socket travels over Wi-Fi rather than over whichever network the system
        // prefers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();

            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            Logger.v(logTag, "Requesting Network...");
            cm.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @TargetApi( Build.VERSION_CODES.LOLLIPOP )
                @Override
                public void onAvailable(final Network network) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        // From Marshmallow on, bindProcessToNetwork takes the place of
                        // setProcessDefaultNetwork. Both route the process's new sockets over this
                        // network.
                        cm.bindProcessToNetwork(network);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork( network );
                    }
                    Logger.d(logTag, "Default network set to Wi-Fi");
                    final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                    final int gateway = dhcpInfo.gateway;
                    String gatewayAddress = formatIpv4(gateway);
                    // The gateway becomes the server only if connect got no address and
                    // setServerIpAddress has not been called since.
                    if (!serverIpOverridden) {
                        serverIpAddress = gatewayAddress;
                    }

                    Logger.v(logTag, "<L>Gateway Address = " + serverIpAddress + " Hex = " + Integer.toHexString(gateway));

                    // Unregistering here stops further onAvailable calls for this request.
                    cm.unregisterNetworkCallback(this);
                    socketFactory = network.getSocketFactory();

                    try {
                        // A second start() on the same Thread throws IllegalThreadStateException,
                        // which is caught and logged here rather than escaping into the callback.
                        start();
                    } catch (Exception e) {
                        Logger.e(logTag, Log.getStackTraceString(e));
                    }
                }
            });
        } else {
            // Before Lollipop no network is requested: the gateway is read at once and the socket
            // uses the default route.
            final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            final int gateway = dhcpInfo.gateway;
            String gatewayAddress = formatIpv4(gateway);
            if (!serverIpOverridden) {
                serverIpAddress = gatewayAddress;
            }
            Logger.v(logTag, "<K>Gateway Address = " + serverIpAddress + " Hex = " + Integer.toHexString(deviceIpAddr));
            start();
        }

        // True here only means the attempt has begun; on Lollipop and later the thread starts when
        // the network becomes available.
        return true;
    }
    }

    /**
     * Closes the socket and clears the network binding. isConnected keeps returning whatever run()
     * last set.
     */
    public void disconnect() {
        closeDataSocket();
    }

    public String getDeviceIpAddr() {
        return deviceIpAddress;
    }

    public String getServerIpAddress() {
        return serverIpAddress;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void run() {
        Enums.AmbaDisconnectionReason reason;
        // 8787 is the data port noted on SocketInfo. On failure closeDataSocket still runs, which
        // undoes the network binding that connect made.
        if ((dataSockInfo = openDataSocket(8787)) == null) {
            closeDataSocket();
            reason = Enums.AmbaDisconnectionReason.ConnectionFailure;

        } else {
            connected = true;
            reason = Enums.AmbaDisconnectionReason.Nothing;
        }

        notifyConnectorResult(reason);
    }

    /**
     * Setting the flag stops a pending onAvailable callback from replacing this address with the
     * gateway.
     */
    public void setServerIpAddress(String server) {
        serverIpOverridden = true;
        this.serverIpAddress = server;
    }
}
