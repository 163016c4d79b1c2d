/*
 * Queues Google Play services game requests as integer action codes and runs them once the client
 * allows it. Each public request adds a code to pendingActions, stores its arguments in shared
 * static fields and calls processQueue. processQueue runs the queue when apiClient.i() is true;
 * otherwise it calls apiClient.e(), unless apiClient.j() is true. The a(Bundle) callback of
 * connectionCallbacks also runs the queue, and runPendingActions dispatches each code and then
 * clears the list. User details gathered by loadUserInfo reach native code only when
 * notifyUserInfo is called.
 */
package com.lanviren.utils.sdk.googleplus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.c.b;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.s;
import com.google.android.gms.common.api.t;
import com.google.android.gms.games.c_2;
import com.google.android.gms.games.f_2;
import com.hourgames.stormofwar.AppActivity;

import java.util.ArrayList;

public class GooglePlusTrack {
	static q apiClient = null;
	private static String userId = null;
	private static String accountName = null;
	private static String displayName = null;
	/**
	 * The codes come from these callers: 1 from Login, 2 from CompleteAchievement, 3 from
	 * IncrementAchievement, 4 from OpenAchievementUI, 5 from OpenLeaderboardsUI and 6 from
	 * UploadLeaderboardsScroe. Duplicate codes are kept and each one runs.
	 */
	private static ArrayList<Integer> pendingActions = new ArrayList<Integer>();
	/**
	 * leaderboardId, score, achievementId and increment each hold a single value. If two requests
	 * of the same kind are queued before a run, every queued action uses the latest values.
	 */
	static String leaderboardId = null;
	private static int score = 0;
	private static String achievementId = null;
	private static int increment = 0;
	/**
	 * Set while a failure resolution is under way, so the listener starts at most one at a time.
	 * It is cleared by onActivityResult, or when resolveConnectionFailure returns false.
	 */
	static boolean signInInProgress = false;

	private static s connectionCallbacks = new s() {
		public void a(int cause) {
			GooglePlusTrack.apiClient.e();
		}

		public void a(Bundle connectionHint) {
			GooglePlusTrack.runPendingActions();
		}
	};

	private static t connectionFailedListener = new t() {
		public void a(ConnectionResult result) {
			if (!GooglePlusTrack.signInInProgress) {
				GooglePlusTrack.signInInProgress = true;
				// 1051 is the request code that onActivityResult matches when the resolution
				// returns.
				if (!SignInHelper.resolveConnectionFailure(AppActivity.instance,GooglePlusTrack.apiClient, result, 1051, "R.string.unknown_error")) {
					GooglePlusTrack.signInInProgress = false;
					return;
				}
			}
		}
	};

	private static boolean userInfoPending = false;

	public static void CompleteAchievement(String achievementId) {
		if (AppActivity.isGooglePlayEnabled()) {
			pendingActions.add(Integer.valueOf(2));
			GooglePlusTrack.achievementId = achievementId;
			processQueue();
		}
	}

	public static void GooglePlusShare(String email, String message) {
		if (AppActivity.isGooglePlayEnabled()) {
			Intent intent = new b(AppActivity.instance).a("text/plain").a((CharSequence) email).a(Uri.parse(message)).a();
			AppActivity.instance.startActivityForResult(intent, 1054);
		}
	}

	/**
	 * Unlike the other requests, this one queues its code even when Google Play is disabled.
	 * processQueue then leaves the code in the list until a later run.
	 */
	public static void IncrementAchievement(String achievementId, int increment) {
		pendingActions.add(Integer.valueOf(3));
		GooglePlusTrack.achievementId = achievementId;
		GooglePlusTrack.increment = increment;
		processQueue();
	}

	public static void Login() {
		if (AppActivity.isGooglePlayEnabled()) {
			pendingActions.add(Integer.valueOf(1));
			processQueue();
		}
	}

	public static void Logout() {
		if (AppActivity.isGooglePlayEnabled()) {
			disconnectClient();
		}
	}

	public static native void OnGetGooglePlusUserInfo(String userId,String displayName
			, String accountName);

	public static void OpenAchievementUI() {
		if (AppActivity.isGooglePlayEnabled()) {
			pendingActions.add(Integer.valueOf(4));
			processQueue();
		}
	}

