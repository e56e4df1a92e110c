/*
 * Runs the dashcam protocol over two sockets. connect opens the command socket, and a reader
 * thread splits its bytes into JSON objects. On the main thread, dispatch hands each reply to the
 * oldest block queued under its msg_id and treats msg_id 7 as a notice. Every request goes through
 * send, which queues its block before writing, so even a fast reply finds it. A file transfer
 * first asks on the command socket and then moves bytes on the data socket, with fileListener or
 * uploadListener holding the single pending transfer. handleDisconnection tears all of this down
 * and must run before the state is set to NotConnected.
 */
package com.pritabex.lima.amba.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.AmbaConnectionListener;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.amba.socket.BinarySocketConnector;
import com.pritabex.lima.amba.socket.BinarySocketReader;
import com.pritabex.lima.amba.socket.BinarySocketWriter;
import com.pritabex.lima.amba.socket.SocketConnector;
import com.pritabex.lima.amba.socket.SocketReader;
import com.pritabex.lima.amba.socket.SocketWriter;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

/**
 * The one connection to the dashcam: JSON requests and replies on the command socket, file bytes
 * on the data socket. Replies, notices and state changes are handled on the main thread.
 */
public class AmbaConnection {
    public static final String TAG = "AmbaConnection";

    /**
     * postNotification broadcasts this action, and receivers read the notification's name from
     * EXTRA_NOTIFICATION.
     */
    public static final String ACTION_NOTIFICATION = "com.pritabex.lima.ACTION_AMBA_NOTIFICATION";
    public static final String EXTRA_NOTIFICATION = "notification";
    /** The dashcam's settings file, read at each connect and written by saveSetting. */
    public static final String SETTING_FILE = "/tmp/FL0/setting.txt";

    private static final int MSG_GET = 1;               // a status or value, named by type
    private static final int MSG_SET = 2;               // a setting or an action, named by type
    private static final int MSG_NOTIFICATION = 7;      // a notice from the dashcam, not a reply
    private static final int MSG_START_SESSION = 257;   // the reply's param is the token
    /**
     * Each file transfer is asked and accepted on the command socket before its bytes move on the
     * data socket.
     */
    private static final int MSG_GET_FILE = 1285;
    private static final int MSG_PUT_FILE = 1286;
    private static final int MSG_WIFI_HOTSPOT_LIST = 2058;

    /**
     * Busy from startPolling until a poll block sets Ready again; handleDisconnection also resets
     * it to Ready.
     */
    public enum AmbaCommandState {
        Ready,
        Busy
    }

    /**
     * Gets a file's bytes; null when the file is empty or could not be read.
     */
    public interface FileDataListener {
        void onFileData(byte[] data);
    }

    private static AmbaConnection instance;

    final Context context;
    /**
     * The reader thread posts replies here, so response blocks and notices run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * setConnectionState copies this list before notifying, so a listener may remove itself during
     * the call.
     */
    private final List<AmbaConnectionListener> listeners = new ArrayList<>();
    /** The blocks of the requests sent and not yet answered, by msg_id, oldest first. */
    final Map<Integer, ArrayDeque<AmbaMessage.AmbaResponseBlock>> waitingForResponse = new HashMap<>();
    final AmbaRemoteStatus remoteStatus = new AmbaRemoteStatus();
    private final AmbaSetting setting = new AmbaSetting();

    public Enums.AmbaModel model = Enums.AmbaModel.Null;
    public AmbaCommandState commandState = AmbaCommandState.Ready;
    /**
     * Set by connectDataSocket, and read by onConnectorConnected for the data socket's streams.
     */
    BinarySocketConnector connector;
    List<String> wifiHotspotList;

    private Enums.AmbaConnectionState connectionState = Enums.AmbaConnectionState.NotConnected;
    private Enums.AmbaDisconnectionReason disconnectionReason = Enums.AmbaDisconnectionReason.Nothing;
    private String serverIp;
    private SocketConnector commandConnector;
    private SocketReader commandReader;
    private SocketWriter commandWriter;
    private BinarySocketReader binaryReader;
    private BinarySocketWriter binaryWriter;
    /**
     * At most one pending download and one pending upload. Each listener is taken and cleared
     * before it is called, so a result is delivered once.
     */
    private FileDataListener fileListener;
    private AmbaResultListener uploadListener;
    /** The file listener of a download into the save directory; it ends in a notification. */
    private final FileDataListener savedToStorage = data -> postNotification(Enums.AmbaNotification.FileDownloadComplete);

