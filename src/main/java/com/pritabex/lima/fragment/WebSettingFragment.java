/*
 * Hosts the dashcam settings page, a local HTML asset, in a WebView and connects it to the dashcam
 * connection. The page calls JsInterface methods under the name "Dashcam". Most of these post
 * their work to handler, load hex config bytes into mSetting, save it through AmbaConnection, and
 * answer by loading javascript: URLs into the WebView. Once the page reports it has loaded, the
 * current config and the language lists are pushed to it. listClicked is set by the page and by
 * the reset dialog, and it decides whether back closes an inner page view or leaves the fragment.
 * If the connection is found lost on a state change or on resume, the fragment is popped.
 */
package com.pritabex.lima.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.protocol.AmbaConnectionListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.ProgressDialog;
import com.pritabex.lima.fragment.tiger.TigerConfigSubFragment;
import com.pritabex.lima.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class WebSettingFragment extends TigerConfigSubFragment implements AmbaConnectionListener {
    private static final String LOG_TAG = "WebSetting";

    /**
     * True while the page shows an inner view. In that state the back button asks the page to
     * close that view instead of popping the fragment.
     */
    private boolean listClicked = false;

    private WebView webView;
    /**
     * Bound to the looper of the thread that builds the fragment. Bridge calls from the page
     * arrive on another thread, so most JsInterface methods hop back through this handler before
     * touching views or dialogs.
     */
    private final Handler handler = new Handler();
    private AmbaConnection connection;
    /**
     * Cached copy of the connection's system status, refreshed on each syncLanguage call.
     */
    private AmbaRemoteStatus.System systemStatus;

    /**
     * Language index read from the setting at construction. getLocalizedString uses it to pick the
     * locale for dialog and toast strings.
     */
    private int initialLanguage = 0;

    public final int MSG_RESOLUTION = 52;
    public final int MSG_PARKING_MOTION = 181;
    public final int MSG_PARKING_TIME = 182;
    public final int MSG_PARKING_LOW = 183;
    public final int MSG_PARKING_OFF = 180;

    //region AmbaConnectionListener
    @Override
    public void onAmbaStateChanged() {
        // The superclass is notified first. After that, a lost connection closes any progress
        // overlay and leaves the screen.
        super.onAmbaStateChanged();

        if( connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected ) {
            hideFullProgress();
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {
        // The asset text is read only to check that it exists. The page itself is then loaded by
        // URL.
        if( readIndexHtml() != null ) {
            WebSettings webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // Must be registered before loadUrl so that the page's scripts can see the "Dashcam"
            // object when they first run.
            this.webView.addJavascriptInterface(new JsInterface(), "Dashcam");

            this.webView.loadUrl("file:///android_asset/index.html");

            // On API 24 and later, the StrictMode method is looked up and invoked by reflection.
            // Any failure is printed and does not stop the page from loading.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(getActivity(), "no html", Toast.LENGTH_LONG).show();
        }
    }

    class JsInterface {
        @JavascriptInterface
        public void log(final String msg) {
            handler.post(new Runnable() {
                public void run() {
                    Logger.i("SETTING WEB", "received msg: log: " + msg);

                }
            });
        }

        @JavascriptInterface
        public void doc_load_complete() {
            handler.post(new Runnable() {
                public void run() {
                    Logger.i("SETTING WEB", "received msg: doc_load_complete");

                    // Order matters: the config is sent first, then the language lists and the
                    // current language.
                    sendSettingToWeb();
                    syncLanguage();
                }
            });
        }

        @JavascriptInterface
        public void get_cfg(final String hex) {
            handler.post(new Runnable() {
                public void run() {
                    Logger.i("SETTING WEB", "get_cfg : " + hex.length());

                    // Every byte is kept: "0001" gives [0x00, 0x01], and "80" gives [0x80]. A
                    // non-hex string throws NumberFormatException.
                    byte[] data = hexToBytes(hex);

                    // The decoded bytes replace mSetting's contents before the save.
                    mSetting.updateString(data);

                    // The save is asynchronous, so webBack reloads the page view right away rather
                    // than after the save callback.
                    applyConfig(false);
                    webBack();
                }
            });
        }

        @JavascriptInterface
        public void system_reset_wifi(final String hex) {
            handler.post(new Runnable() {
                public void run() {
                    Logger.i("SETTING WEB", "get_cfg : " + hex.length());

                    byte[] data = hexToBytes(hex);

                    // Same decode as get_cfg. Here the change is applied together with a system
                    // reset instead of only being saved.
                    mSetting.updateString(data);

                    applyConfigAndSystemReset();
                }
            });
        }

        @JavascriptInterface
        public void clickedList() { // 'list' 버튼이 눌린상태
            Logger.i("SETTING WEB", "ClickedList : ");
            // Runs on the bridge thread without posting. It only sets the flag read by
            // onWebSettingBackPressed.
            listClicked = true;
        }

        @JavascriptInterface
        public void front_only(final String onOff) {
            if( !TextUtils.isEmpty(onOff) ) {
                // Expects "key<TAB>value". For example, "1\tON" gives key "1" and value "ON".
                // Input with no tab yields one part and is ignored.
                String[] splitOnOff = onOff.split(SEPARATOR);
                if (splitOnOff.length > 1) {
                    final String key = splitOnOff[0];
                    final String value = splitOnOff[1];
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFullProgress();
                            // Only the key goes to the dashcam. The value is passed back unchanged
                            // to the page's front_only_result, with 'success' or 'fail' depending
                            // on the result.
                            connection.frontOnly(key, result -> {
                                hideFullProgress();
                                if (result) {
                                    webView.loadUrl("javascript:front_only_result('success', '" + value + "')");
                                } else {
                                    webView.loadUrl("javascript:front_only_result('fail', '" + value + "')");
                                }
                            });
                        }

                    });
                }
            }
        }

        @JavascriptInterface
        public void setCurrentTime() {
            // Runs syncTime on the handler's thread.
            handler.post(() -> syncTime());
        }

        @JavascriptInterface
        public void user_noti(String strNoti) {
            // Reads four tab-separated fields; an empty field keeps its place. A notice with
            // fewer than four fields is ignored.
            final String[] fields = strNoti.split(SEPARATOR, -1);
            if (fields.length < 4) {
                return;
            }
            final String strTitle = fields[0];
            final String strMsg = fields[1];
            final String noti_index = fields[2];
            final String noti_optional = fields[3];

            // Empty action handed to the dialog helper.
            final Runnable onButton = () -> {
            };

            handler.post(new Runnable() {
                @Override
                public void run() {
                    showUserNotiDialog(strTitle,
                            strMsg,
                            noti_index,
                            noti_optional,
                            R.string.btn_confirm,
                            onButton);
                }
            });


        }

        @JavascriptInterface
        public void adasreset() {
            // Called directly on the bridge thread. The reset is only logged, both when requested
            // and when its result arrives.
            resetAdas();
        }

        @JavascriptInterface
        public void format() {
            // The format dialog is built on the handler's thread.
            handler.post(() -> formatMemory());
        }

        @JavascriptInterface
        public void language_set_complete() {
            handler.post(new Runnable() {
                public void run() {
                    Logger.i("SETTING WEB", "language_set_complete : ");

                    // Passes false, so the page gets generateSetting(0).
                    generateSettingPage(false);
                }
            });
        }

        @JavascriptInterface
        public void system_reset_resolution(final String hex) {
            // Built and shown on the main thread, as the page calls from the bridge thread.
            handler.post(() -> {
                MessageDialog dlg = new MessageDialog(mActivity);
                dlg.setMainText(getLocalizedString(mActivity, R.string.str_rebooting_the_dashcam_to_apply_change));
                dlg.setButtonText(DialogBase.ButtonIndex.BUTTON_1, getLocalizedString(mActivity, R.string.btn_confirm));
                dlg.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
                dlg.setCancelable(false);

                // Only the confirm button triggers the work. The dialog hides the second button
                // and cannot be cancelled, so confirming is the only way to close it.
                dlg.setListener((d, index) -> {
                    if (index == DialogBase.ButtonIndex.BUTTON_1) {
                        handler.post(() -> {
                            // Decoding is deferred until confirmation. A dismissed dialog
                            // therefore leaves mSetting untouched.
                            byte[] data = hexToBytes(hex);

                            mSetting.updateString(data);

                            applyConfigAndSystemReset();
                        });
                    }
                    return true;
                });
                dlg.show();
            });
        }
    }
    //endregion

    //region Constructor
    public WebSettingFragment() {
        // getSetting() is called during construction, so the language index is fixed from whatever
        // that returns at this point.
        initialLanguage = getSetting().get_cur_language();
    }
    //endregion

    //region Override
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The connection singleton is fetched here, before onCreateView sets up the WebView and
        // bridge that use it.
        connection = AmbaConnection.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_web_setting, container, false);

        this.webView = v.findViewById(R.id.webView);
        // Opaque (alpha byte FF) dark grey behind the page.
        this.webView.setBackgroundColor(0xFF202429);
        this.setupWebView();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The connection may have dropped while the screen was hidden, so it is checked again on
        // every resume.
        if (connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected) {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mTitlebar.setButtons(
                TitleBarFrag.ButtonType.BACK,
                TitleBarFrag.ButtonType.HIDDEN,
                TitleBarFrag.ButtonType.REFRESH
        );
        mTitlebar.showBadgeButton(false);
        mTitlebar.setTitle(getLocalizedString(mActivity, R.string.menu_blackbox_setting));
        // The back button defers to onWebSettingBackPressed. The refresh button opens a
        // confirmation dialog for a full settings reset.
        mTitlebar.setListener((btnIdx, btnType) -> {
            Logger.i("SETTING WEB", "mTitlebarListener onButton()");

            if (btnIdx == TitleBarFrag.ButtonIndex.LEFT && btnType == TitleBarFrag.ButtonType.BACK) {
                Logger.i("SETTING WEB", "mTitlebarListener onButton(): " + listClicked);
                onWebSettingBackPressed();
            }

            if (btnIdx == TitleBarFrag.ButtonIndex.RIGHT_RIGHT && btnType == TitleBarFrag.ButtonType.REFRESH) {
                final MessageDialog dlg = new MessageDialog(mActivity);
                dlg.setTitle(getLocalizedString(mActivity, R.string.common_reset_setting));
                dlg.setMainText(getLocalizedString(mActivity, R.string.msg_config_reset_confirm));
                dlg.setSubCenterText(getLocalizedString(mActivity, R.string.msg_config_reset_confirm_2));
                dlg.setButtonText(DialogBase.ButtonIndex.BUTTON_1, getLocalizedString(mActivity, R.string.btn_cancel));
                dlg.setButtonText(DialogBase.ButtonIndex.BUTTON_2, getLocalizedString(mActivity, R.string.btn_confirm));
                dlg.setListener((d, index) -> {
                    // BUTTON_1 is cancel and does nothing. BUTTON_2 starts the reset.
                    if (index != DialogBase.ButtonIndex.BUTTON_1) {

                        if (index == DialogBase.ButtonIndex.BUTTON_2) {
                            onResetConfirmed();
                            // Set right after the reset is started. resetSettings' callback clears
                            // it again when the reset finishes, so until then back asks the page
                            // to close its view.
                            listClicked = true;
                        }
                    }
                    return true;
                });

                dlg.show();
            }
        });
    }
    //endregion

    //region Function
    public void onWebSettingBackPressed() {
        // Back first closes the page's inner view and clears the flag. Only the next back, with
        // the flag false, pops the fragment.
        if( listClicked ) {
            webClose();
            listClicked = false;
        } else {
            if (getActivity() != null) {
                try {
                    // Any exception from popping the back stack is swallowed.
                    mActivity.getSupportFragmentManager().popBackStack();
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    protected void applyConfig(final boolean close) {
        Logger.w(LOG_TAG, "applyConfig(" + close + ")");

        // With close false, the setting is saved and nothing else happens. With close true, the
        // fragment pops after the save, or right away when nothing changed.
        saveSettingIfChanged(() -> {
            if( !close ) {
                return;
            }

            if (getActivity() != null) {
                try {
                    mActivity.getSupportFragmentManager().popBackStack();
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    protected void saveSettingIfChanged(final Runnable onSuccess) {
        // With no local setting there is nothing to save, so onSuccess runs at once.
        if (mSetting == null) {
            if (onSuccess != null) {
                onSuccess.run();
            }
            return;
        }

        AmbaConnection connection = AmbaConnection.getInstance();

        // Compared against the connection's stored setting. When they are equal, no save is sent
        // and onSuccess runs at once.
        if (connection.getSetting().equals(mSetting)) {
            Logger.v(LOG_TAG, "Setting Not Changed");
            if (onSuccess != null) {
                onSuccess.run();
            }
            return;
        }

        // setting의 checksum이 달라졌음. 새로 계산해줌.
        int sum = mSetting.getBytes().length;
        if( mSetting.get_checksum() != sum ) {
            mSetting.set_checksum(sum);
        }

        showFullProgress();

        Logger.v(LOG_TAG, "Setting Changed. Saving..");
        connection.saveSetting(mSetting, result -> {
            Logger.v(LOG_TAG, "Setting Save Done.");

            // Runs after the save result whatever that result is. The toast and onSuccess follow
            // in the same way.
            hideFullProgress();

            String msg;
            if (getActivity() != null) {
                msg = getLocalizedString(mActivity, R.string.msg_config_applied);
                Util.showToast(mActivity, msg);
            } else {
                Logger.v(LOG_TAG, "Setting, no activity");
                // When detached, the message comes from the application context's resources rather
                // than the localized helper.
                msg = DashcamApplication.getContext().getResources().getString(R.string.msg_config_applied);
                Util.showToast(mActivity, msg);
            }

            if (onSuccess != null) {
                onSuccess.run();
            }
        });
    }

    private void resetAdas() {
        Logger.d(LOG_TAG, "Adas Reset.");
        connection.resetAdas(result -> Logger.d(LOG_TAG, "(onResult) Adas Reset."));
    }

    private static final String SEPARATOR = "\t";


    private void syncTime() {
        showFullProgress();
        // Uses the GMT offset stored in the connection's setting, not in mSetting.
        connection.syncTime(connection.getSetting().get_gmt_offset(), result -> hideFullProgress());
    }

    private void formatMemory() {
        Logger.d(LOG_TAG, "Format request.");
        ProgressDialog progDlg = new ProgressDialog(mActivity);
        progDlg.setTitle(getLocalizedString(mActivity, R.string.pref_name_memory_format));
        progDlg.setMainText(getLocalizedString(mActivity, R.string.msg_formatting_wait));
        progDlg.setProgressType(ProgressDialog.ProgressType.CONTINUOUS);
        // Both buttons are hidden, so the dialog closes only from the format callback.
        progDlg.getButton(DialogBase.ButtonIndex.BUTTON_1).setVisibility(View.GONE);
        progDlg.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        progDlg.show();

        // The dialog is dismissed and the completed toast is shown whatever result holds.
        connection.formatMemoryCard(result -> {
            if (progDlg != null) {
                progDlg.dismiss();
            }

            Util.showToast(mActivity, getLocalizedString(mActivity, R.string.msg_format_completed));
        });
    }

    private void showUserNotiDialog(String strTitle, String strMsg, String index, String optional1, int buttonCaption, Runnable onButton) {
        MessageDialog dlg = new MessageDialog(mActivity);
        dlg.setTitle(strTitle);
        dlg.setMainText(strMsg);
        dlg.setButtonText(DialogBase.ButtonIndex.BUTTON_1, getLocalizedString(mActivity, R.string.btn_cancel));
        dlg.setButtonText(DialogBase.ButtonIndex.BUTTON_2, getLocalizedString(mActivity, buttonCaption));
        // Confirm answers with the notice index and its optional field. Cancel answers with the
        // index alone.
        dlg.setListener((d, btnIdx) -> {
            if (btnIdx == DialogBase.ButtonIndex.BUTTON_2) {
                respondUserNoti(index, optional1, true);
            } else if (btnIdx == DialogBase.ButtonIndex.BUTTON_1) {
                respondUserNoti(index, "0", false);
            }
            return true;
        });
        dlg.show();
    }

    private void resetSettings() {
        showFullProgress();
        connection.resetSetting(result -> {
            hideFullProgress();
            sendSettingToWeb();
            // The refreshed config is sent first, then the page regenerates with argument 1.
            webView.loadUrl("javascript:generateSetting(1)");
            listClicked = false;
            Util.showToast(mActivity, getLocalizedString(mActivity, R.string.msg_reset_completed));
        });
    }
    //endregion

    //region JavaScript Function
    private void webBack() {
        Logger.i("SETTING WEB", "WebBack()");
        // Passes 1 to the page's generateSetting, the same call as generateSettingPage(true).
        webView.loadUrl("javascript:generateSetting(1)");
    }

    private void webClose() {
        Logger.i("SETTING WEB", "WebClose()");
        // Calls the page's close(). onWebSettingBackPressed uses it to leave the page's inner
        // view.
        webView.loadUrl("javascript:close()");
    }

    private void generateSettingPage(boolean keepPage) {
        // keepPage true passes 1 to the page, and false passes 0.
        if ( keepPage ) {
            this.webView.loadUrl("javascript:generateSetting(1)");
        } else {
            this.webView.loadUrl("javascript:generateSetting(0)");
        }
    }

    private void getConfig() {
        this.webView.loadUrl("javascript:get_cfg()");
    }

    private void onResetConfirmed() {
        resetSettings();
    }

    private void respondUserNoti(String index, String optional1, Boolean result) {

        if (result) {
            // The Java text "\\t" becomes \t inside the double-quoted JS string, which JS reads as
            // a tab. The page therefore receives "index<TAB>optional", the same separator used on
            // input.
            String strResult = "javascript:response_user_noti_ok(\"" + index + "\\t" + optional1 + "\")";
            Logger.i("SETTING WEB", strResult);
            this.webView.loadUrl(strResult);
        } else {
            // The index is placed unquoted, so the page evaluates it as a bare JS expression. The
            // optional value is not sent on cancel, so the "0" passed for it is unused.
            this.webView.loadUrl("javascript:response_user_noti_cancel(" + index + ")");

        }
    }

    private void sendSettingToWeb() {
        // The return value of getSetting() is not used here. The page receives mSetting's string
        // form, escaped.
        getSetting();
        this.webView.loadUrl("javascript:set_cfg('" + escapeJsString(mSetting.toString()) + "')");
    }

    /**
     * Two hex digits a byte, as the page's toHex writes them.
     */
    private static byte[] hexToBytes(String hex) {
        // Integer division drops an odd trailing digit. For example, "abc" gives one byte, 0xab.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    private static String escapeJsString(String s) {
        // String.valueOf turns a null argument into the text "null".
        String str = String.valueOf(s);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c < 128 && Character.isLetterOrDigit(c)) || " -_.,".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                // Characters outside the BMP arrive as two surrogates, and each is escaped
                // separately. JS joins the pair back into one character.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }


    private void setContainerAndroid() {
        // Calls the page's set_container with 'android'.
        this.webView.loadUrl("javascript:set_container('android')");
    }

    private String readIndexHtml() {
        StringBuilder buf = new StringBuilder();
        InputStream html = null;
        try {
            html = getActivity().getAssets().open("index.html");

            if (html == null)
                return null;

            // Lines are joined without line breaks. The result only matters for being non-null.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(html))) {
                String str;
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
            }
        } catch (IOException e) {
            // A failed read returns null, so setupWebView shows a toast instead of loading the
            // page.
            e.printStackTrace();
            return null;
        }

        return buf.toString();
    }

    public String strCurrentNotiIndex;
    public String current_noti_index;
//endregion

    private void syncLanguage() {
        // If nothing is cached yet, the status is fetched first, and then the same two page calls
        // run inside the callback.
        systemStatus = connection.getCachedSystemStatus();
        if (systemStatus == null) {
            connection.updateSystemStatus(result -> {
                systemStatus = connection.getCachedSystemStatus();
                // An empty param_lang is replaced by a fixed list holding only "en".
                if (!systemStatus.param_lang.isEmpty()) {
                    webView.loadUrl("javascript:setParamLanguage('" + escapeJsString(systemStatus.param_lang) + "')");
                } else {
                    webView.loadUrl("javascript:setParamLanguage('[\"en\" ]')");
                }

                int index = mSetting.get_cur_language();
                // The current language index from mSetting must lie within the dashcam's languages
                // array.
                String lang_str = systemStatus.languages[index];
                webView.loadUrl("javascript:setLanguage('" + escapeJsString(lang_str) + "')");
            });
        } else {
            // Same sequence as the fetch callback above, using the cached status.
            if (!systemStatus.param_lang.isEmpty()) {
                webView.loadUrl("javascript:setParamLanguage('" + escapeJsString(systemStatus.param_lang) + "')");
            } else {
                webView.loadUrl("javascript:setParamLanguage('[\"en\" ]')");
            }

            int index = mSetting.get_cur_language();
            String lang_str = systemStatus.languages[index];
            webView.loadUrl("javascript:setLanguage('" + escapeJsString(lang_str) + "')");
        }
    }

    private String getLocalizedString(Context context, @StringRes int id) {
        if (context == null) {
            // Without a context, the empty string is returned.
            return "";
        }

        Resources resource = context.getResources();
        String result = resource.getString(id);

        // Without mSetting, or before the dashcam's languages are known, the string comes from the
        // current resources.
        if( mSetting == null || this.connection.getCachedSystemStatus() == null ) {
            return result;
        }

        // initialLanguage 가 변경되었으면 이전 언어로 문자열을 획득하여 반환한다.
        Configuration conf = new Configuration(resource.getConfiguration());
        Locale newLocale = Locale.getDefault();
        // Both branches yield initialLanguage's value. For example, with initial 2 and current 5,
        // index 2 is used, and with both at 3, index 3 is used. Strings therefore follow the
        // language set when the fragment was built, not one changed in the page.
        int language_code = (this.initialLanguage != mSetting.get_cur_language()) ? this.initialLanguage : mSetting.get_cur_language();

        String language = this.connection.getCachedSystemStatus().languages[language_code];

        // Maps the dashcam's language code to a Locale. Any code not listed keeps
        // Locale.getDefault().
        if (language.equals("ko")) {
            newLocale = Locale.KOREA;
        } else if (language.equals("en") || language.equals("en-GB")) {
            newLocale = Locale.ENGLISH;
        } else if (language.equals("es")) {
            newLocale = new Locale("es");
        } else if (language.equals("pt")) {
            newLocale = new Locale("pt");
        } else if (language.equals("fr") || language.equals("fr-CA")) {
            newLocale = Locale.FRENCH;
        } else if (language.equals("de")) {
            newLocale = Locale.GERMAN;
        } else if (language.equals("it")) {
            newLocale = Locale.ITALIAN;
        } else if (language.equals("ru")) {
            newLocale = new Locale("ru");
        } else if (language.equals("zh-Hans")) {
            newLocale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("zh-Hant-HK") || language.equals("zh-Hant-TW")) {
            newLocale = Locale.TRADITIONAL_CHINESE;
        } else if (language.equals("th")) {
            newLocale = new Locale("th");
        } else if (language.equals("ja")) {
            newLocale = Locale.JAPAN;
        }

        // On API 24 and later, the locale is set as a single-entry list. On API 17 to 23, it is
        // set directly. Below API 17, the string from the current resources is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocales(new LocaleList(newLocale));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(newLocale);
        } else {
            return result;
        }

        // A temporary context with the chosen locale resolves the string. The fragment's own
        // resources are left unchanged.
        Context configurationContext = context.createConfigurationContext(conf);

        return configurationContext.getString(id);
    }
}
