package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for Google Play services' connection-failed listener, under the shrunk build's name. */
public interface t {
    void a(ConnectionResult result);
}