    private AmbaConnection(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     * DashcamApplication.onCreate must have run first, or the context kept here is null.
     */
    public static synchronized AmbaConnection getInstance() {
        if (instance == null) {
            instance = new AmbaConnection(DashcamApplication.getContext());
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    //region Connection
    /**
     * Opens the command socket to the dashcam at serverIp and starts the handshake: hotspot mode
     * when this phone's hotspot is on, station mode (the phone on the dashcam's Wi-Fi) otherwise.
     */
    public void connect(String serverIp) {
        this.serverIp = serverIp;
        // Hotspot mode is read from this phone's access-point state at connect time. It picks both
        // the connecting state and the session block.
        final boolean hotspot = Util.isApOn(context);
        setConnectionState(hotspot ? Enums.AmbaConnectionState.Connecting : Enums.AmbaConnectionState.ClientConnecting);
        commandConnector = new SocketConnector(context, serverIp, (con, connected) -> {
            // A callback from a connector that a later connect replaced, or that
            // handleDisconnection cleared, is ignored.
            if (con != commandConnector) {
                return;
            }
            // A failed connect is torn down like a socket error, with ConnectionFailure kept as
            // the reason.
            if (!connected) {
                handleDisconnection(Enums.AmbaDisconnectionReason.ConnectionFailure);
                setConnectionState(Enums.AmbaConnectionState.NotConnected);
                return;
            }
            // The writer must exist before the session request, because send answers null at once
            // while commandWriter is null.
            commandWriter = new SocketWriter(con.os, e -> onSocketError(Enums.AmbaDisconnectionReason.WriterStreamError));
            commandReader = newCommandReader(con.is);
            commandWriter.start();
            commandReader.start();
            // The first request. Hotspot and station mode each take the session reply with their
            // own block.
            sendRequest(MSG_START_SESSION, hotspot ? new TokenResponseBlock(this) : new TokenBlock(this));
        });
        commandConnector.start();
    }

    /**
     * Splits the command socket's bytes into JSON objects by their braces and hands each to the
     * main thread.
     */
    private SocketReader newCommandReader(InputStream is) {
        return new SocketReader(is, e -> onSocketError(Enums.AmbaDisconnectionReason.ReaderStreamError)) {
            // Parser state is kept across reads, so an object split over several reads is rebuilt.
            // It holds the bytes so far, the brace depth outside strings, and whether the parser
            // is inside a string or just after a backslash.
            private final ByteArrayOutputStream json = new ByteArrayOutputStream();
            private int depth;
            private boolean inString;
            private boolean escaped;

            @Override
            protected void onBytesRead(byte[] data, int bytesRead) {
                for (int i = 0; i < bytesRead; i++) {
                    byte b = data[i];
                    // Bytes between objects are skipped, for example a newline after the closing
                    // brace.
                    if (depth == 0 && b != '{') {
                        continue;
                    }
                    json.write(b);
                    // A byte after a backslash in a string is taken as it is, so an escaped quote
                    // does not end the string.
                    if (escaped) {
                        escaped = false;
                    } else if (inString) {
                        // Inside a string only a backslash or the closing quote changes state, so
                        // braces there leave depth alone. For example, {"a":"}"} ends only at its
                        // last brace.
                        escaped = b == '\\';
                        inString = b != '"';
                    } else if (b == '"') {
                        inString = true;
                    } else if (b == '{') {
                        depth++;
                    } else if (b == '}' && --depth == 0) {
                        onJson(new String(json.toByteArray(), StandardCharsets.UTF_8));
                        json.reset();
                    }
                }
            }
        };
    }

    private void onJson(String json) {
        try {
            final AmbaJsonMessage msg = new AmbaJsonMessage(json);
            // Parsed on the reader thread, dispatched on the main thread.
            handler.post(() -> dispatch(msg));
        } catch (JSONException e) {
            // A malformed object is dropped, and parsing goes on with the next one.
            Logger.e(TAG, "Not a JSON message: " + json);
        }
    }

    private void dispatch(AmbaJsonMessage msg) {
        int msgId = msg.getIntParam("msg_id");
        // Notices answer no request, so they take no block from the queue.
        if (msgId == MSG_NOTIFICATION) {
            onNotice(msg);
            return;
        }
        AmbaMessage.AmbaResponseBlock block;
        synchronized (waitingForResponse) {
            ArrayDeque<AmbaMessage.AmbaResponseBlock> blocks = waitingForResponse.get(msgId);
            // poll takes the oldest block for this msg_id, so replies to repeated requests with
            // one id are matched in sending order. A reply with no queued block is only logged.
            block = blocks == null ? null : blocks.poll();
        }
        if (block != null) {
            block.onResponse(msg);
        } else {
            Logger.w(TAG, "No request waits for " + msg.getJsonString());
        }
    }

    private void onNotice(AmbaJsonMessage msg) {
        switch (msg.getType()) {
            case "get_file_complete":
                // The completion notice hands the dashcam's param and size to the binary reader
                // that is receiving the file.
                if (binaryReader != null) {
                    binaryReader.endDownload(msg.getStringParam("param"), msg.getIntParam("size"));
                }
                break;
            case "put_file_complete":
                // Upload success is reported only when the dashcam says it stored the file, not
                // when the bytes were written.
                finishUpload(true);
                break;
            default:
                Logger.i(TAG, "Notice: " + msg.getJsonString());
        }
    }

    public void sendRequest(int msgId, AmbaMessage.AmbaResponseBlock block) {
        sendRequestWithParam(msgId, null, null, block);
    }

    public void sendRequestWithParam(int msgId, String param, String type, AmbaMessage.AmbaResponseBlock block) {
        send(AmbaMessage.request(msgId, param, type), block);
    }

    /**
     * Without a connection the block gets null at once, on the main thread.
     */
    private void send(JSONObject request, final AmbaMessage.AmbaResponseBlock block) {
        synchronized (waitingForResponse) {
            // A null writer means there is no connection. Checking and queuing under one lock
            // keeps handleDisconnection from clearing in between.
            if (commandWriter != null) {
                // Queued before the write, so a quick reply finds its block. optInt gives 0 for a
                // request without msg_id.
                waitingForResponse.computeIfAbsent(request.optInt("msg_id"), id -> new ArrayDeque<>()).add(block);
                commandWriter.write(request.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        // Posted rather than called, so the block runs on the main thread, after send returns,
        // like a real reply.
        handler.post(() -> block.onResponse(null));
    }

    private static boolean isSuccess(AmbaJsonMessage msg) {
        // A missing reply (null) counts as failure, and only rval 0 counts as success.
        return msg != null && msg.getRetVal() == 0;
    }

    /**
     * A request whose only answer is success or failure.
     */
    private void set(String type, String param, final AmbaResultListener listener) {
        sendRequestWithParam(MSG_SET, param, type, msg -> listener.onResult(isSuccess(msg)));
    }

    /**
     * Opens the data socket to the dashcam; the listener gets the result.
     */
    void connectDataSocket(BinarySocketConnector.ConnectorListener listener) {
        // A new connector replaces any earlier one, and onConnectorConnected later reads its
        // streams.
        connector = new BinarySocketConnector();
        connector.connect(context, listener, serverIp);
    }

    /**
     * Must follow a successful connectDataSocket, because it reads connector.dataSockInfo.
     */
    void onConnectorConnected() {
        BinarySocketConnector.SocketInfo data = connector.dataSockInfo;
        binaryReader = new BinarySocketReader(data.is, new BinarySocketReader.BinarySocketReaderListener() {
            @Override
            public void onDownloadProgress(int down, int total) {
                Logger.v(TAG, "Downloaded " + down + " of " + total);
            }

            @Override
            public void onDownloadDone(byte[] data) {
                // Taken and cleared before the call, so a listener that starts the next download
                // can set its own listener.
                FileDataListener listener = fileListener;
                fileListener = null;
                if (listener != null) {
                    listener.onFileData(data);
                }
            }

            @Override
            public void onErrorOccurred(Exception e) {
                Logger.e(TAG, "Download failed: " + e);
                failDownload();
            }
        });
        binaryWriter = new BinarySocketWriter(data.os, new BinarySocketWriter.BinarySocketWriterListener() {
            @Override
            public void onUploadFinish() {
                Logger.v(TAG, "Upload sent");
            }

            @Override
            public void onProgress(int size, int totalSize) {
                Logger.v(TAG, "Uploaded " + size + " of " + totalSize);
            }

            @Override
            public void onErrorOccurred(Exception e) {
                Logger.e(TAG, "Upload failed: " + e);
                // A failed write ends the upload with false. Success waits for the
                // put_file_complete notice.
                finishUpload(false);
            }
        });
        binaryReader.start();
        binaryWriter.start();
    }

    /**
     * After a socket of this connection fails or ends.
     */
    private void onSocketError(Enums.AmbaDisconnectionReason reason) {
        handleDisconnection(reason);
        setConnectionState(Enums.AmbaConnectionState.NotConnected);
    }

    /**
     * Closes both sockets and drops every block still waiting for a reply, as no reply can come
     * now. The caller sets the state afterwards.
     */
    public void handleDisconnection(Enums.AmbaDisconnectionReason reason) {
        disconnectionReason = reason;
        synchronized (waitingForResponse) {
            Logger.w(TAG, "Disconnection: " + reason + " WaitingForResponse: " + waitingForResponse);
            // Dropped blocks are never called, so their callers get no result from this
            // connection.
            waitingForResponse.clear();
            // Cleared under the lock, so from now on send sees no connection and answers null.
            commandWriter = null;
        }
        // Interrupted first, so that the threads do not report the closing as an error.
        for (Thread thread : new Thread[]{commandReader, binaryReader, binaryWriter}) {
            if (thread != null) {
                thread.interrupt();
            }
        }
        if (commandConnector != null) {
            commandConnector.disconnect();
        }
        if (connector != null) {
            connector.disconnect();
        }
        commandConnector = null;
        commandReader = null;
        connector = null;
        binaryReader = null;
        binaryWriter = null;
        // Pending transfer listeners are dropped without being told.
        fileListener = null;
        uploadListener = null;
        // Set back to Ready, so a poll cut off by the disconnect does not leave commandState Busy.
        commandState = AmbaCommandState.Ready;
    }

    public void forceDisconnect() {
        onSocketError(Enums.AmbaDisconnectionReason.ByUser);
    }

    public Enums.AmbaConnectionState getConnectionState() {
        return connectionState;
    }

    public Enums.AmbaDisconnectionReason getDisconnectionReason() {
        return disconnectionReason;
    }

    /**
     * Listeners are called on the calling thread, from a copy of the list.
     */
    public void setConnectionState(Enums.AmbaConnectionState state) {
        Logger.i(TAG, "State: " + state);
        connectionState = state;
        for (AmbaConnectionListener listener : new ArrayList<>(listeners)) {
            listener.onAmbaStateChanged();
        }
    }

    public void addConnectionListener(AmbaConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionListener(AmbaConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Broadcast inside the app as ACTION_NOTIFICATION, the notification's name in EXTRA_NOTIFICATION.
     */
    public void postNotification(Enums.AmbaNotification notification) {
        Logger.i(TAG, "Notification: " + notification);
        // setPackage keeps the broadcast to this app's own receivers.
        context.sendBroadcast(new Intent(ACTION_NOTIFICATION).setPackage(context.getPackageName())
                .putExtra(EXTRA_NOTIFICATION, notification.name()));
    }

    /**
     * This phone's side of the command socket, with its Wi-Fi address.
     */
    public SocketConnector getDeviceInfo() {
        return commandConnector;
    }

    void onModelConnected(String model, AmbaConnection conn) {
        Logger.i(TAG, model + " connected, state " + conn.getConnectionState());
    }
    //endregion

    //region Status and settings
    /**
     * Asks for a status and keeps what it reports (device, system) before block, which may be null,
     * gets the reply.
     */
    void getStatus(String type, final AmbaMessage.AmbaResponseBlock block) {
        // The cache is updated before the caller's block runs, so that block can already read
        // getCachedSystemStatus.
        getStatusNewly(type, msg -> {
            if (msg != null) {
                remoteStatus.update(msg);
            }
            if (block != null) {
                block.onResponse(msg);
            }
        });
    }

    public void getStatusNewly(String type, AmbaMessage.AmbaResponseBlock block) {
        sendRequestWithParam(MSG_GET, null, type, block);
    }

    /**
     * The system status last reported, or null before the first report.
     */
    public AmbaRemoteStatus.System getCachedSystemStatus() {
        return remoteStatus.system;
    }

    public void updateSystemStatus(final AmbaResultListener listener) {
        getStatus("system", msg -> listener.onResult(msg != null));
    }

    /**
     * request is "type;value", e.g. "if_unit_test_mode;on".
     */
    public void setIFUnitTestMode(String request, AmbaMessage.AmbaResponseBlock block) {
        // Splits on ';', so "if_unit_test_mode;on" gives type if_unit_test_mode and param on. A
        // request without ';' throws ArrayIndexOutOfBoundsException.
        String[] typeAndValue = request.split(";");
        sendRequestWithParam(MSG_SET, typeAndValue[1], typeAndValue[0], block);
    }

    /**
     * The setting read from the dashcam's settings file; empty before the first read.
     */
    public AmbaSetting getSetting() {
        return setting;
    }

    void downloadSettingFile(final AmbaResultListener listener) {
        // A successful read replaces every cached setting. The listener gets false when the bytes
        // are null.
        requestFile(SETTING_FILE, data -> {
            if (data != null) {
                setting.updateString(data);
            }
            listener.onResult(data != null);
        });
    }

    /**
     * Uploads the setting as the dashcam's settings file; getSetting() holds it once stored.
     */
    public void saveSetting(AmbaSetting newSetting, final AmbaResultListener listener) {
        final byte[] bytes = newSetting.getBytes();
        // Written to the cache directory first, because uploadFile sends a local file by its path.
        File file = new File(context.getCacheDir(), "setting.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            Logger.e(TAG, "Cannot write " + file + ": " + e);
            listener.onResult(false);
            return;
        }
        uploadFile(file.getPath(), SETTING_FILE, isSuccess -> {
            if (isSuccess) {
                // The cache takes the sent bytes only after the dashcam has stored them, so no
                // read-back is needed.
                setting.updateString(bytes);
            }
            listener.onResult(isSuccess);
        });
    }

    /**
     * The dashcam puts back its default settings, which are then read again.
     */
    public void resetSetting(final AmbaResultListener listener) {
        set("reset_setting", null, isSuccess -> {
            if (isSuccess) {
                downloadSettingFile(listener);
            } else {
                listener.onResult(false);
            }
        });
    }

    /**
     * The dashcam restarts to apply its settings, which drops this connection.
     */
    public void resetSystem(AmbaResultListener listener) {
        set("system_reset", null, listener);
    }

    /**
     * Sets the dashcam's clock to now in its time zone, gmtOffset minutes east of UTC.
     */
    public void syncTime(int gmtOffset, AmbaResultListener listener) {
        // Locale.US keeps ASCII digits whatever the phone's locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Minutes times 60000 gives milliseconds. For example, 540 becomes 32400000, which is
        // UTC+9.
        format.setTimeZone(new SimpleTimeZone(gmtOffset * 60000, "dashcam"));
        set("camera_clock", format.format(new Date()), listener);
    }

    public void frontOnly(String key, AmbaResultListener result) {
        set("front_only", key, result);
    }

    public void resetAdas(AmbaResultListener listener) {
        set("adas_reset", null, listener);
    }

    public void formatMemoryCard(AmbaResultListener listener) {
        set("format", null, listener);
    }
    //endregion

    //region Recording
    public void startRecording(AmbaResultListener listener) {
        startPolling(2054, new RecStartPollBlock(this, listener));
    }

    public void stopRecording(AmbaResultListener listener) {
        startPolling(2055, new RecStopPollBlock(this, listener));
    }

    public void startMode(AmbaResultListener listener) {
        startPolling(513, new ModeStartPollBlock(this, listener));
    }

    public void stopMode(AmbaResultListener listener) {
        startPolling(514, new ModeStopPollBlock(this, listener));
    }

    /**
     * Busy until the poll block sees the asked rec_status and sets Ready.
     */
    private void startPolling(int msgId, AmbaMessage.AmbaResponseBlock pollBlock) {
        // Set before sending, so the state already reads Busy when a quick reply arrives.
        commandState = AmbaCommandState.Busy;
        sendRequest(msgId, pollBlock);
    }
    //endregion

    //region Files
    /**
     * Asks the dashcam for its Wi-Fi hotspot list; once read, getWifiHotspotList() holds it and the
     * listener is told.
     */
    public void requestWifiHotspotList(String param, String type, AmbaResultListener listener) {
        sendRequestWithParam(MSG_WIFI_HOTSPOT_LIST, param, type, new WifiHotspotListBlock(this, param, type, listener));
    }

    /**
     * One hotspot a line, as last read; null before.
     */
    public List<String> getWifiHotspotList() {
        return wifiHotspotList;
    }

    public void startDownload(String path, FileDataListener listener) {
        requestFile(path, listener);
    }

    /**
     * The bytes of a dashcam file, in memory.
     */
    public void requestFile(String path, FileDataListener handler) {
        receiveFile(path, null, handler);
    }

    /**
     * Saves a dashcam file under AmbaFile.getLocalSaveDirectory() with its dashcam path, then posts
     * FileDownloadComplete, or FileDownloadFail when it is refused or fails.
     */
    public void downloadFile(String path) {
        // The dashcam path is also used as the save path. savedToStorage marks this download as
        // one saved to storage.
        receiveFile(path, path, savedToStorage);
    }

    public void cancelDownload() {
        if (binaryReader != null) {
            // The reader's transfer stops first, and then the pending listener is told of the
            // failure.
            binaryReader.cancelDownloadingFile();
        }
        failDownload();
    }

    /**
     * savePath null keeps the bytes in memory. One file at a time comes on the data socket.
     */
    private void receiveFile(String path, final String savePath, final FileDataListener handler) {
        if (binaryReader != null) {
            // Clears the reader's leftovers from any earlier file, since only one file at a time
            // uses the data socket.
            binaryReader.clear();
        }
        sendRequestWithParam(MSG_GET_FILE, path, null, msg -> {
            // The listener is set only when the get reply arrives, just before the reader learns
            // the size.
            fileListener = handler;
            // Fails when the dashcam refuses or when beginDownload returns false. Either way,
            // failDownload tells the listener once.
            if (!isSuccess(msg) || !binaryReader.beginDownload(savePath, msg.getIntParam("size"))) {
                failDownload();
            }
        });
    }

    private void failDownload() {
        FileDataListener listener = fileListener;
        fileListener = null;
        // The save-to-storage listener gets a failure notification instead of a null call.
        if (listener == savedToStorage) {
            postNotification(Enums.AmbaNotification.FileDownloadFail);
        } else if (listener != null) {
            listener.onFileData(null);
        }
    }

    /**
     * Sends a local file to the dashcam as remotePath; the listener is told once the dashcam has
     * stored it.
     */
    public void uploadFile(final String localPath, String remotePath, final AmbaResultListener listener) {
        // File.length gives 0 for a missing file and is cast to int, so the size must stay below
        // 2^31 bytes.
        final int size = (int) new File(localPath).length();
        JSONObject request = AmbaMessage.request(MSG_PUT_FILE, remotePath, null);
        try {
            request.put("size", size);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(request, msg -> {
            uploadListener = listener;
            if (!isSuccess(msg) || !binaryWriter.appendFile(localPath, size)) {
                finishUpload(false);
            }
        });
    }

    public void cancelUpload() {
        if (binaryWriter != null) {
            binaryWriter.cancelUploading();
        }
        // The listener is told false at once, and a later put_file_complete then finds no
        // listener.
        finishUpload(false);
    }

    private void finishUpload(boolean isSuccess) {
        AmbaResultListener listener = uploadListener;
        // Taken and cleared first, so the result is reported once, whichever of notice, write
        // error or cancel comes first.
        uploadListener = null;
        if (listener != null) {
            listener.onResult(isSuccess);
        }
    }
    //endregion
}
