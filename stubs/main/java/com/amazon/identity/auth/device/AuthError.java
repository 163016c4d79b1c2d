package com.amazon.identity.auth.device;

/** Stand-in for Login with Amazon's error (the sign-in service can't be reached here). */
public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
