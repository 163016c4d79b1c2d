package com.amazon.identity.auth.device.a.a;

/** Stand-in for Login with Amazon's authorization result, under the shrunk build's name. */
public class e {
    private final String accessToken;

    e(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The access token. */
    public String a() {
        return accessToken;
    }
}
