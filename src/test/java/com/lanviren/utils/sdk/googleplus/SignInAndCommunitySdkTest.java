/*
 * Checks the sign-in and community wrappers: Play Games through GooglePlusTrack, Amazon login, the
 * Cafe pages opened through Glink, and the JPush alias. Each test first arranges the device with
 * an account, the GET_ACCOUNTS permission and the Play services package. It then drives the
 * wrapper through onGame, runs pending work with idle(), and reads either the activities started
 * for a result or the lines the game recorded. Play services is installed in beforeStart, so only
 * the test that removes it sees it missing.
 */
package com.lanviren.utils.sdk.googleplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import cn.jpush.android.api.JPushInterface;
import com.amazon.identity.auth.device.a.a.b_2;
import com.google.android.gms.games.c_2;
import com.hourgames.stormofwar.AppTestBase;
import com.lanviren.utils.sdk.cafe.CafeSDK;
import com.naver.glink.android.sdk.Glink;
import com.tools.sdk.amazon.AmazonLogin;
import com.tools.sdk.jpush.JPushUtil;

import gamestub.Game;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.net.URI;

public class SignInAndCommunitySdkTest extends AppTestBase {

    @Override
    protected void beforeStart() {
        // Installing com.google.android.gms makes Play services appear present; one test later
        // removes it again.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    private void addGoogleAccount() {
        // Adds a com.google account, which Play Games sign-in needs in order to connect without
        // starting a sign-in screen.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ann@gmail.com", "com.google"));
    }

    /**
     * Logs in, lets pending work run, then asks for the player and returns the line the game
     * received.
     */
    private String loginAndGetPlayer() throws Exception {
        onGame(GooglePlusTrack::Login);
        idle();
        onGame(GooglePlusTrack::notifyUserInfo);
        return received("GooglePlusTrack.OnGetGooglePlusUserInfo");
    }

    @Test
    public void playGamesLoginHandsThePlayerToTheGameAndLogoutAndSwitchAccount() throws Exception {
        addGoogleAccount();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The id is 36 characters of hex digits and hyphens, the display name is the account name
        // up to the @, and the account name is passed whole.
        assertTrue(loginAndGetPlayer().matches("GooglePlusTrack.OnGetGooglePlusUserInfo\\([-0-9a-f]{36}, ann, ann@gmail.com\\) on GameThread"));
        onGame(GooglePlusTrack::Logout);
        // After Logout, apiClient.i() is false. SwitchAccount must make it true again and let the
        // player be read once more.
        assertFalse(GooglePlusTrack.apiClient.i());
        Game.received.clear();
        onGame(GooglePlusTrack::SwitchAccount);
        idle();
        assertTrue(GooglePlusTrack.apiClient.i());
        onGame(GooglePlusTrack::notifyUserInfo);
        received("GooglePlusTrack.OnGetGooglePlusUserInfo");
    }

