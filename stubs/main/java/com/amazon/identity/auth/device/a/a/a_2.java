package com.amazon.identity.auth.device.a.a;

/** Stand-in for Login with Amazon's cancellation, under the shrunk build's name. */
public class a_2 {
}
