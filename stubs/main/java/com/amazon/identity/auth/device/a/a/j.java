package com.amazon.identity.auth.device.a.a;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;

/** Stand-in for Login with Amazon's user profile, under the shrunk build's name. */
public class j {
    private final String userId;
    private final String name;
    private final String email;

    j(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    /** Fetches the signed-in user's profile. */
    public static void a(Context context, com.amazon.identity.auth.device.a.c listener) {
        // Reads this stub's session with no network call and answers on the caller's thread,
        // whereas the real library fetches the profile from its server.
        j profile = b_2.profile;
        if (profile == null) {
            listener.b(new AuthError("No user is signed in"));
        } else {
            listener.a((Object) profile);
        }
    }

    /** The user id. */
    public String a() {
        return userId;
    }

    /** The email. */
    public String b() {
        return email;
    }

    /** The name. */
    public String c() {
        return name;
    }

    /** The postal code; the stand-in keeps none. */
    public String d() {
        return null;
    }
}
