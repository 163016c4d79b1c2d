package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' API client, under the shrunk build's name (the service can't
 * be reached here). It connects when the device has a Google account, and answers on the main
 * thread as the real client does; without an account it reports a failure that a sign-in intent
 * resolves.
 */
public class q {
    private final Activity activity;
    private final s callbacks;
    private final t failedListener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile boolean connecting;
    private volatile Account account;

    q(Activity activity, s callbacks, t failedListener) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** Connects. */
    public void e() {
        connecting = true;
        mainThread.post(new Runnable() {
            public void run() {
                // Connects by reading the device's Google accounts on the main looper and taking
                // the first one, whereas the real client binds to Play services.
                Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
                connecting = false;
                if (accounts.length > 0) {
                    account = accounts[0];
                    callbacks.a(new Bundle());
                } else {
                    failedListener.a(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null)));
                }
            }
        });
    }

    /** Disconnects. */
    public void g() {
        account = null;
    }

    /** Is connected. */
    public boolean i() {
        return account != null;
    }

    /** Is connecting. */
    public boolean j() {
        return connecting;
    }

    /** The signed-in account, null when not connected. */
    public Account getAccount() {
        return account;
    }
}
