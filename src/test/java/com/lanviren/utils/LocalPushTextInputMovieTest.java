/*
 * Drives local notifications, the text field and the movie player the way the game would. Each
 * call is made on GameThread through onGame, and each effect is checked on the UI side or in the
 * calls the game received. Local pushes are queued under their switches, and the notification
 * service is then run by hand. Movies play either from a temporary file that Robolectric's media
 * player is told about, or from a path it knows nothing of.
 */
package com.lanviren.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.hourgames.stormofwar.AppTestBase;
import com.hourgames.stormofwar.R;
import com.lanviren.utils.ime.TextInput;
import com.lanviren.utils.movie.VideoEngine;
import com.lanviren.utils.notification.LocalNotificationService;
import com.lanviren.utils.notification.NotificationUtils;

import gamestub.Game;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

public class LocalPushTextInputMovieTest extends AppTestBase {

    /**
     * Queues two pushes 100 and 300 ms from now under the given switches, and returns the service
     * start that followed, or null when none did.
     */
    private Intent queuePushes(boolean build, boolean combat) throws Exception {
        long now = System.currentTimeMillis();
        onGame(() -> {
            NotificationUtils.setLocalPushSwitch("BUILD", build);
            NotificationUtils.setLocalPushSwitch("COMBAT", combat);
            NotificationUtils.addLocalPush("Walls built", now + 100);
            NotificationUtils.addLocalPush("Troops ready", now + 300);
            NotificationUtils.startLocalService();
        });
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    @Test
    public void localPushesArePostedAtTheirTimesAndTheServiceStopsAfterTheLatest() throws Exception {
        Intent intent = queuePushes(false, true);
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and started directly.
        ServiceController<LocalNotificationService> service = Robolectric.buildService(LocalNotificationService.class, intent).create();
        service.get().onStartCommand(intent, 0, 1);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Polls up to 200 times at 20 ms, about 4 seconds, for the service to stop itself after
        // the 300 ms push.
        for (int i = 0; i < 200 && !shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(20);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        HashSet<String> texts = new HashSet<String>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
            // Each notification uses its text as its title too.
            assertEquals(n.extras.getString(Notification.EXTRA_TITLE), n.extras.getString(Notification.EXTRA_TEXT));
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals(new HashSet<String>(Arrays.asList("Walls built", "Troops ready")), texts);

        // Cancelling must clear every posted notification and stop the service.
        onGame(NotificationUtils::cancelNotificationsAndStop);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(LocalNotificationService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void noServiceWithBothSwitchesOffOrAnEmptyQueue() throws Exception {
        // BUILD alone is enough for the service to start; with both switches off, none starts.
        Intent intent = queuePushes(true, false);
        assertNotNull(intent);
        assertNull(queuePushes(false, false));
        // This service starts only after the second call switched both off; it returns 2 and stops
        // itself at once.
        LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class, intent).create().get();
        assertEquals(2, service.onStartCommand(intent, 1, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Clearing the queue with BUILD on shows that an empty queue alone prevents a start.
        onGame(() -> {
            NotificationUtils.setLocalPushSwitch("BUILD", true);
            NotificationUtils.cancelAllLocalPush();
            NotificationUtils.startLocalService();
        });
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    private TextInput show(String text) throws Exception {
        // Built and shown on GameThread, as the game does; text is the field's starting text.
        TextInput field = onGame(() -> new TextInput("name", "TextField", "Password", text, 0, 0, 0, 0, true, 20, 0, 0));
        onGame(field::show);
        return field;
    }

    private boolean keyboardShown() {
        return shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible();
    }

    @Test
    public void textFieldShowsTakesTypingAndEndsWithDone() throws Exception {
        TextInput field = show("ab");
        EditText edit = TextInput.editText;
        assertSame(activity.getRootLayout(), edit.getParent());
        assertTrue(edit.isEnabled() && edit.hasFocus() && keyboardShown());
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Showing the field puts the cursor at the end, after "ab".
        assertEquals(2, edit.getSelectionStart());
        received("TextInput.jniBeginEditing() on GameThread");
        edit.getText().append("c");
        assertEquals("abc", edit.getText().toString());
        // Typing "c" must give jniChangeCharacter with 2 and 1, and jniDidChange must be the very
        // next recorded call.
        int change = Game.received.indexOf("TextInput.jniChangeCharacter(c, 2, 1) on GameThread");
        assertTrue(change >= 0);
        assertEquals("TextInput.jniDidChange() on GameThread", Game.received.get(change + 1));
        // Done hides the field and the keyboard and leaves the typed text in the TextInput.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("abc", field.getText());
        assertEquals(View.INVISIBLE, edit.getVisibility());
        assertFalse(keyboardShown());
        received("TextInput.jniEndEditing() on GameThread");
        received("TextInput.jniNotifyKeyboardHidden() on GameThread");
    }

    @Test
    public void anEditTheGameRefusesPutsTheEarlierTextBack() throws Exception {
        show("ab");
        // With the game refusing, the field goes back to "ab"; the change is still reported, but
        // no jniDidChange follows.
        Game.acceptEdits = false;
        TextInput.editText.getText().append("c");
        assertEquals("ab", TextInput.editText.getText().toString());
        received("TextInput.jniChangeCharacter(c, 2, 1)");
        assertFalse(Game.received.contains("TextInput.jniDidChange() on GameThread"));
    }

    @Test
    public void textPositionSizeAndCursorFollowTheGameAndHideAndDisposeTakeTheFieldAway() throws Exception {
        TextInput field = show("ab");
        // Positions are game units times density: at 1.5, (10, 20) and 100 by 40 become margins 15
        // and 30 and a field 150 by 60.
        float scale = activity.getResources().getDisplayMetrics().density;
        onGame(() -> {
            field.setText("hi");
            field.addText("!");
            field.setCursorPosition(1);
        });
        // Lets the UI-thread updates posted by the game's calls take effect before the checks.
        idle();
        onGame(() -> {
            field.setPos(10, 20);
            field.setSize(100, 40);
        });
        idle();
        EditText edit = TextInput.editText;
        assertEquals("hi!", edit.getText().toString());
        assertEquals(1, edit.getSelectionStart());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) edit.getLayoutParams();
        assertArrayEquals(new int[]{(int) (10 * scale), (int) (20 * scale), (int) (100 * scale), (int) (40 * scale)},
                new int[]{params.leftMargin, params.topMargin, params.width, params.height});
        // Hiding makes the field invisible and tells the game the keyboard went away; dispose()
        // then detaches the view.
        onGame(field::hide);
        assertEquals(View.INVISIBLE, edit.getVisibility());
        received("TextInput.jniNotifyKeyboardHidden() on GameThread");
        TextInput.dispose();
        assertNull(edit.getParent());
    }

    private ViewGroup content() {
        // The activity's content frame: its one child is the root layout, and a movie's
        // SurfaceView is added after it.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void movieOnAFilePlaysPausesResumesAndFinishes() throws Exception {
        File movie = File.createTempFile("intro", ".mp4");
        // Registers a 1000 ms movie for the temp file so that the media player can prepare it,
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Checked on GameThread right after the request, before the UI thread has played anything,
        // so the movie must already read as not finished.
        assertFalse(onGame(() -> {
            VideoEngine.playMovie(movie.getPath(), true);
            return VideoEngine.isMovieFinished();
        }));
        idle();
        assertTrue(content().getChildAt(content().getChildCount() - 1) instanceof SurfaceView);
        onGame(VideoEngine::pause);
        // Two seconds pass while paused, longer than the movie, and it is still not finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(onGame(VideoEngine::isMovieFinished));
        onGame(VideoEngine::resume);
        // After resuming, two more seconds carry it past its 1000 ms end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(onGame(VideoEngine::isMovieFinished));
        assertFalse(VideoEngine.moviePlaying);
        // Destroying the activity must take the SurfaceView away, leaving only the root layout.
        controller.pause().stop().destroy();
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void movieWithNoFilePlaysNothing() throws Exception {
        // No media info was registered for this path, so playback fails: no surface remains and
        // the movie counts as finished.
        onGame(() -> VideoEngine.playMovie("/no/such/movie.mp4", true));
        idle();
        assertEquals(1, content().getChildCount());
        assertTrue(onGame(VideoEngine::isMovieFinished));
        assertFalse(VideoEngine.moviePlaying);
    }
}
