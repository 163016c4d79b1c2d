/*
 * The setters write the type and extras into one ACTION_SEND intent, and a() returns that same
 * object on every call.
 */
package com.google.android.gms.c;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for Google's share intent builder, under the shrunk build's name. */
public class b {
    private final Intent intent = new Intent(Intent.ACTION_SEND);

    public b(Activity activity) {
    }

    public b a(String type) {
        intent.setType(type);
        return this;
    }

    public b a(CharSequence text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return this;
    }

    public b a(Uri contentUrl) {
        intent.putExtra("contentUrl", contentUrl);
        return this;
    }

    public Intent a() {
        return intent;
    }
}
