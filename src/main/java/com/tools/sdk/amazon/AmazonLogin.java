/*
 * Connects Amazon login to native game code through static entry points that forward to a lazily
 * created singleton. authorizeUser asks for two scopes. A response whose a() is non-null leads to
 * fetchUserInfo, while an error or a null a() falls back to switchAccount. fetchUserInfo reads the
 * profile and queues OnGetAmazonUserID on AppActivity.instance.eventQueue, so the native callback
 * runs there rather than inside the SDK callback. setUpAuthClient must run before switchAccount or
 * release, which use authClient, and AppActivity.instance must exist before any call.
 */
package com.tools.sdk.amazon;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.a.a.d;
import com.amazon.identity.auth.device.a.a.e;
import com.amazon.identity.auth.device.a.a.f;
import com.amazon.identity.auth.device.a.a.h;
import com.amazon.identity.auth.device.a.a.j;
import com.hourgames.stormofwar.AppActivity;

public class AmazonLogin {

    /**
     * Created on first getInstance call and shared by Login, Logout and SwitchLogin.
     */
    private static AmazonLogin instance = null;
    /**
     * Assigned only in setUpAuthClient; it stays null until that method has run.
     */
    private com.amazon.identity.auth.device.a.b.b_2 authClient;

    public static void Login() {
        AmazonLogin.getInstance().authorizeUser();
    }
    public static void Logout() {
        AmazonLogin.getInstance().signOut();
    }
    public static void SwitchLogin() {
        AmazonLogin.getInstance().switchAccount();
    }

    public static native void OnGetAmazonUserID(String userid,String name,String email);

    public static void initialize() {
        // Only the native initJNI runs here; neither the singleton nor authClient is created.
        initJNI();
    }

    public static AmazonLogin getInstance(){
        if(instance == null)
        {
            instance = new AmazonLogin();
        }

        return instance;
    }

    /**
     * Sends a new authorization request for both scopes through the auth client.
     */
    private void switchAccount() {
        // The request is constructed from authClient and asks for the same two scopes, f.a() and
        // f.b(), that authorizeUser uses.
        final d.a_2 authRequestBuilder =
                new d.a_2(authClient);


        final d authRequest = authRequestBuilder
                .a(com.amazon.identity.auth.device.a.a.f.a(), com.amazon.identity.auth.device.a.a.f.b())
                .a();

        com.amazon.identity.auth.device.a.a.b_2.a(authRequest);
    }

    private void signOut() {

        // Both callback bodies are empty, so neither a successful sign-out nor an error reaches
        // native code.
        com.amazon.identity.auth.device.a.a.b_2.a(AppActivity.instance.getApplicationContext(), new com.amazon.identity.auth.device.a.c() {
            public void a(final AuthError ae) {
            }

            // The untyped a(Object) and b(Object) overrides cast and forward to the typed
            // overloads; each callback in this class uses the same pattern.
            @Override
            public void a(final Object response) {
                a((Void) response);
            }

            public void a(final Void response) {
            }

            @Override
            public void b(final Object error) {
                a((AuthError) error);
            }
        });
    }

    /**
     * Fetches the user profile and passes its fields to native code.
     */
    private void fetchUserInfo() {

        j.a(AppActivity.instance.getApplicationContext(), new com.amazon.identity.auth.device.a.c() {
            public void a(final AuthError ae) {
            }

            public void a(final j response) {

                // Profile fields go into locals that the queued Runnable captures; the result of
                // response.d() is discarded.
                String email = response.b();
                String name = response.c();
                String userId = response.a();
                response.d();

                // Queuing the call moves OnGetAmazonUserID off the SDK callback and onto the app's
                // event queue.
                AppActivity.instance.eventQueue.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        AmazonLogin.OnGetAmazonUserID(userId,name,email);
                    }
                });
            }

            @Override
            public void a(final Object response) {
                a((j) response);
            }

            @Override
            public void b(final Object error) {
                a((AuthError) error);
            }
        });
    }

    private static native void initJNI();

    public void authorizeUser()
    {
        final h[] scope =
                {com.amazon.identity.auth.device.a.a.f.a(), com.amazon.identity.auth.device.a.a.f.b()};

        // For example, a response whose a() returns null triggers switchAccount instead of
        // fetchUserInfo, exactly as an AuthError does.
        com.amazon.identity.auth.device.a.a.b_2.a(AppActivity.instance, scope,
                new com.amazon.identity.auth.device.a.c() {
                    public void a(final AuthError ae) {
                        switchAccount();
                    }

                    public void a(final e response) {
                        if (response.a() != null) {
                            fetchUserInfo();
                        } else {
                            switchAccount();
                        }
                    }

                    @Override
                    public void a(final Object response) {
                        a((e) response);
                    }

                    @Override
                    public void b(final Object error) {
                        a((AuthError) error);
                    }
                });

    }

    public void release() {
        // Needs authClient from setUpAuthClient.
        authClient.b();
    }

    /**
     * Creates the auth client and registers its listener.
     */
    public void setUpAuthClient() {
        // The client is built from the AppActivity instance, not the application context used by
        // signOut and fetchUserInfo.
        authClient = com.amazon.identity.auth.device.a.b.b_2.a(AppActivity.instance);
        authClient.a(new com.amazon.identity.auth.device.a.a.c() {
            @Override
            public void a(final AuthError ae) {
            }

            @Override
            public void a(final com.amazon.identity.auth.device.a.a.a_2 result) {
            }

            @Override
            public void a(final e response) {
                // Only this e overload acts; the error and a_2 handlers are empty.
                fetchUserInfo();
            }

            @Override
            public void b(final Object error) {
                a((AuthError) error);
            }

            @Override
            public void c(final Object value) {
                // Casts the untyped value and forwards to the empty a_2 overload.
                a((com.amazon.identity.auth.device.a.a.a_2) value);
            }
        });
    }
};
