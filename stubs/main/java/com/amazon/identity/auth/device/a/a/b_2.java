package com.amazon.identity.auth.device.a.a;

import android.app.Activity;
import android.content.Context;

import com.amazon.identity.auth.device.AuthError;

import java.util.UUID;

/**
 * Stand-in for Login with Amazon's authorization manager, under the shrunk build's name (the
 * sign-in service can't be reached here). It has no user until signIn gives it one; while it has
 * one, authorizing answers an access token, else an AuthError. Signing out ends the session.
 */
public class b_2 {
    static volatile j profile;

    /** What a player's sign-in would give; only a test's own call makes it. */
    public static void signIn(String userId, String name, String email) {
        profile = new j(userId, name, email);
    }

    /** Authorizes through the request's context, whose listener gets the answer. */
    public static void a(d request) {
        c listener = request.context.listener();
        if (listener == null) return;
        // Answers at once on the caller's thread, with a random token, whereas the real service
        // signs the user in through its own screen and calls back later.
        if (profile == null) {
            listener.b(new AuthError("Authorization failed: no user signed in"));
        } else {
            listener.a(new e(UUID.randomUUID().toString()));
        }
    }

    /** Authorizes the scopes. */
    public static void a(Activity activity, h[] scopes, com.amazon.identity.auth.device.a.c listener) {
        if (profile == null) {
            listener.b(new AuthError("Authorization failed: no user signed in"));
        } else {
            listener.a((Object) new e(UUID.randomUUID().toString()));
        }
    }

    /** Signs out. */
    public static void a(Context context, com.amazon.identity.auth.device.a.c listener) {
        profile = null;
        listener.a((Object) null);
    }
}
