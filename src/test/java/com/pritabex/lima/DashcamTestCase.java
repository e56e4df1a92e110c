/*
 * Base class for tests that run against a DashcamStub. Before each test it starts the stub, throws
 * away the AmbaConnection singleton and joins the phone to the stub's Wi-Fi. After the test it
 * disconnects as the user would and stops the stub. The helpers connect either directly or through
 * the launcher.
 */
package com.pritabex.lima;

import static org.junit.Assert.assertTrue;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import dashcam.DashcamStub;

/**
 * Each test gets a dashcam stand-in on loopback, a phone on its Wi-Fi and a new connection.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DashcamTestCase {
    protected DashcamStub stub;
    protected AmbaConnection connection;

    @Before
    public void startDashcam() throws Exception {
        stub = DashcamStub.start(Phone.DASHCAM_ADDRESS);
        // Without clearing the singleton, a test would inherit the previous test's connection
        // state. This must happen before getInstance below.
        ReflectionHelpers.setStaticField(AmbaConnection.class, "instance", null);
        connection = AmbaConnection.getInstance();
        Phone.joinWifi("LIMA_1234", Phone.DASHCAM_ADDRESS);
    }

    @After
    public void stopDashcam() {
        // Disconnecting before stopping the stub ends the session from the app's side, so the
        // socket loss is not reported as a failure.
        connection.handleDisconnection(Enums.AmbaDisconnectionReason.ByUser);
        stub.stop();
    }

    /** Connects in station mode as the start does, and waits for the handshake to end. */
    protected void connectStation() {
        connection.connect(Phone.DASHCAM_ADDRESS);
        // Station mode waits for Android to hand over the Wi-Fi network, which Phone does only
        // after connect has asked for it.
        Phone.provideWifiNetwork();
        await(() -> connection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected);
    }

    /** Starts the app as the launcher does and waits until it is connected. */
    protected MainActivity startConnected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.provideWifiNetwork();
        await(() -> connection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected);
        return activity;
    }

    protected static void await(java.util.function.BooleanSupplier done) {
        // runUntil returns false after its 10 s limit, and this turns that into a failed test
        // instead of an endless wait.
        assertTrue("timed out", Phone.runUntil(done));
    }
}
