package com.amazon.identity.auth.device.a.b;

import android.app.Activity;

import com.amazon.identity.auth.device.a.a.c;

/** Stand-in for Login with Amazon's request context, under the shrunk build's name. */
public class b_2 {
    private volatile c listener;

    /** Creates the context for an activity. */
    public static b_2 a(Activity activity) {
        // The activity is ignored here, whereas the real context is tied to it.
        return new b_2();
    }

    /** Registers the authorization listener. */
    public void a(c listener) {
        this.listener = listener;
    }

    /** Releases the listener. */
    public void b() {
        listener = null;
    }

    public c listener() {
        return listener;
    }
}
