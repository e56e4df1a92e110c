/*
 * Connects one TCP socket to the dashcam's command port on a background thread. Success or failure
 * is posted back on the AmbaConnection handler, and the listener also gets this connector so it
 * can tell attempts apart. On success the public streams are set for a reader and a writer to use;
 * disconnect closes the socket, which ends them. The constructor also records this phone's Wi-Fi
 * address, read once on the calling thread.
 */
package com.pritabex.lima.amba.socket;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens the command socket (port 7878) to the dashcam once, on its own thread, and reports the
 * result through the listener on the AmbaConnection handler. It also holds this phone's own
 * Wi-Fi address.
 */
public class SocketConnector extends Thread {
    private static final String logTag = SocketConnector.class.getSimpleName();
    public static final int COMMAND_PORT = 7878;

    public interface ConnectorListener {
        void onConnectorResult(SocketConnector connector, boolean connected);
    }

    private final String serverIpAddress;
    private final String deviceIpAddress;
    private final ConnectorListener listener;
    /**
     * Created once with the thread, so one connector serves one attempt; a closed Socket cannot
     * connect again, and a Thread can be started only once.
     */
    private final Socket socket = new Socket();
    public InputStream is;
    public OutputStream os;

    public SocketConnector(Context context, String serverIp, ConnectorListener listener) {
        this.serverIpAddress = serverIp;
        this.listener = listener;
        WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        deviceIpAddress = wifiInfo == null ? null : BinarySocketConnector.formatIpv4(wifiInfo.getIpAddress());
    }

    public String getDeviceIpAddr() {
        return deviceIpAddress;
    }

    @Override
    public void run() {
        boolean connected = false;
        try {
            // Gives up after 3000 ms; is and os stay null unless both streams were obtained.
            socket.connect(new InetSocketAddress(serverIpAddress, COMMAND_PORT), 3000);
            is = socket.getInputStream();
            os = socket.getOutputStream();
            connected = true;
        } catch (IOException e) {
            Logger.e(logTag, "Cannot open the command socket to " + serverIpAddress + ": " + e);
        }
        final boolean result = connected;
        // Posted so that the listener runs on the handler's thread, not on this one.
        AmbaConnection.getInstance().getHandler().post(() -> listener.onConnectorResult(this, result));
    }

    public void disconnect() {
        try {
            socket.close();
        } catch (IOException e) {
            Logger.e(logTag, "Error closing command socket: " + e);
        }
    }
}
