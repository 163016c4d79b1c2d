package com.hourgames.stormofwar;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * Stand-in for the game engine's GL view, which is not rebuilt here: it renders nothing and runs
 * what is queued for the game on the game's thread, the handler that it is given.
 */
public class GameView extends View {
    private final Handler gameThread;

    public GameView(Context context, Handler gameThread) {
        super(context);
        this.gameThread = gameThread;
    }

    public void runOnGLThread(Runnable runnable) {
        gameThread.post(runnable);
    }

    public void queueOnGLThread(Runnable runnable) {
        gameThread.post(runnable);
    }

    public void queueEvent(Runnable runnable) {
        gameThread.post(runnable);
    }
}
