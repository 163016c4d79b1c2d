/*
 * Keeps at most one WebView in the activity's root layout, converting game units to pixels when it
 * opens.
 */
package com.lanviren.utils.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanviren.utils.system.ScreenMetrics;
import com.hourgames.stormofwar.AppActivity;

/**
 * The one web view the game shows over its own, placed in game units. Runs on the UI thread.
 */
public class WebViewHelper {
    static WebView webView;

    public static void open(String url, int top, int left, int width, int height) {
        // The previous view is closed first, so opening again replaces it instead of stacking a
        // second one.
        close();
        webView = new WebView(AppActivity.instance);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (width * ScreenMetrics.getScaleX()), (int) (height * ScreenMetrics.getScaleY()));
        params.leftMargin = (int) (left * ScreenMetrics.getScaleX());
        params.topMargin = (int) (top * ScreenMetrics.getScaleY());
        AppActivity.instance.getRootLayout().addView(webView, params);
        webView.loadUrl(url);
    }

    public static void setHidden(boolean hidden) {
        if (webView != null) {
            // INVISIBLE keeps the view's place and its page; only close() discards them.
            webView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public static void close() {
        if (webView != null) {
            // Removed from the layout before destroy(), as the platform expects of a WebView.
            AppActivity.instance.getRootLayout().removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
