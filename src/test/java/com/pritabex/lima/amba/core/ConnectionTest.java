/*
 * Tests AmbaConnection end to end against DashcamStub. The cases cover the station and hotspot
 * handshakes, the reasons a data socket is refused, how replies are matched to requests, and a
 * forced disconnect while a recording poll is still waiting.
 */
package com.pritabex.lima.amba.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.DashcamTestCase;
import com.pritabex.lima.Phone;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.amba.socket.BinarySocketConnector;
import com.pritabex.lima.common.ConnectionHistoryManager;
import com.pritabex.lima.common.RuntimeEnv;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dashcam.DashcamStub;

public class ConnectionTest extends DashcamTestCase {

    @Test
    public void stationModeEndsClientConnectedWithModelSettingStatusAndClock() {
        connectStation();

        // After the station handshake, the runtime environment holds the stub's model and UUID,
        // and the stub has seen the client come from loopback.
        RuntimeEnv env = RuntimeEnv.getInstance(DashcamApplication.getContext());
        assertEquals("F800PRO", env.getModelId());
        assertEquals(stub.uuid, env.getUUID());
        assertEquals(Enums.AmbaModel.F800PRO, connection.model);
        assertEquals("127.0.0.1", stub.clientAddress);
        // The history check for this UUID and model answers false after this first connect.
        assertFalse(ConnectionHistoryManager.getInstance(DashcamApplication.getContext())
                .checkConnectionHistory(stub.uuid, "F800PRO"));
        // The setting the connection holds is byte for byte the stub's setting file.
        assertArrayEquals(stub.files.get(DashcamStub.SETTING_FILE), connection.getSetting().getBytes());
        // System status and the clock arrive after ClientConnected, so they get their own wait.
        await(() -> connection.getCachedSystemStatus() != null && stub.clock != null);
        assertArrayEquals(new String[]{"en", "ko"}, connection.getCachedSystemStatus().languages);
    }

    @Test
    public void hotspotModeEndsConnectedWithTheFirmwareBroadcastWhenPowerIsNormal() {
        // A sticky hotspot-on state makes connect take the hotspot path, which ends in Connected
        // rather than ClientConnected.
        Phone.setHotspot(true);
        connection.connect(Phone.DASHCAM_ADDRESS);

        await(() -> connection.getConnectionState() == Enums.AmbaConnectionState.Connected);
        assertEquals("normal", connection.remoteStatus.deviceStatus.power);
        List<String> actions = new ArrayList<>();
        // Collects the action of every broadcast sent so far, because the firmware-update one is
        // not the latest.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains("com.pritabex.lima.ACTION_FIRMWARE_UPDATE"));
        await(() -> stub.clock != null);
    }

    @Test
    public void hotspotModeDisconnectsWhenPowerIsNotNormal() {
        // Any power value other than "normal" makes the hotspot handshake disconnect.
        stub.power = "low";
        Phone.setHotspot(true);
        connection.connect(Phone.DASHCAM_ADDRESS);

        await(() -> connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
        // The reason reported after this power check is ByUser.
        assertEquals(Enums.AmbaDisconnectionReason.ByUser, connection.getDisconnectionReason());
    }

    @Test
    public void dataSocketRefusalsEndNotConnectedWithTheirReason() throws Exception {
        // An SSID that is only a supported prefix does not match: the prefix needs more after it.
        Phone.joinWifi("LIMA_", Phone.DASHCAM_ADDRESS);
        connection.connect(Phone.DASHCAM_ADDRESS);
        await(() -> connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
        assertEquals(Enums.AmbaDisconnectionReason.InvalidSsid, connection.getDisconnectionReason());

        Phone.joinWifi("DASHCAM_77", "0.0.0.0");
        connection.connect(Phone.DASHCAM_ADDRESS);
        await(() -> connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
        assertEquals(Enums.AmbaDisconnectionReason.NoLocalIpAddress, connection.getDisconnectionReason());
    }

    @Test
    public void aDataSocketAskedWithoutAnAddressInStationModeOpensToTheWifiGateway() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, first byte lowest
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        List<Enums.AmbaDisconnectionReason> results = new ArrayList<>();
        BinarySocketConnector connector = new BinarySocketConnector();

        // A true return only means the attempt started; the outcome arrives later through the
        // callback, here Nothing, which means no failure.
        assertTrue(connector.connect(RuntimeEnvironment.getApplication(), (con, reason) -> results.add(reason), null));
        Phone.provideWifiNetwork();
        await(() -> !results.isEmpty());
        assertEquals(List.of(Enums.AmbaDisconnectionReason.Nothing), results);
        // The gateway from DHCP becomes the server address when no address was given.
        assertEquals("127.0.0.1", connector.getServerIpAddress());
        connector.disconnect();
    }

    @Test
    public void eachReplyReachesTheBlockOfItsOwnRequest() {
        connectStation();
        List<String> types = new ArrayList<>();
        // Three requests go out back to back before any reply, so each block must get the reply of
        // its own request and not just the next one to arrive.
        connection.getStatusNewly("gps", msg -> types.add("gps:" + msg.getType()));
        connection.getStatusNewly("ifunit_nfc_info", msg -> types.add("nfc:" + msg.getType()));
        connection.sendRequest(2052, msg -> types.add("2052:" + msg.getStringParam("model")));

        await(() -> types.size() == 3);
        assertEquals(List.of("gps:gps", "nfc:ifunit_nfc_info", "2052:F800PRO"), types);
    }

    @Test
    public void losingTheDashcamWhileAPollWaitsEndsNotConnectedWithoutThrowing() {
        connectStation();
        List<Boolean> results = new ArrayList<>();
        // Leaves a recording poll waiting, then cuts the connection before it can finish.
        connection.startRecording(results::add);
        connection.forceDisconnect();

        assertEquals(Enums.AmbaConnectionState.NotConnected, connection.getConnectionState());
        assertEquals(Enums.AmbaDisconnectionReason.ByUser, connection.getDisconnectionReason());
        // The command state goes back to Ready right away, inside forceDisconnect, so a later
        // command is not blocked as Busy.
        assertEquals(AmbaConnection.AmbaCommandState.Ready, connection.commandState);
        // The dropped poll block hears nothing; a request sent now gets null at once.
        List<AmbaJsonMessage> replies = new ArrayList<>();
        connection.getStatusNewly("device", replies::add);
        // A request on the dropped connection is answered with null instead of waiting or
        // throwing, and the old poll listener is never called.
        await(() -> !replies.isEmpty());
        assertEquals(null, replies.get(0));
        assertEquals(List.of(), results);
    }
}
