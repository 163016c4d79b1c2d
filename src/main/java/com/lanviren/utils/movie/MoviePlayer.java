/*
 * Wraps one MediaPlayer and, on request, one full-screen SurfaceView added to the activity's
 * content. finished is the state other threads read: markComing clears it early, play clears it
 * again, and completion or any setup failure sets it. release tears down both the player and the
 * surface, so each play starts clean.
 */
package com.lanviren.utils.movie;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lanviren.utils.system.Logger;

import java.io.IOException;

/**
 * Plays one movie file over the game's view. The picture is shown only when asked for; the sound
 * plays either way. Playback is finished until a movie is coming, and once it has ended or failed.
 */
public class MoviePlayer implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {
    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    /**
     * volatile because it is written on the UI thread and by the completion callback, but read
     * from other threads.
     */
    private volatile boolean finished = true;

    public MoviePlayer(Activity activity) {
        this.activity = activity;
    }

    /** Marks a movie as coming, before play() runs on the UI thread. */
    public void markComing() {
        // Without this, a reader between the request and play() would still see the last movie's
        // true and think the new one already done.
        finished = false;
    }

    /** Runs on the UI thread. */
    public void play(String path, boolean showVideoSurface) {
        // Any earlier player and surface are released first, so at most one of each exists.
        release();
        finished = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        if (showVideoSurface) {
            surfaceView = new SurfaceView(activity);
            surfaceView.getHolder().addCallback(this);
            activity.addContentView(surfaceView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        try {
            mediaPlayer.setDataSource(path);
            // prepare() blocks until the file is ready; a missing or unreadable file throws here
            // and the movie counts as finished at once, though the surface stays until the next
            // release.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            Logger.error("MoviePlayer", e);
            finished = true;
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        // A finished movie is not started again, since start() after completion would replay it
        // from the beginning.
        if (mediaPlayer != null && !finished) {
            mediaPlayer.start();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surfaceView != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
            surfaceView = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finished = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // The surface is created after play() adds it, so the display is attached here once it
            // exists.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
