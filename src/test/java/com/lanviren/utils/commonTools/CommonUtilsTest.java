/*
 * Drives CommonUtils the way the game does, through onGame, and checks what shows up on the
 * Android side under Robolectric shadows: the activity's root layout, dialogs, started intents,
 * window flags, preferences and the lines recorded in Game.received. Where a change reaches the
 * views only after pending work runs, the test calls idle() before it reads them. Callbacks into
 * the game are checked by their recorded text, which ends with the thread they arrived on. Static
 * state such as CommonUtils.uiTaskDone outlives a single test in the same JVM, so a test that
 * depends on it resets it first.
 */
package com.lanviren.utils.commonTools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hourgames.stormofwar.AppTestBase;
import com.lanviren.utils.dialog.AlertDialogHelper;
import com.lanviren.utils.prefs.PreferenceHelper;

import gamestub.Game;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtilsTest extends AppTestBase {

    /**
     * Returns the root layout's last child only when that child is a WebView. So null means the
     * topmost child is something else, not that no WebView exists anywhere in the layout.
     */
    private WebView webView() {
        RelativeLayout root = activity.getRootLayout();
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof WebView ? (WebView) last : null;
    }

    @Test
    public void webViewShowsThePageWhereTheGameAsksAndHidesAndCloses() throws Exception {
        CommonUtils.uiTaskDone = false; // as on a fresh start, whatever ran before in this JVM
        // Hiding and destroying with no page open must pass without error. Together they leave no
        // WebView on top, whatever an earlier test left there.
        onGame(() -> CommonUtils.hideWebview(true));
        onGame(() -> CommonUtils.destroyWebview());
        assertNull(webView());
        // The asserts below expect the second argument as the top margin, the third as the left
        // margin and the fourth as the width, each in dp times density. With a density of 2.0 that
        // is top 20, left 40 and width 200 pixels. The int cast drops any fraction, and the fifth
        // argument, 50, is not checked.
        assertTrue(onGame(() -> CommonUtils.createWebview("http://127.0.0.1/news", 10, 20, 100, 50)));
        float scale = activity.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView().getLayoutParams();
        assertEquals((int) (20 * scale), params.leftMargin);
        assertEquals((int) (10 * scale), params.topMargin);
        assertEquals((int) (100 * scale), params.width);
        assertEquals("http://127.0.0.1/news", shadowOf(webView()).getLastLoadedUrl());
        onGame(() -> CommonUtils.hideWebview(true));
        // idle() lets pending main-looper work run before the visibility is read.
        idle();
        assertEquals(View.INVISIBLE, webView().getVisibility());
        onGame(() -> CommonUtils.hideWebview(false));
        idle();
        assertEquals(View.VISIBLE, webView().getVisibility());
        onGame(() -> CommonUtils.destroyWebview());
        idle();
        assertNull(webView());
        // CreateWebviewForCash is checked only for its return value and the URL it loads.
        assertTrue(onGame(() -> CommonUtils.CreateWebviewForCash("http://127.0.0.1/shop", 0, 0, 10, 10)));
        assertEquals("http://127.0.0.1/shop", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void alertShowsTheMessageAndItsButtonHandsTheIdToTheGame() throws Exception {
        // The second argument is what comes back when the dialog is dismissed: pressing OK must
        // make the game receive callLuaOnAlertViewCanceled(7) on GameThread. The dialog must not
        // be cancelable, so OK is the only way out.
        onGame(() -> CommonUtils.showAlertView("Low gold", 7));
        AlertDialogHelper dialog = (AlertDialogHelper) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Low gold", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("CommonUtils.callLuaOnAlertViewCanceled(7) on GameThread", received("CommonUtils.callLuaOnAlertViewCanceled"));

        // A null message must not throw; the dialog shows empty text instead.
        onGame(() -> CommonUtils.showAlertView(null, 8));
        assertEquals("", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pictureUploadHandsTheFileToTheGameAndAMissingFileNothing() throws Exception {
        File picture = File.createTempFile("portrait", ".png");
        Files.write(picture.toPath(), "picture".getBytes());
        // The first call reads the file and hands its bytes to the game, which records byte arrays
        // as UTF-8, hence "picture" in the expected line. The second call names a file that does
        // not exist and must send nothing, which the count of exactly one Upload line checks.
        onGame(() -> CommonUtils.OpenUploadPic("1", "2", picture.getPath()));
        onGame(() -> CommonUtils.OpenUploadPic("1", "2", picture.getPath() + ".missing"));
        assertEquals("CommonUtils.UploadCustomizedPortrait(picture) on GameThread", received("CommonUtils.Upload"));
        assertEquals(1, Game.received.stream().filter(line -> line.startsWith("CommonUtils.Upload")).count());
    }

    @Test
    public void setLocaleStoresTheConvertedLanguageOnlyWhenItDiffers() throws Exception {
        // With the default fixed at en_US, "EN" counts as the same language, and no
        // KEY_USER_SET_LANGUAGE entry is written.
        Locale.setDefault(Locale.US);
        onGame(() -> CommonUtils.setLocale("EN"));
        assertFalse(PreferenceHelper.getPreferences().contains("KEY_USER_SET_LANGUAGE"));
        // The hyphen form zh-CN is stored as zh_CN, and zh_TW, which already uses an underscore,
        // is stored unchanged; each call differs from what was stored before it.
        onGame(() -> CommonUtils.setLocale("zh-CN"));
        assertEquals("zh_CN", PreferenceHelper.getLanguage());
        onGame(() -> CommonUtils.setLocale("zh_TW"));
        assertEquals("zh_TW", PreferenceHelper.getLanguage());
    }

    @Test
    public void deviceFacts() throws Exception {
        // ANDROID_ID is fixed so that both UDID and SDKUseID can be compared to it. Locale.KOREA
        // gives KR and ko for country and language.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        Locale.setDefault(Locale.KOREA);
        assertEquals("com.hourgames.stormofwar", onGame(CommonUtils::Gelib_AppBundleIdentifier));
        assertEquals("1.0", onGame(CommonUtils::Gelib_GetAppVersion));
        assertEquals("War Storm", onGame(CommonUtils::Gelib_SysAPPName));
        assertEquals("KR", onGame(CommonUtils::Gelib_SysCountry));
        assertEquals("ko", onGame(CommonUtils::Gelib_SysLanguage));
        assertEquals(Build.VERSION.RELEASE, onGame(CommonUtils::Gelib_SysOSVersion));
        assertEquals(TimeZone.getDefault().getID(), onGame(CommonUtils::Gelib_SysTimeZone));
        assertEquals("device-7", onGame(CommonUtils::getUDID));
        assertEquals("device-7", onGame(CommonUtils::getSDKUseID));
        assertNotNull(onGame(CommonUtils::getMacAddress));
        // getDragPixes scales 6 by ydpi / 132 and truncates: a ydpi of 160 gives 960 / 132, so 7.
        assertEquals((int) (6 * activity.getResources().getDisplayMetrics().ydpi / 132), (int) onGame(CommonUtils::getDragPixes));
        // Two characters at three UTF-8 bytes each give 6. This call runs outside onGame.
        assertEquals(6, CommonUtils.getByteLength("战争"));
        // The token must be non-empty and must come back unchanged on a second call.
        String token = onGame(CommonUtils::getDeviceToken);
        assertFalse(token.isEmpty());
        assertEquals(token, onGame(CommonUtils::getDeviceToken));
    }

    @Test
    public void networkStateFollowsWifiAndMobile() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Each row holds wifi connected, mobile connected, expected Gelib_IsAviableWifi and
        // expected Gelib_IsNetWorking. Wifi alone gives 1 and 1, mobile alone gives 0 and 1, and
        // neither gives 0 and 0.
        boolean[][] cases = {{true, false, true, true}, {false, true, false, true}, {false, false, false, false}};
        for (boolean[] c : cases) {
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, c[0]));
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, c[1]));
            assertEquals(c[2] ? 1 : 0, (int) onGame(CommonUtils::Gelib_IsAviableWifi));
            assertEquals(c[3] ? 1 : 0, (int) onGame(CommonUtils::Gelib_IsNetWorking));
        }
    }

    /**
     * Builds a NetworkInfo whose detailed and coarse states agree; it is always marked available
     * and has subtype 0.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void idleTimerKeepsTheScreenOnAndLetsItSleep() throws Exception {
        onGame(() -> CommonUtils.Gelib_DisableIdleTimer(true));
        idle();
        // FLAG_KEEP_SCREEN_ON is set for true and cleared for false, and idle() first lets the
        // window change run.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        onGame(() -> CommonUtils.Gelib_DisableIdleTimer(false));
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void mailStoreExitAndKill() throws Exception {
        assertTrue(onGame(() -> CommonUtils.sendMail("help@127.0.0.1", "Bug", "Crash")));
        // sendMail wraps the mail intent in a chooser titled "Send mail with", and the recipient
        // goes in as a one-element array.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Send mail with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@127.0.0.1"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Crash", mail.getStringExtra(Intent.EXTRA_TEXT));
        onGame(CommonUtils::OpenGooglePlayStore);
        // The store link is a market URI that carries the app's package name.
        assertEquals("market://details?id=com.hourgames.stormofwar", shadowOf(activity).getNextStartedActivity().getDataString());
        onGame(CommonUtils::ExitGame);
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill of the test's own pid instead of ending the JVM.
        onGame(CommonUtils::killApp);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
