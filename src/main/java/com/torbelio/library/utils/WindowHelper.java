/*
 * Static helpers that set an activity's orientation, system-UI visibility, bar transparency and
 * window brightness, and fetch the default display. Each visibility helper passes a complete flag
 * set to setSystemUiVisibility, which replaces the previous value, so whichever helper runs last
 * decides the bars' state. The transparency helpers branch on API level: 21+ sets the status bar
 * color, 19-20 uses translucent flags, and older versions do nothing. The brightness pair reads
 * the system setting and copies it, scaled, into the window attributes.
 */
package com.torbelio.library.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowHelper {


    /**
     * 根据屏幕旋转方向设置 Activity 方向
     *
     * @param activity current Activity
     */
    public static void setOrientationByRotation(Activity activity, int rotation) {
        // Both landscape rotations map to plain landscape and both portrait rotations to plain
        // portrait, so ROTATION_270 does not pick reverse landscape; any other value releases the
        // orientation lock.
        switch (rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    public static void hideSystemBars(Activity context) {

        Window window = context.getWindow();
        // With no immersive flag, the hidden bars come back as soon as the user touches the
        // screen.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void setImmersiveUi(Activity context) {
        // API 19+ adds sticky immersive, so bars the user swipes in hide again by themselves;
        // older versions use low-profile instead, which dims the bars.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        context.getWindow().getDecorView().setSystemUiVisibility(flags);
    }


    public static void setFullscreenLayout(Activity context) {
        // Non-sticky immersive: a swipe from the edge reveals the bars, and they stay visible
        // until flags are applied again.
        context.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public static void setStableLayoutUi(Activity context) {
        // Layout flags only: content is laid out behind the bars, but the bars stay visible.
        context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void setTransparentStatusFlags(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Unlike the status-bar helper's transparent method, the API 21+ branch does not clear
            // the translucent-status flag first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                //设置状态栏颜色，透明色
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                //设置透明状态栏
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // ORs the translucent flag into the current attribute flags, so other window flags
                // are kept.
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }

        }
    }

    /**
     * 设置透明状态栏和导航栏，应用主体内容占用系统栏空间
     */
    public static void setTranslucentWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both bars become translucent on API 19+; nothing changes below that.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }



    public static void setStatusBarTranslucentFlag(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // On API 21+ only the navigation bar gets the translucent flag; the status bar is
                // handled through its color instead.
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                window.setAttributes(attributes);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {//4.4
                WindowManager.LayoutParams attributes = window.getAttributes();
                // API 19-20 marks both bars translucent in one attribute write.
                attributes.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setAttributes(attributes);
            }
        }
    }


    /**
     * Returns the raw system brightness setting without scaling; if the setting is absent it logs
     * the exception and returns 0.
     */
    public static int getScreenBrightness(Context activity){
        int value = 0;
        ContentResolver cr = activity.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void setScreenBrightnessAuto(Activity activity) {

        int brightness = getScreenBrightness(activity);
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // -1 tells the window to follow the system brightness; getScreenBrightness returns it only
        // if the stored setting itself is -1.
        if (brightness == -1) {
            params.screenBrightness = -1;
        } else {
            //获取到的亮度值(value)的范围是0-255,而screenBrightness的范围是0.0-1.0
            if(brightness<=0){
                // A reading of 0 or below becomes 1, so the window gets 1/255 rather than 0.0.
                brightness = 1;
            }
            // Example: 128 / 255 ≈ 0.502. The float cast keeps the division from truncating to 0.
            float newBrightness = (float)brightness/255;
            params.screenBrightness = newBrightness;
        }

        // 应用属性改变
        window.setAttributes(params);
    }


    /**
     * 获取默认 Display
     */
    public static Display getDefaultDisplay(Context context) {
        // Goes through the application context, so the WindowManager lookup does not depend on the
        // caller's activity.
        return ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

}
