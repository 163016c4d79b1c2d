package com.amazon.identity.auth.device.a.a;

/** Stand-in for Login with Amazon's scope, under the shrunk build's name. */
public class h {
    final String name;

    h(String name) {
        this.name = name;
    }
}
