package com.lanviren.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;

import com.hourgames.stormofwar.AppActivity;
import com.hourgames.stormofwar.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class LocalNotificationService extends Service {

	long latestTime = 0L;
	NotificationManager notificationManager;
	private Timer timer;
	private CharSequence title;

	/**
	 * Ids are offset by 200, so index 0 becomes 200 and index 3 becomes 203. A later batch reuses
	 * the same ids and replaces the earlier notifications.
	 */
	private int notificationId(int requestCode) {
		return requestCode + 200;
	}

	private Notification buildNotification(String content, long time) {
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(AppActivity.instance, AppActivity.class), 0);
		Notification.Builder builder = new Notification.Builder(
				AppActivity.instance).setSmallIcon(R.drawable.icon)
				.setTicker("War Storm")
				.setContentTitle(content)
				.setContentText(content)
				.setContentIntent(contentIntent).setNumber(1);
		Notification notification = builder.getNotification();
		// Adds the vibration and sound defaults. It then sets auto-cancel on tap and the LED flag
		// that the colour and on/off times below depend on.
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.when = time;
		notification.ledARGB = Color.RED;
		notification.ledOnMS = 1000;
		notification.ledOffMS = 500;
		return notification;
	}

	private TimerTask createTask(final int id, final String content,
			final long time) {
		return new TimerTask() {
			public void run() {
				notificationManager.notify(id, buildNotification(content, time));
				// Only a task at the latest time stops the service. If several tasks share that
				// time, each of them calls stopSelf.
				if (time >= latestTime) {
					stopSelf();
				}
			}
		};
	}

	/**
	 * On a redelivered intent (START_FLAG_REDELIVERY) the BUILD and COMBAT switches are read again
	 * from preferences. On a first delivery they are not checked here.
	 */
	private boolean canSchedule(Intent intent, int flags) {
		boolean switchOn = true;
		boolean canSchedule = false;
		if (flags == START_FLAG_REDELIVERY) {
			SharedPreferences prefs = getSharedPreferences(
					"ageofwarriors_config", MODE_PRIVATE);
			switchOn = prefs.getBoolean("BUILD", false)
					|| prefs.getBoolean("COMBAT", false);
		}
		if ((switchOn)
				&& (intent != null)
				&& (intent.getStringArrayExtra("NOTIFICATION_CONTENTS") != null)
				&& (intent.getLongArrayExtra("NOTIFICATION_TIMES") != null)) {
			canSchedule = true;
		}
		return canSchedule;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		this.notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		this.title = getText(R.string.local_notification_title);
		super.onCreate();
	}

	public void onDestroy() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer.purge();
			this.timer = null;
		}
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Android redelivers this intent if the process is killed. When there is nothing to
		// schedule, the service is not restarted.
		int retval = START_REDELIVER_INTENT;
		if (canSchedule(intent, flags)) {
			String[] contents = intent
					.getStringArrayExtra("NOTIFICATION_CONTENTS");
			// times must be at least as long as contents, because each content and its time share
			// an index.
			long[] times = intent.getLongArrayExtra("NOTIFICATION_TIMES");
			// The timer runs on a daemon thread, so pending tasks do not keep the process alive. A
			// date already in the past runs at once. An earlier batch's timer is cancelled first.
			if (this.timer != null) {
				this.timer.cancel();
			}
			this.timer = new Timer("LocalNotificationService Timer", true);
			int i = 0;
			while (i < contents.length) {
				long time = times[i];
				if (this.latestTime < time) {
					this.latestTime = time;
				}
				Date date = new Date(time);
				this.timer.schedule(
						createTask(notificationId(i), contents[i], time), date);
				i++;
			}
		} else {
			retval = START_NOT_STICKY;
			stopSelf();
		}
		return retval;
	}
}
