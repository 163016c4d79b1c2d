/*
 * Each test gets a freshly set-up AppActivity and an empty record of the game's calls. Afterwards
 * the activity is torn down if it is still alive, and the game's thread is joined. onGame and
 * received both wait by turning the main looper, since Robolectric runs its tasks only when told
 * to.
 */
package com.hourgames.stormofwar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gamestub.Game;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Starts AppActivity with the game's stand-in, and runs jobs as the game does, on its thread. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    public interface Job {
        void run() throws Exception;
    }

    /** What the device has before the app starts. */
    protected void beforeStart() {
    }

    @Before
    public void startApp() {
        Game.received.clear();
        // Edits are accepted by default; a test may turn this off.
        Game.acceptEdits = true;
        beforeStart();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() throws InterruptedException {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        // Joining, for up to 5 seconds, keeps one test's GameThread from running on into the next
        // test.
        activity.gameThread.getLooper().getThread().join(5000);
    }

    /** Runs job on the game's thread while this, the UI thread, keeps working. */
    protected <T> T onGame(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<T>(job);
        activity.gameThread.post(task);
        // The main looper is idled while waiting, in case the job needs work done there. 2000
        // rounds of at least 5 ms give about 10 seconds.
        for (int i = 0; !task.isDone(); i++) {
            if (i > 2000) throw new AssertionError("The game's thread is still blocked");
            idle();
        }
        // An exception from the job comes back wrapped in ExecutionException.
        return task.get();
    }

    protected void onGame(Job job) throws Exception {
        // Job lets a lambda without a return value be passed; it is adapted into a Callable that
        // returns null.
        onGame(() -> {
            job.run();
            return null;
        });
    }

    protected static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
    }

    /** Waits until the game has received a call that starts with prefix, and gives its line. */
    protected static String received(String prefix) throws InterruptedException {
        // Up to 1000 rounds of at least 5 ms, about 5 seconds.
        for (int i = 0; i < 1000; i++) {
            // Locked while scanning, because the game's thread adds lines at the same time.
            synchronized (Game.received) {
                for (String line : Game.received) if (line.startsWith(prefix)) return line;
            }
            idle();
        }
        throw new AssertionError("The game did not receive " + prefix + ": " + Game.received);
    }
}
