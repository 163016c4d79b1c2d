package com.amazon.identity.auth.device.a.a;

/** Stand-in for Login with Amazon's profile scopes, under the shrunk build's names. */
public class f {
    /** The profile. */
    public static h a() {
        return new h("profile");
    }

    /** The postal code. */
    public static h b() {
        return new h("postal_code");
    }
}
