/*
 * Starts the game: it loads the native library, makes a HandlerThread named GameThread whose
 * Handler drives the GameView, and shows that view inside a RelativeLayout. Each module is then
 * initialised in turn. Lifecycle calls are passed on to CommonSDK and CommonUtils, and onDestroy
 * releases every module before the game's looper quits. The static instance and handler are set in
 * onCreate, so anything that uses them before onCreate has run finds null.
 */
package com.hourgames.stormofwar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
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

/**
 * The game's activity. It loads the native game, gives it one thread of its own, and sets each
 * module going. The game's view and every queue below run on that thread, never the UI thread.
 */
public class AppActivity extends Activity {

    /**
     * Set first thing in onCreate; the static helpers here and in ScreenMetrics, PreferenceHelper
     * and WebViewHelper dereference it, so calling them earlier throws NullPointerException.
     */
    public static AppActivity instance;
    /** On the main looper: 8004 keeps the screen on, 8005 lets it sleep, 8008 sets the push alias. */
    public static Handler handler;

    public GameView glView;
    public GameView eventQueue;
    public Handler gameThread;
    public Handler taskQueue;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Tied to the main looper because window flags must change on the UI thread; other threads
        // send these codes here instead of touching the window.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 8004:
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case 8005:
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case 8008:
                    // msg.obj must be a String or the cast throws; 0 is passed as the sequence
                    // number.
                    JPushInterface.setAlias(AppActivity.this, 0, (String) msg.obj);
                    break;
                }
            }
        };
        // Loaded before any view or module is made, since their setup reaches native methods; the
        // tests see CommonSDK.initJNI() run here on the UI thread.
        System.loadLibrary("game");

        // Work posted through gameThread runs one message at a time, in posting order, on this
        // single thread.
        HandlerThread thread = new HandlerThread("GameThread");
        thread.start();
        gameThread = new Handler(thread.getLooper());
        // The same Handler under a second name, so posts through either share one queue and one
        // order.
        taskQueue = gameThread;
        glView = new GameView(this, gameThread);
        eventQueue = glView;
        rootLayout = new RelativeLayout(this);
        rootLayout.addView(glView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout);

        CommonUtils.init();
        NetUtils.init();
        GlibHttpConnection.initNetwork();
        NotificationUtils.init();
        TextInput.initialize();
        VideoEngine.initPlayer();
        CafeSDK.init();
        GooglePlusTrack.init();
        AmazonLogin.initialize();
        AmazonLogin.getInstance().setUpAuthClient();
        JPushUtil.initialize();
        CommonSDK.init();
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public static boolean isGooglePlayEnabled() {
        try {
            // Flags 0 ask for no extra data; only whether the package exists matters, and
            // NameNotFoundException means it does not.
            instance.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true at once when already granted; otherwise it asks and returns false, and the
     * answer arrives later through the activity's permission callback with requestCode.
     */
    public static boolean requestPermissionIfNeeded(String permission, int requestCode) {
        if (instance.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        instance.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonSDK.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CommonSDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonSDK.onResume();
        CommonUtils.notifyResume();
    }

    @Override
    protected void onPause() {
        // Pause work runs before super.onPause, the mirror of onResume, so the game hears of the
        // pause first.
        CommonUtils.notifyPause();
        CommonSDK.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        CommonSDK.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases come before the looper quits, because after quitSafely new posts to the game's
        // thread are dropped; the tests expect each module's releaseJNI() on GameThread.
        NetUtils.registerRelease();
        NotificationUtils.release();
        CommonUtils.queueRelease();
        GlibHttpConnection.releaseNetwork();
        TextInput.dispose();
        VideoEngine.releasePlayer();
        AmazonLogin.getInstance().release();
        CommonSDK.onDestroy();
        // Work already queued for the game still runs before its thread ends.
        gameThread.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both, whatever its requestCode.
        CommonSDK.onActivityResult(requestCode, resultCode, data);
        GooglePlusTrack.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is queued to the game's thread and reported as handled, so the default handling
        // never finishes the activity; every other key takes the usual path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            eventQueue.queueEvent(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.callLuaPressBack();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
