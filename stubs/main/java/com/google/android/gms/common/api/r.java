package com.google.android.gms.common.api;

import android.app.Activity;

/** Stand-in for Google Play services' API client builder, under the shrunk build's name. */
public class r {
    private final Activity activity;
    private s callbacks;
    private t failedListener;

    public r(Activity activity) {
        this.activity = activity;
    }

    public r a(s callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public r a(t failedListener) {
        this.failedListener = failedListener;
        return this;
    }

    /** Adds an API with its options; the stand-in has only the games API. */
    public r a(Object api, Object options) {
        return this;
    }

    public q b() {
        return new q(activity, callbacks, failedListener);
    }
}