    @Test
    public void achievementsScoresScreensAndShareReachPlayGames() throws Exception {
        addGoogleAccount();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        loginAndGetPlayer();
        onGame(() -> {
            GooglePlusTrack.CompleteAchievement("first_win");
            GooglePlusTrack.IncrementAchievement("veteran", 3);
            // The asserts below read the results from fields of c_2.g and c_2.j after idle() has
            // run the pending calls.
            GooglePlusTrack.UploadLeaderboardsScroe("power", 1200);
            GooglePlusTrack.OpenAchievementUI();
        });
        idle();
        assertTrue(c_2.g.unlocked.contains("first_win"));
        assertEquals(3, (int) c_2.g.steps.get("veteran"));
        assertEquals(1200, (int) c_2.j.scores.get("power"));
        // Each UI opens an activity for a result: 1053 for achievements, 1052 for a leaderboard
        // (with its id as the leaderboardId extra), and 1054 for sharing.
        assertEquals(1053, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        onGame(() -> GooglePlusTrack.OpenLeaderboardsUI("power"));
        idle();
        IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1052, leaderboard.requestCode);
        assertEquals("power", leaderboard.intent.getStringExtra("leaderboardId"));
        // Share puts its text in EXTRA_TEXT; the link is not checked.
        onGame(() -> GooglePlusTrack.GooglePlusShare("Join me", "http://127.0.0.1/invite"));
        IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1054, share.requestCode);
        assertEquals("Join me", share.intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void withoutAnAccountSignInStartsAndItsResultConnectsAgain() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        onGame(GooglePlusTrack::Login);
        idle();
        // With no account on the device, Login starts a sign-in activity with request code 1051.
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1051, signIn.requestCode);
        addGoogleAccount();
        // The account is added before RESULT_OK is delivered, so the reconnect that follows finds
        // it and the player line arrives.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle();
        onGame(GooglePlusTrack::notifyUserInfo);
        received("GooglePlusTrack.OnGetGooglePlusUserInfo");
    }

    @Test
    public void withoutPermissionLoginAsksForItAndWithoutPlayServicesNothingHappens() throws Exception {
        addGoogleAccount();
        onGame(GooglePlusTrack::Login);
        idle();
        // Without GET_ACCOUNTS granted, Login requests that permission and also starts an activity
        // for a result with code 1.
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // With the Play services package removed, login, achievements and share start nothing even
        // with the permission, and the game receives no player.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        onGame(() -> {
            GooglePlusTrack.Login();
            GooglePlusTrack.OpenAchievementUI();
            GooglePlusTrack.GooglePlusShare("Join me", "http://127.0.0.1/invite");
        });
        idle();
        onGame(GooglePlusTrack::notifyUserInfo);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(Game.received.toString().contains("OnGetGooglePlusUserInfo"));
    }

    @Test
    public void amazonLoginHandsTheProfileToTheGameUntilLogout() throws Exception {
        // b_2.signIn sets the profile that Login then hands to the game as user id, name and
        // email.
        b_2.signIn("amzn1.account", "Ann", "ann@127.0.0.1");
        onGame(AmazonLogin::Login);
        String profile = "AmazonLogin.OnGetAmazonUserID(amzn1.account, Ann, ann@127.0.0.1) on GameThread";
        assertEquals(profile, received("AmazonLogin.OnGetAmazonUserID"));
        Game.received.clear();
        // SwitchLogin hands the same profile again while still signed in.
        onGame(AmazonLogin::SwitchLogin);
        assertEquals(profile, received("AmazonLogin.OnGetAmazonUserID"));
        Game.received.clear();
        // After Logout, neither Login nor SwitchLogin reaches OnGetAmazonUserID.
        onGame(AmazonLogin::Logout);
        onGame(AmazonLogin::Login);
        onGame(AmazonLogin::SwitchLogin);
        assertFalse(Game.received.toString().contains("OnGetAmazonUserID"));
    }

    /**
     * Returns the data URI of the next started activity and takes that activity off the shadow's
     * queue.
     */
    private String nextPage() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void cafePagesScreenshotAndVideoPostsOpenAsIntents() throws Exception {
        // InitCafeSDK opens the notice page at once.
        onGame(CafeSDK::InitCafeSDK);
        assertEquals("glink://cafe/notice", nextPage());
        String[] pages = {"event", "menu", "profile", "home"};
        // Page numbers 3 to 6 map to event, menu, profile and home, hence pages[page - 3]. number
        // copies the loop variable so the lambda can use it.
        for (int page = 3; page <= 6; page++) {
            final int number = page;
            onGame(() -> CafeSDK.openGlinkPage(number));
            assertEquals("glink://cafe/" + pages[page - 3], nextPage());
        }
        Glink.screenshotClickListener.onScreenshotClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", image.getType());
        File screenshot = new File(URI.create(image.getParcelableExtra(Intent.EXTRA_STREAM).toString()));
        assertEquals(activity.getFilesDir(), screenshot.getParentFile());
        assertTrue(screenshot.length() > 0);
        Glink.recordFinishListener.onRecordFinished("/sdcard/record.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertEquals(Uri.parse("/sdcard/record.mp4"), video.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pushAliasReachesJPushThroughTheHandler() throws Exception {
        // setAlias goes through a handler, so idle() must run before the alias is read back from
        // JPushInterface.
        onGame(() -> JPushUtil.setAlias("player-7"));
        idle();
        assertEquals("player-7", JPushInterface.alias);
    }
}
