/*
 * Drives one shared MoviePlayer through static calls and tracks whether a movie is in progress.
 * initPlayer must run before the player is used, as no method checks player for null, and
 * releasePlayer queues native cleanup on the GL thread while releasing the Java player at once.
 */
package com.lanviren.utils.movie;

import com.lanviren.utils.system.Logger;
import com.hourgames.stormofwar.AppActivity;

import java.io.File;

public class VideoEngine {

	static MoviePlayer player = null;
	public static boolean moviePlaying = false;

	public static void initPlayer(){
		player = new MoviePlayer(AppActivity.instance);
		initJNI();
	}

	public static void pause(){
		player.pause();
	}

	public static void resume(){
		player.resume();
	}

	public static void releasePlayer() {
		AppActivity.instance.glView.runOnGLThread(new Runnable(){
			public void run() {
				releaseJNI();
			}
		});
		player.release();
		player = null;
	}

	private native static void initJNI();
	native static void releaseJNI();

	public static boolean isMovieFinished() {
		// moviePlaying is cleared only here, so it stays true until a caller polls this after
		// playback ends.
		boolean finished = player.isFinished();
		if (finished) {
			moviePlaying = false;
		}
		return finished;
	}

	public static void playMovie(String path, boolean showVideoSurface) {
		moviePlaying = true;
		if (new File(path).exists()) {
			player.markComing();
			// Playback starts on the UI thread.
			AppActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					player.play(path, showVideoSurface);
				}});
		} else Logger.error("VideoEngine", path + " does not exists!");
	}

}
