package com.amazon.identity.auth.device.a;

/** Stand-in for Login with Amazon's result listener, under the shrunk build's name. */
public interface c {
    /** Success. */
    void a(Object response);

    /** Error. */
    void b(Object error);
}
