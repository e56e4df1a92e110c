/*
 * Base for setting screens. It fetches the activity and the title bar on attach and is registered
 * as a connection listener from onCreate to onDestroy. It gives subclasses a working setting, a
 * blocking progress overlay and the save hooks. A subclass fills mSetting through getSetting,
 * edits it, and then saves through saveSettingIfChanged or applyConfig; applyConfigAndSystemReset
 * chains the save and a reset.
 */
package com.pritabex.lima.fragment.tiger;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.AmbaConnectionListener;
import com.pritabex.lima.fragment.TitleBarFrag;
import com.pritabex.lima.util.Logger;

/**
 * A screen that edits a copy of the dashcam's setting (mSetting) and hears the connection state
 * while it lives.
 */
public abstract class TigerConfigSubFragment extends Fragment implements AmbaConnectionListener {
    protected FragmentActivity mActivity;
    protected TitleBarFrag mTitlebar;
    protected AmbaSetting mSetting;
    private ProgressBar fullProgress;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = requireActivity();
        // Null when the activity holds no fragment at R.id.titlebar; the cast fails if that
        // fragment is not a TitleBarFrag.
        mTitlebar = (TitleBarFrag) mActivity.getSupportFragmentManager().findFragmentById(R.id.titlebar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the fragment, not just of its view, so the callback can
        // run while the view is gone.
        AmbaConnection.getInstance().addConnectionListener(this);
    }

    @Override
    public void onDestroy() {
        AmbaConnection.getInstance().removeConnectionListener(this);
        super.onDestroy();
    }

    @Override
    public void onAmbaStateChanged() {
    }

    /**
     * Makes mSetting a fresh copy of the connection's setting and returns it.
     */
    protected AmbaSetting getSetting() {
        // A new AmbaSetting is built from the connection's bytes on each call, and it replaces any
        // edits held in mSetting.
        mSetting = new AmbaSetting();
        mSetting.updateString(AmbaConnection.getInstance().getSetting().getBytes());
        return mSetting;
    }

    /**
     * A progress over the whole screen that takes the touches until hideFullProgress.
     */
    protected void showFullProgress() {
        // The null check keeps a second call from stacking another overlay.
        if (fullProgress == null) {
            fullProgress = new ProgressBar(mActivity);
            // Clickable, so the overlay takes touches meant for the views below.
            fullProgress.setClickable(true);
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            content.addView(fullProgress, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    protected void hideFullProgress() {
        if (fullProgress != null) {
            ((ViewGroup) fullProgress.getParent()).removeView(fullProgress);
            // Cleared so that the next showFullProgress builds a new overlay.
            fullProgress = null;
        }
    }

    /**
     * Saves mSetting if it changed; close also leaves the screen.
     */
    protected abstract void applyConfig(boolean close);

    /**
     * Saves mSetting to the dashcam if it differs from the connection's; onSuccess runs after.
     */
    protected abstract void saveSettingIfChanged(Runnable onSuccess);

    /**
     * Saves mSetting if it changed, then restarts the dashcam so that it applies it.
     */
    protected void applyConfigAndSystemReset() {
        // The reset runs as the save's onSuccess, so it waits until the subclass calls that. Its
        // result is only logged.
        saveSettingIfChanged(() -> AmbaConnection.getInstance().resetSystem(
                isSuccess -> Logger.i(AmbaConnection.TAG, "System reset: " + isSuccess)));
    }
}
