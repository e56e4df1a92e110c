package com.pritabex.lima.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pritabex.lima.DashcamTestCase;
import com.pritabex.lima.MainActivity;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.ProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import dashcam.DashcamStub;

public class WebSettingTest extends DashcamTestCase {
    private static final String CHANGED_SETTING = DashcamStub.DEFAULT_SETTING.replace("volume=3", "volume=5");

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;
    private WebSettingFragment.JsInterface page;
    private final List<String> sent = new ArrayList<>();

    /** Opens the screen from the start screen, as the page does once it has loaded. */
    private void openSettings() {
        activity = startConnected();
        showSettings();
    }

    private void showSettings() {
        activity.findViewById(R.id.btn_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        webView = screen().requireView().findViewById(R.id.webView);
        web = shadowOf(webView);
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        web.performSuccessfulPageLoadClientCallbacks();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                sent.add(url);
            }
        });
        page = (WebSettingFragment.JsInterface) web.getJavascriptInterface("Dashcam");
        page.doc_load_complete();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebSettingFragment screen() {
        return (WebSettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** What the page has been sent since it loaded, oldest first. */
    private List<String> sentToPage() {
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    /** As the page's toHex and the fragment's escapeJsString make them. */
    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String setCfg(String setting) {
        return "javascript:set_cfg('" + setting.replace("=", "\\u003d").replace("\n", "\\u000a") + "')";
    }

    /** Calls the page's bridge as the WebView does: from a thread of its own, not the main one. */
    private static void fromBridge(Runnable call) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        if (thrown[0] != null) {
            throw new AssertionError("The bridge call threw", thrown[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(DialogBase.ButtonIndex button) {
        ((DialogBase) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void theOpenedPageReceivesTheSettingAndLanguages() {
        openSettings();

        assertTrue(sentToPage().contains(setCfg(DashcamStub.DEFAULT_SETTING)));
        assertTrue(sentToPage().contains("javascript:setParamLanguage('\\u005b\\u0022en\\u0022,\\u0022ko\\u0022\\u005d')"));
        assertEquals("javascript:setLanguage('en')", web.getLastLoadedUrl());
        assertEquals(0xFF202429, web.getBackgroundColor());
    }

    @Test
    public void aChangedValueSavedReachesTheDashcamsSettingsFile() {
        openSettings();
        page.get_cfg(hex(CHANGED_SETTING));

        await(() -> "The settings are applied.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(CHANGED_SETTING, new String(stub.files.get(DashcamStub.SETTING_FILE), StandardCharsets.UTF_8));
        assertEquals("javascript:generateSetting(1)", web.getLastLoadedUrl());
    }

    @Test
    public void refreshConfirmedBringsBackTheDashcamsResetValues() {
        stub.files.put(DashcamStub.SETTING_FILE, CHANGED_SETTING.getBytes(StandardCharsets.UTF_8));
        openSettings();
        activity.findViewById(R.id.btn_right_right).performClick();
        click(DialogBase.ButtonIndex.BUTTON_2);

        await(() -> "The settings are reset.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sentToPage().contains(setCfg(DashcamStub.DEFAULT_SETTING)));
        assertEquals("javascript:generateSetting(1)", web.getLastLoadedUrl());
    }

    @Test
    public void formatShowsTheProgressDialogAndThenTheToast() throws Exception {
        openSettings();
        fromBridge(page::format);
        // Only a dialog that was shown is the latest one.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

        await(() -> "The memory card is formatted.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!progress.isShowing());
        assertNull(stub.files.get(DashcamStub.RECORDING_FILE));
    }

    @Test
    public void aUserNoticeDialogAnswersThePage() {
        openSettings();
        page.user_noti("Parking\tRecords while parked\t3\t7");
        shadowOf(Looper.getMainLooper()).idle();
        click(DialogBase.ButtonIndex.BUTTON_2);
        assertEquals("javascript:response_user_noti_ok(\"3\\t7\")", web.getLastLoadedUrl());

        // An empty field keeps the later ones in place; a notice short of a field is ignored.
        page.user_noti("Parking\t\t3\t7");
        shadowOf(Looper.getMainLooper()).idle();
        click(DialogBase.ButtonIndex.BUTTON_1);
        assertEquals("javascript:response_user_noti_cancel(3)", web.getLastLoadedUrl());
        Dialog answered = ShadowDialog.getLatestDialog();
        page.user_noti("Parking\t3\t7");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(answered, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theOtherControlsReachTheDashcam() throws Exception {
        openSettings();
        stub.clock = null;
        page.front_only("front_only\ton");
        fromBridge(page::setCurrentTime);
        page.adasreset();

        await(() -> "javascript:front_only_result('success', 'on')".equals(web.getLastLoadedUrl()));
        assertEquals("front_only", stub.frontOnly);
        await(() -> stub.clock != null && stub.adasResets == 1);
    }

    @Test
    public void backClosesAnOpenListFirstThenTheScreen() {
        openSettings();
        page.clickedList();
        activity.findViewById(R.id.btn_left).performClick();
        assertEquals("javascript:close()", web.getLastLoadedUrl());

        activity.findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen());
    }

    @Test
    public void aResolutionChangeIsSavedAndTheRestartingDashcamClosesTheScreen() throws Exception {
        openSettings();
        fromBridge(() -> page.system_reset_resolution(hex(CHANGED_SETTING)));
        click(DialogBase.ButtonIndex.BUTTON_1);

        await(() -> screen() == null);
        assertEquals(CHANGED_SETTING, new String(stub.files.get(DashcamStub.SETTING_FILE), StandardCharsets.UTF_8));
    }

    @Test
    public void theScreenOpensBeforeTheDashcamsStatusIsKnownAndAsksForIt() {
        activity = startConnected();
        await(() -> connection.getCachedSystemStatus() != null);
        ((AmbaRemoteStatus) ReflectionHelpers.getField(connection, "remoteStatus")).system = null;
        showSettings();

        assertEquals("Dashcam settings", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        await(() -> "javascript:setLanguage('en')".equals(web.getLastLoadedUrl()));
    }

    @Test
    public void theDashcamStoppingClosesTheScreen() {
        openSettings();
        stub.stop();

        await(() -> screen() == null);
    }
}
