/*
 * Starts the shared dashcam connection if it is idle, shows each state change in a status line,
 * and enables the screen buttons only while connected. Each button swaps a screen into the content
 * area. onCreate registers the activity as a connection listener and onDestroy removes it, so the
 * singleton does not keep calling a destroyed activity. A back-stack listener shows the launcher's
 * title bar again when the last screen is popped, because opened screens may change that shared
 * bar.
 */
package com.pritabex.lima;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.AmbaConnectionListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.fragment.TitleBarFrag;
import com.pritabex.lima.fragment.WebSettingFragment;
import com.pritabex.lima.scene.ifunit.IFUnitFragment;
import com.pritabex.lima.scene.ifunitnfc.IFUnitNfcFragment;

/**
 * The launcher: connects to the dashcam at the address setting, shows the connection state and
 * the model, and opens the screens.
 */
public class MainActivity extends FragmentActivity implements AmbaConnectionListener {
    /** The preferences that hold the dashcam's address under PREF_DASHCAM_ADDRESS. */
    public static final String PREFS = "settings";
    public static final String PREF_DASHCAM_ADDRESS = "dashcam_address";
    /**
     * onAmbaStateChanged enables these buttons together, and only in a connected state.
     */
    private static final int[] SCREEN_BUTTONS = {R.id.btn_settings, R.id.btn_ifunit, R.id.btn_nfc};

    private AmbaConnection connection;
    private TitleBarFrag titlebar;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        titlebar = (TitleBarFrag) getSupportFragmentManager().findFragmentById(R.id.titlebar);
        status = findViewById(R.id.status);
        findViewById(R.id.btn_settings).setOnClickListener(v -> open(new WebSettingFragment()));
        findViewById(R.id.btn_ifunit).setOnClickListener(v -> open(new IFUnitFragment()));
        findViewById(R.id.btn_nfc).setOnClickListener(v -> open(new IFUnitNfcFragment()));
        // Screens can reconfigure the shared title bar, so the launcher title is restored once the
        // back stack is empty.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showTitle();
            }
        });
        showTitle();

        connection = AmbaConnection.getInstance();
        connection.addConnectionListener(this);
        // Called once by hand, so the status text and the buttons match a connection that may
        // already exist before any change arrives.
        onAmbaStateChanged();
        // Only an idle connection is started, since the singleton may still be connecting or
        // connected from an earlier activity. The address falls back to the default string when
        // none is saved.
        if (connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected) {
            connection.connect(getSharedPreferences(PREFS, MODE_PRIVATE)
                    .getString(PREF_DASHCAM_ADDRESS, getString(R.string.default_dashcam_address)));
        }
    }

    @Override
    protected void onDestroy() {
        connection.removeConnectionListener(this);
        super.onDestroy();
    }

    @Override
    public void onAmbaStateChanged() {
        Enums.AmbaConnectionState state = connection.getConnectionState();
        // Both the hotspot-mode and the station-mode connected states count. For example,
        // ClientConnected shows the model id and enables the buttons.
        boolean connected = state == Enums.AmbaConnectionState.Connected
                || state == Enums.AmbaConnectionState.ClientConnected;
        if (connected) {
            status.setText(state + " " + RuntimeEnv.getInstance(this).getModelId());
        } else if (state == Enums.AmbaConnectionState.NotConnected) {
            status.setText(state + " " + connection.getDisconnectionReason());
        } else {
            status.setText(state.name());
        }
        for (int id : SCREEN_BUTTONS) {
            findViewById(id).setEnabled(connected);
        }
    }

    private void showTitle() {
        titlebar.setButtons(TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        titlebar.showBadgeButton(false);
        titlebar.setTitle(getString(R.string.app_name));
        titlebar.setListener(null);
    }

    /**
     * Each screen replaces the content area and goes on the back stack, so Back returns to the
     * launcher view and fires the title restore above.
     */
    private void open(Fragment screen) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, screen)
                .addToBackStack(null)
                .commit();
    }
}
