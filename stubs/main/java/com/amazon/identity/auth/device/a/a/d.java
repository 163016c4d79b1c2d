package com.amazon.identity.auth.device.a.a;

import com.amazon.identity.auth.device.a.b.b_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Login with Amazon's authorization request and its builder, under the shrunk build's names. */
public class d {
    final b_2 context;
    final List<h> scopes;

    d(b_2 context, List<h> scopes) {
        this.context = context;
        this.scopes = scopes;
    }

    public static class a_2 {
        private final b_2 context;
        private final List<h> scopes = new ArrayList<h>();

        public a_2(b_2 context) {
            this.context = context;
        }

        /** Adds scopes. */
        public a_2 a(h... scopes) {
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        /** Builds the request. */
        public d a() {
            return new d(context, scopes);
        }
    }
}
