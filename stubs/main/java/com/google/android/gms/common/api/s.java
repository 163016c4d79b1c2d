package com.google.android.gms.common.api;

import android.os.Bundle;

/** Stand-in for Google Play services' connection callbacks, under the shrunk build's name. */
public interface s {
    void a(int cause);

    void a(Bundle connectionHint);
}
