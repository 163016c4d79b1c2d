/*
 * Robolectric shadows swap the native methods of the listed classes for Java bodies. Each void one
 * passes its name and arguments to receive, which renders byte arrays as UTF-8 text and anything
 * else through String.valueOf, appends the current thread's name, adds the line to the
 * synchronized received list and prints it. Only two shadows answer their caller: tempKey gives
 * the current aesKey, and jniChangeCharacter gives acceptEdits. tempKey alone records nothing.
 */
package gamestub;

import com.lanviren.utils.commonTools.CommonUtils;
import com.lanviren.utils.ime.TextInput;
import com.lanviren.utils.movie.VideoEngine;
import com.lanviren.utils.net.GlibHttpConnection;
import com.lanviren.utils.net.NetUtils;
import com.lanviren.utils.notification.NotificationUtils;
import com.lanviren.utils.sdk.cafe.CafeSDK;
import com.lanviren.utils.sdk.googleplus.GooglePlusTrack;
import com.tools.sdk.CommonSDK;
import com.tools.sdk.amazon.AmazonLogin;
import com.tools.sdk.jpush.JPushUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native side (its engine and game logic), which is not rebuilt here. Its
 * Robolectric shadows, registered in src/test/resources/robolectric.properties, take the place of
 * the native methods: each call the game receives is recorded in order, with its arguments and
 * the thread it came on, and printed as one line. The natives that answer use the settings below.
 */
public final class Game {
    /** The game's AES key, which NetUtils.tempKey() gives. */
    public static volatile String aesKey = "0123456789abcdef";
    /** TextInput.jniChangeCharacter accepts each edit unless a test's own call sets this false. */
    public static volatile boolean acceptEdits = true;
    /** "Class.method(arguments) on thread", in the order received; byte arrays as UTF-8 text. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    static void receive(String call, Object... args) {
        StringBuilder line = new StringBuilder(call).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) line.append(", ");
            line.append(args[i] instanceof byte[] ? new String((byte[]) args[i], StandardCharsets.UTF_8) : String.valueOf(args[i]));
        }
        line.append(") on ").append(Thread.currentThread().getName());
        received.add(line.toString());
        System.out.println("game <- " + line);
    }

    @Implements(CommonUtils.class)
    public static class CommonUtilsNatives {
        @Implementation protected static void initJNI() { receive("CommonUtils.initJNI"); }
        @Implementation protected static void releaseJNI() { receive("CommonUtils.releaseJNI"); }
        @Implementation protected static void UploadCustomizedPortrait(byte[] image) { receive("CommonUtils.UploadCustomizedPortrait", image); }
        @Implementation protected static void callLuaOnAlertViewCanceled(int buttonIndex) { receive("CommonUtils.callLuaOnAlertViewCanceled", buttonIndex); }
        @Implementation protected static void callLuaOnPause() { receive("CommonUtils.callLuaOnPause"); }
        @Implementation protected static void callLuaOnResume() { receive("CommonUtils.callLuaOnResume"); }
        @Implementation protected static void callLuaPressBack() { receive("CommonUtils.callLuaPressBack"); }
    }

    @Implements(TextInput.class)
    public static class TextInputNatives {
        @Implementation protected static void initJNI() { receive("TextInput.initJNI"); }
        @Implementation protected static void releaseJNI() { receive("TextInput.releaseJNI"); }
        @Implementation protected void jniBeginEditing() { receive("TextInput.jniBeginEditing"); }
        @Implementation protected boolean jniChangeCharacter(String text, int start, int count) {
            receive("TextInput.jniChangeCharacter", text, start, count);
            return acceptEdits;
        }
        @Implementation protected void jniDidChange() { receive("TextInput.jniDidChange"); }
        @Implementation protected void jniEndEditing() { receive("TextInput.jniEndEditing"); }
        @Implementation protected void jniNotifyKeyboardHidden() { receive("TextInput.jniNotifyKeyboardHidden"); }
    }

    @Implements(GlibHttpConnection.class)
    public static class GlibHttpConnectionNatives {
        @Implementation protected static void initJNI() { receive("GlibHttpConnection.initJNI"); }
        @Implementation protected static void releaseJNI() { receive("GlibHttpConnection.releaseJNI"); }
        @Implementation protected void jniCallLuaBinaryCallback(int statusCode, byte[] bytes) { receive("GlibHttpConnection.jniCallLuaBinaryCallback", statusCode, bytes); }
        @Implementation protected void jniCallLuaDownloadCallback(int statusCode, String localPath) { receive("GlibHttpConnection.jniCallLuaDownloadCallback", statusCode, localPath); }
        @Implementation protected void jniCallLuaErrorCallback(int statusCode, String errorMessage) { receive("GlibHttpConnection.jniCallLuaErrorCallback", statusCode, errorMessage); }
        @Implementation protected void jniCallLuaJsonCallback(int statusCode, String json) { receive("GlibHttpConnection.jniCallLuaJsonCallback", statusCode, json); }
        @Implementation protected void jniCallLuaProgressCallback(float percent, byte[] bytes) { receive("GlibHttpConnection.jniCallLuaProgressCallback", percent, bytes); }
        @Implementation protected void jniCallLuaTextCallback(int statusCode, String text) { receive("GlibHttpConnection.jniCallLuaTextCallback", statusCode, text); }
        @Implementation protected void jniLuaLError(String errorMessage) { receive("GlibHttpConnection.jniLuaLError", errorMessage); }
    }

    @Implements(NetUtils.class)
    public static class NetUtilsNatives {
        @Implementation protected static void initJNI() { receive("NetUtils.initJNI"); }
        @Implementation protected static void releaseJNI() { receive("NetUtils.releaseJNI"); }
        @Implementation protected static String tempKey() { return aesKey; }
    }

    @Implements(VideoEngine.class)
    public static class VideoEngineNatives {
        @Implementation protected static void initJNI() { receive("VideoEngine.initJNI"); }
        @Implementation protected static void releaseJNI() { receive("VideoEngine.releaseJNI"); }
    }

    @Implements(NotificationUtils.class)
    public static class NotificationUtilsNatives {
        @Implementation protected static void initJNI() { receive("NotificationUtils.initJNI"); }
        @Implementation protected static void releaseJNI() { receive("NotificationUtils.releaseJNI"); }
    }

    @Implements(CafeSDK.class)
    public static class CafeSDKNatives {
        @Implementation protected static void initJNI() { receive("CafeSDK.initJNI"); }
    }

    @Implements(GooglePlusTrack.class)
    public static class GooglePlusTrackNatives {
        @Implementation protected static void initJNI() { receive("GooglePlusTrack.initJNI"); }
        @Implementation protected static void OnGetGooglePlusUserInfo(String id, String displayName, String accountName) { receive("GooglePlusTrack.OnGetGooglePlusUserInfo", id, displayName, accountName); }
    }

    @Implements(AmazonLogin.class)
    public static class AmazonLoginNatives {
        @Implementation protected static void initJNI() { receive("AmazonLogin.initJNI"); }
        @Implementation protected static void OnGetAmazonUserID(String userId, String name, String email) { receive("AmazonLogin.OnGetAmazonUserID", userId, name, email); }
    }

    @Implements(JPushUtil.class)
    public static class JPushUtilNatives {
        @Implementation protected static void initJNI() { receive("JPushUtil.initJNI"); }
    }

    @Implements(CommonSDK.class)
    public static class CommonSDKNatives {
        @Implementation protected static void initJNI() { receive("CommonSDK.initJNI"); }
    }
}
