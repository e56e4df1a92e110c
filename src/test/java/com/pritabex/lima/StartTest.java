/*
 * Checks the launcher path: the settings button stays disabled until the handshake with the stub
 * ends, and then the status line names the state and the model.
 */
package com.pritabex.lima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pritabex.lima.amba.protocol.Enums;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends DashcamTestCase {

    @Test
    public void theLauncherConnectsAtTheAddressSettingAndShowsTheModel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status);
        // Checked before the network is provided, so the connection cannot have finished yet.
        assertFalse(activity.findViewById(R.id.btn_settings).isEnabled());

        Phone.provideWifiNetwork();
        await(() -> connection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected);
        // The status text is the connection state's name, a space, then the model the stub
        // reports.
        assertEquals("ClientConnected F800PRO", status.getText().toString());
        assertTrue(activity.findViewById(R.id.btn_settings).isEnabled());
    }
}
