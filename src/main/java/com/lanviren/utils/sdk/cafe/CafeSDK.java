/*
 * Sets up the Glink SDK for the game's activity and opens its notice page. InitCafeSDK also
 * registers two listeners: one passes a fresh screenshot file to Glink's image write screen, the
 * other passes a finished recording's path to its video write screen. captureScreenshot renders
 * the activity's root view into a PNG in the app's files directory. openGlinkPage maps integer
 * codes to Glink pages, and init links the native side.
 */
package com.lanviren.utils.sdk.cafe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.hourgames.stormofwar.AppActivity;
import com.naver.glink.android.sdk.Glink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CafeSDK {
	public static void InitCafeSDK(){		
		//Glink SDK初始化
		Glink.init("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", 0);
        // 在这领取游戏信息
        // 当游戏中有截屏信息的时候会调用此监听器，获得截屏图片路径
        Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
            @Override
            public void onScreenshotClick() {

                    String path = captureScreenshot(AppActivity.instance);
                    Glink.startImageWrite(AppActivity.instance, -1, "screen shot!", "\uc2a4\ud06c\ub9b0\uc0f7 \ud14c\uc2a4\ud2b8", path);
            }
        });

        // 在这线领取游戏视频
        // 当游戏中有录屏信息的时候会调用此监听器，获得録屏图视频路径
        Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
            @Override
            public void onRecordFinished(String path) {

                    Glink.startVideoWrite(AppActivity.instance, -1, "\ub3d9\uc601\uc0c1 \ub179\ud654", "\ub179\ud654", path);
            }
        });
        

		//默认打开公告页面
		openGlinkPage(2);
	}
	
	public static String captureScreenshot(Activity activity) {
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();

        // The drawing cache must be enabled and built before getDrawingCache returns the rendered
        // bitmap; it is switched off again after saving.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        Bitmap bitmap = rootView.getDrawingCache(true);

        // The millisecond timestamp gives each capture its own file name.
        String fileName = "screenshot" + System.currentTimeMillis() + ".png";
        String screenshotPath = null;
        try {
            File file = new File(activity.getFilesDir(), fileName);
            file.createNewFile();
            // The URI is taken before the stream is opened, so a failure while opening or writing
            // still returns this path. Null is returned only when createNewFile throws.
            screenshotPath = file.toURI().toString();
            OutputStream fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        rootView.setDrawingCacheEnabled(false);
        return screenshotPath;
    }
	
	public static void init(){
		initJNI();
	}
	
	//打开指定的群组的对应界面
	public static void openGlinkPage(int page){
        // Codes map as 2 notice, 3 event, 4 menu and 5 profile. Any other value, such as 0 or 1,
        // opens the home page.
        if (page == 2) {
            Glink.startNotice(AppActivity.instance);
        } else if (page == 3) {
            Glink.startEvent(AppActivity.instance);
        } else if (page == 4) {
            Glink.startMenu(AppActivity.instance);
        } else if (page == 5) {
        	Glink.startProfile(AppActivity.instance);	
        } else {
            Glink.startHome(AppActivity.instance);
        }
	}
	
	private static native void initJNI();
}