	public static void OpenLeaderboardsUI(String leaderboardId) {
		if (AppActivity.isGooglePlayEnabled()) {
			pendingActions.add(Integer.valueOf(5));
			GooglePlusTrack.leaderboardId = leaderboardId;
			processQueue();
		}
	}

	public static void SwitchAccount() {
		if (AppActivity.isGooglePlayEnabled()) {
			// disconnectClient acts only when apiClient is set and apiClient.i() is true. Login
			// then queues code 1 again.
			disconnectClient();
			Login();
		}
	}
	
	public static void UploadLeaderboardsScroe(String leaderboardId, int score) {
		if (AppActivity.isGooglePlayEnabled()) {
			pendingActions.add(Integer.valueOf(6));
			GooglePlusTrack.leaderboardId = leaderboardId;
			GooglePlusTrack.score = score;
			processQueue();
		}
	}

	public static void buildApiClient() {
		apiClient = new r(AppActivity.instance)
				.a(connectionCallbacks)
				.a(connectionFailedListener)
				.a(c_2.c, f_2.b().a(true).a()).b();
	}

	/**
	 * Only request 1051 is handled. signInInProgress is reset whatever the result, so a later
	 * failure can start a new resolution.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1051) {
			Log.d("GooglePlusActivity", "onActivityResult: RC_SIGN_IN, resultCode = " + resultCode);
			signInInProgress = false;
			if (resultCode == Activity.RESULT_OK) {
				Log.d("GooglePlusActivity", "onActivityResult: RC_SIGN_IN (OK)");
				apiClient.e();
			} else {
				Log.d("GooglePlusActivity", "onActivityResult: RC_SIGN_IN (Error)");
				SignInHelper.showActivityResultError(AppActivity.instance, requestCode, resultCode, "error");
				return;
			}
		}
	}

	public static void loadUserInfo(boolean getScp) {
		displayName = c_2.o.a(apiClient).e();
		accountName = c_2.o.a(apiClient).b();
		// Falls back to the account name when no display name is returned. With getScp false, the
		// account name also becomes the user id.
		if (displayName == null) {
			displayName = accountName;
		}
		if (getScp) {
			userId = c_2.b(apiClient);
		} else {
			userId = accountName;
		}
		// The native callback is deferred to notifyUserInfo, which sends the details once and
		// resets this flag.
		userInfoPending = true;
	}

	public static void init() {
		initJNI();
		if (AppActivity.isGooglePlayEnabled())
			buildApiClient();
	}

	public static void notifyUserInfo() {
		if (userInfoPending) {
			userInfoPending = false;
			OnGetGooglePlusUserInfo(userId, displayName, accountName);
		}
	}

	private static void processQueue() {
		if (AppActivity.isGooglePlayEnabled()) {
			if (apiClient.i()) {
				runPendingActions();
			} else if (!apiClient.j()) {
				apiClient.e();
			}
		}
	}

	private static void disconnectClient() {
		if ((apiClient != null) && (apiClient.i())) {
			c_2.c(apiClient);
			apiClient.g();
		}
	}

	private static native void initJNI();

	static void runPendingActions() {
		// Actions run in queue order. Codes 4 and 5 post their screen launch to the UI thread, so
		// those launches happen after the loop. Code 1 loads user info only when
		// requestPermissionIfNeeded returns true for GET_ACCOUNTS.
		for (int i = 0; i < pendingActions.size(); i++)
			switch (pendingActions.get(i).intValue()) {
			case 5:
				AppActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						AppActivity.instance.startActivityForResult(c_2.j.a(
								GooglePlusTrack.apiClient, GooglePlusTrack.leaderboardId),
								1052);
					}
				});
				break;
			case 6:
				c_2.j.a(apiClient, leaderboardId, score);
				break;
			case 4:
				AppActivity.instance.runOnUiThread(new Runnable() {
					public void run() {
						AppActivity.instance.startActivityForResult(c_2.g.a(GooglePlusTrack.apiClient), 1053);
					}
				});
				break;
			case 2:
				c_2.g.a(apiClient, achievementId);
				break;
			case 3:
				c_2.g.a(apiClient, achievementId, increment);
				break;
			case 1:
				if (AppActivity.requestPermissionIfNeeded(Manifest.permission.GET_ACCOUNTS, 1)) {
					loadUserInfo(true);
				}
				break;
			}
		// The list is cleared after the loop, so a code 1 whose permission check returned false is
		// dropped, not kept for a later run.
		pendingActions.clear();
	}
}
