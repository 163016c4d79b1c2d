package com.amazon.identity.auth.device.a.a;

import com.amazon.identity.auth.device.AuthError;

/** Stand-in for Login with Amazon's authorization listener, under the shrunk build's name. */
public abstract class c {
    public abstract void a(AuthError error);

    /** Cancelled. */
    public abstract void a(a_2 cancellation);

    /** Authorized. */
    public abstract void a(e result);

    /** Error. */
    public abstract void b(Object error);

    /** Cancelled. */
    public abstract void c(Object cancellation);
}
