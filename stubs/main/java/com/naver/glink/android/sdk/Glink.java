package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Naver Cafe community SDK (the service can't be reached here). It keeps the
 * client id and the listeners; each page, and each post with a file, is an intent the activity
 * starts.
 */
public class Glink {
    public static String clientId;
    public static OnWidgetScreenshotClickListener screenshotClickListener;
    public static OnRecordFinishListener recordFinishListener;

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String path);
    }

    /**
     * Keeps only the client id and ignores the secret and cafe id, which the real SDK needs to
     * reach the cafe.
     */
    public static void init(String clientId, String clientSecret, int cafeId) {
        Glink.clientId = clientId;
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        screenshotClickListener = listener;
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
        recordFinishListener = listener;
    }

    public static void startHome(Activity activity) {
        startPage(activity, "home");
    }

    public static void startNotice(Activity activity) {
        startPage(activity, "notice");
    }

    public static void startEvent(Activity activity) {
        startPage(activity, "event");
    }

    public static void startMenu(Activity activity) {
        startPage(activity, "menu");
    }

    public static void startProfile(Activity activity) {
        startPage(activity, "profile");
    }

    /**
     * The menu id is ignored here.
     */
    public static void startImageWrite(Activity activity, int menuId, String subject, String text, String imageUri) {
        startPost(activity, "image/*", subject, text, imageUri);
    }

    public static void startVideoWrite(Activity activity, int menuId, String subject, String text, String videoPath) {
        startPost(activity, "video/*", subject, text, videoPath);
    }

    private static void startPage(Activity activity, String page) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("glink://cafe/" + page)).putExtra("clientId", clientId));
    }

    private static void startPost(Activity activity, String type, String subject, String text, String file) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_STREAM, Uri.parse(file)));
    }
}
