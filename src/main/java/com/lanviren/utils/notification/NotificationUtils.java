/*
 * Collects pending local notifications in a static map from message text to fire time, then turns
 * them into a LocalNotificationService intent that carries the texts and times in two parallel
 * arrays. The expected order is init, then addLocalPush calls, then startLocalService. No intent
 * is built unless the map has entries and the BUILD or COMBAT preference is on. release posts the
 * native release to AppActivity's task queue and drops the map.
 */
package com.lanviren.utils.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanviren.utils.prefs.PreferenceHelper;
import com.hourgames.stormofwar.AppActivity;

import java.util.HashMap;
import java.util.Iterator;

public class NotificationUtils {

	private static HashMap<String, Long> localPushes;

	public static void init() {
		localPushes = new HashMap<String, Long>();
		initJNI();
	}

	/**
	 * The map is keyed by text, so adding the same message twice keeps only the later time.
	 */
	public static void addLocalPush(String content, long time) {
		localPushes.put(content, Long.valueOf(time));
	}

	public static void startLocalService() {
		Intent intent = buildServiceIntent();
		if (intent != null) {
			AppActivity.instance.startService(intent);
		}
	}

	public static Intent buildServiceIntent() {
		Intent intent = null;
		if (((localPushes != null) && (!localPushes.isEmpty()))
				&& ((PreferenceHelper.getPreferences().getBoolean("BUILD", false))
						|| (PreferenceHelper.getPreferences().getBoolean("COMBAT", false)))) {
			int size = localPushes.keySet().size();
			String[] contents = new String[size];
			long[] times = new long[size];

			// Index i pairs each text with its time. With entries "A"→1000 and "B"→2000, contents
			// and times get the two values at matching slots, in the map's iteration order.
			int i = 0;
			Iterator<String> it = localPushes.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				contents[i] = key;
				times[i] = localPushes.get(key).longValue();
				i++;
			}
			intent = new Intent(AppActivity.instance, LocalNotificationService.class);
			intent.putExtra("NOTIFICATION_CONTENTS", contents);
			intent.putExtra("NOTIFICATION_TIMES", times);
		}
		return intent;
	}

	public static void cancelAllLocalPush() {
		localPushes.clear();
	}

	public static void cancelNotificationsAndStop() {
		((NotificationManager) AppActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancelAll();
		Intent intent = new Intent(AppActivity.instance,
				LocalNotificationService.class);
		AppActivity.instance.stopService(intent);
	}

	public static void release() {
		AppActivity.instance.taskQueue.post(new Runnable() {
			public void run() {
				NotificationUtils.releaseJNI();
			}
		});
		if (localPushes.size() > 0) {
			localPushes.clear();
		}
		localPushes = null;
	}

	public static void setLocalPushSwitch(String content, boolean enable) {
		if (content.equals("BUILD")) {
			PreferenceHelper.putBoolean("BUILD", enable);
		} else if (content.equals("COMBAT")) {
			PreferenceHelper.putBoolean("COMBAT", enable);
		}
	}

	static native void releaseJNI();

	private static native void initJNI();
}
