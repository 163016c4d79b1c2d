/*
 * Checks that start, pause, the back key and destruction each reach the game on GameThread, while
 * CommonSDK's native setup runs on the test's own thread.
 */
package com.hourgames.stormofwar;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import gamestub.Game;

import org.junit.Test;

public class AppActivityTest extends AppTestBase {

    @Test
    public void startShowsTheGameViewAndResumesAndPausesTheGameOnItsThread() throws Exception {
        assertSame(activity.getRootLayout(), activity.glView.getParent());
        // Robolectric runs onCreate on the test thread, so the initJNI line is expected to name
        // this thread.
        assertTrue(Game.received.contains("CommonSDK.initJNI() on " + Thread.currentThread().getName()));
        assertEquals("CommonUtils.callLuaOnResume() on GameThread", received("CommonUtils.callLuaOnResume"));
        controller.pause();
        assertEquals("CommonUtils.callLuaOnPause() on GameThread", received("CommonUtils.callLuaOnPause"));
    }

    @Test
    public void backKeyAndReleaseReachTheGameOnItsThread() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("CommonUtils.callLuaPressBack() on GameThread", received("CommonUtils.callLuaPressBack"));
        controller.pause().stop().destroy();
        // Waiting for the thread to end shows that quitSafely let the queued releases run before
        // the thread stopped.
        activity.gameThread.getLooper().getThread().join(5000);
        for (String module : new String[]{"NetUtils", "NotificationUtils", "CommonUtils", "GlibHttpConnection", "TextInput", "VideoEngine"}) {
            assertTrue(module, Game.received.contains(module + ".releaseJNI() on GameThread"));
        }
    }
}
