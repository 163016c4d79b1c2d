package gamestub;

import com.hourgames.stormofwar.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, run under Robolectric with the stand-ins (README: the start command). It takes
 * AppActivity through create, start, resume, pause, stop and destroy and prints what the game's
 * stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        System.out.println("AppActivity started; root layout " + activity.getRootLayout()
                + " holds the game view: " + (activity.glView.getParent() == activity.getRootLayout()));
        controller.pause().stop().destroy();
        activity.gameThread.getLooper().getThread().join();
        System.out.println("The game received " + Game.received.size() + " calls, each printed above as it came.");
    }
}
