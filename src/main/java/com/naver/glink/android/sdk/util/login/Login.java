/*
 * Wraps the Naver login SDKs behind static methods that pick a backend from the fixed loginType
 * constant. initSdk sets up the chosen SDK only when it reports NEED_INIT. logout2, isLoggedIn and
 * needsTokenRefresh call initSdk first, so callers need no separate setup step. login gets a
 * handler from createLoginHandler and starts it by calling its a() method. getAccessToken2 and the
 * no-argument isLoggedIn take their context from c.g(), and they return null or false when that is
 * null.
 */
package com.naver.glink.android.sdk.util.login;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.c;
import com.naver.glink.android.sdk.util.login.a.a_2;
import com.naver.glink.android.sdk.util.login.a.b_2;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.data.OAuthLoginState;
import com.nhn.android.neoid.NeoIdHandler;
import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.data.NeoIdApiResponse;
import com.nhn.android.neoid.data.NeoIdDefine;
import com.nhn.android.neoid.data.NeoIdTokenState;

import java.util.Arrays;

public class Login {
    private enum LoginType {
        NAVER, NEO_ID;
    }
    /**
     * Every switch in this class keys on this value; being static final, the backend cannot change
     * while the app runs.
     */
    private static final LoginType loginType = LoginType.NAVER;

    public static void logout2(Activity activity){
        if (activity != null) {
            // initSdk does nothing if the SDK is already initialized, so calling it before each
            // logout only adds work on the first call.
            initSdk(activity);
            // sns logout
            switch (loginType) {
                
                case NAVER:
                    OAuthLogin.getInstance().logout(activity);
                    break;
                case NEO_ID:
                    NeoIdSdkManager.revokeToken(activity, new NeoIdHandler() {
                        @Override
                        protected void run(NeoIdApiResponse result) {
                            // revoke result is ignored
                        }
                    });
                    break;
            }
        }
    }

    /**
     * The listener is passed into the handler and is not called here; a() on the returned handler
     * does the work.
     */
    public static void login(Activity activity, Glink.OnLoggedInListener listener) {
        Login.createLoginHandler(activity, listener).a();
    }

    public static void initSdk(Context context) {
        if (context == null) {
            return;
        }

        // naver sdk 초기화
        switch (loginType) {
            
            case NAVER:
                // Init runs only in the NEED_INIT state, so the repeated initSdk calls from the
                // state queries below do not re-initialize the SDK.
                if (OAuthLoginState.NEED_INIT.equals(OAuthLogin.getInstance().getState(context))) {
                    // Client id, secret and name come from fields d, e and f of c.c(), read fresh
                    // at each initialization.
                    String clientId = c.c().d;
                    String clientSecret = c.c().e;
                    String clientName = c.c().f;
                    OAuthLogin.getInstance().init(context, clientId, clientSecret, clientName);
                }
                break;
            case NEO_ID:
                if (NeoIdTokenState.NEED_INIT == NeoIdSdkManager.getState()) {
                    // Application Context에서 SDK를 초기화해 주세요.
                    NeoIdSdkManager.init(context.getApplicationContext());

                    // NEOID_CLIENT_ID is assigned before URL_ID_LOGIN because that URL is
                    // concatenated from it; swapping the order would embed the old id.
                    NeoIdDefine.NEOID_CLIENT_ID = "YOUR_NEOID_CLIENT_ID";
                    NeoIdDefine.URL_ID_LOGIN = "http://dev.api.plug.naver.com/v1/sns/begin?clientId="
                            + NeoIdDefine.NEOID_CLIENT_ID + "&snsCode=naver&clientType=app";
                    NeoIdDefine.URLCOND_FINISH = "http://dev.api.plug.naver.com/v1/login/info";
                    NeoIdDefine.URL_REVOKE_TOKEN = "http://dev.api.plug.naver.com/v1/logout";
                    // Hosts listed here are the ones the NeoId web view is allowed to load.
                    NeoIdDefine.URLCOND_WEBVIEW_PERMITTED = Arrays.asList("https://nid.naver.com",
                            "http://dev.api.plug.naver.com");
                }
                break;
        }
    }

	public static boolean isLoggedIn() {
        // Delegates with c.g() as the context; a null from c.g() makes the overload return false.
        return isLoggedIn(c.g());
    }


    public static com.naver.glink.android.sdk.util.login.a.a_2.b_2 createLoginHandler(
        Activity activity, Glink.OnLoggedInListener listener) {
        // NAVER gets b_2, NEO_ID gets com.naver.glink.android.sdk.util.login.a.c; both receive the
        // same activity and listener. The default case throws with a Korean message saying the
        // type setting is invalid.
        a_2.a_3 helper;
        switch (loginType) {
            
            case NAVER:
                helper = new b_2(activity, listener);
                break;
            case NEO_ID:
                helper = new com.naver.glink.android.sdk.util.login.a.c(activity, listener);
                break;
            default:
                throw new IllegalStateException("type 설정이 유효하지 않습니다.");
        }
        return helper;
    }

    public static String getAccessToken2() {
        // Naver's getAccessToken needs a context, so with no activity from c.g() the method
        // returns null before touching either SDK.
        final Activity activity = c.g();

        if (activity == null) {
            return null;
        }

        switch (loginType) {
            
            case NAVER:
                return OAuthLogin.getInstance().getAccessToken(activity);
            case NEO_ID:
                // NeoId keeps its token without a context argument.
                return NeoIdSdkManager.getToken();
            default:
                throw new IllegalStateException("type 설정이 유효하지 않습니다.");
        }
    }


    public static boolean isLoggedIn(Context context) {
        if (context == null) {
            return false;
        }

        // Initializing first keeps the state from reading NEED_INIT merely because setup never
        // ran.
        initSdk(context);
        switch (loginType) {
            
            case NAVER:
                // Only OK counts as logged in; a NEED_REFRESH_TOKEN state returns false here and
                // is reported by needsTokenRefresh instead.
                return OAuthLoginState.OK ==OAuthLogin.getInstance().getState(context);
            case NEO_ID:
                return NeoIdTokenState.OK == NeoIdSdkManager.getState();
            default:
                throw new IllegalStateException("type 설정이 유효하지 않습니다.");
        }
    }

    public static boolean needsTokenRefresh(Context context) {
        if (context == null) {
            return false;
        }

        initSdk(context);
        // Only the Naver SDK exposes a refresh-needed state; for NEO_ID this method returns false.
        if (loginType == LoginType.NAVER) {
            return OAuthLoginState.NEED_REFRESH_TOKEN == OAuthLogin.getInstance().getState(context);
        }
        return false;
    }

}
