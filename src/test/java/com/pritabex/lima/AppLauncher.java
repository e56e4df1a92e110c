/*
 * Launches MainActivity under Robolectric against the stub on loopback. It waits until the
 * connection reports ClientConnected, then prints every visible text on the screen.
 */
package com.pritabex.lima;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, the phone here, against the dashcam stand-in that already
 * runs on 127.0.0.1 (see README), and prints what its screen shows once connected. The normal
 * test run leaves it out: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Wi-Fi and the address preference must be in place before the activity is built, because
        // the app reads them as it starts.
        Phone.joinWifi("LIMA_1234", Phone.DASHCAM_ADDRESS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This runs after setup because the app has to register its network request before there
        // is anything to answer.
        Phone.provideWifiNetwork();
        Phone.runUntil(() -> AmbaConnection.getInstance().getConnectionState() == Enums.AmbaConnectionState.ClientConnected);
        System.out.println("---- screen ----");
        print(activity.getWindow().getDecorView());
        System.out.println("----------------");
    }

    /**
     * Walks the view tree depth first and prints only TextViews that are shown, marking disabled
     * ones, so the output follows the on-screen order.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println((view.isEnabled() ? "" : "(disabled) ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
