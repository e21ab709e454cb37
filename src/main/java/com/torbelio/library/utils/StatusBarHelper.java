/*
 * Switches the status bar's icon and text color between dark and light, and makes the status bar
 * transparent. The main entry tries, in order, a vendor window flag found by reflection, a vendor
 * flag field in the window attributes, and the standard light-status-bar flag on API 23 and up. It
 * stops at the first route that works and returns a code for it. Reflection failures are caught
 * and turned into false, so the next route is tried.
 */
package com.torbelio.library.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {


    /**
     * 设置状态栏深色浅色切换
     * @param dark 状态栏黑色字体图标
     * @return 0：不支持 1：Miui 2：魅族 3：Android6.0
     */
    public static int setStatusBarDarkMode(Activity activity,boolean dark){
        // Below API 19 no route is tried and 0 is returned.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
            //Miui
            if (setMiuiStatusBarDark(activity,dark)) {

                // The first vendor route wins even on API 23+, and on those versions it sets the
                // standard visibility flags itself.
                return 1;
                //Meizu
            } else if (setMeizuStatusBarDark(activity.getWindow(),dark)) {

                return 2;
                //Android6.0
            } else if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {

                View decorView = activity.getWindow().getDecorView();
                int systemUiVisibility = decorView.getSystemUiVisibility();
                if (dark) {
                    // Only the light-status-bar bit is toggled; other bits already set on the
                    // decor view are kept in both branches.
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {

                    systemUiVisibility &=(~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                decorView.setSystemUiVisibility(systemUiVisibility);
                return 3;

                //系统不支持
            }else {
                return 0;
            }
        }else {
            return 0;
        }

    }

    /**
     * MIUI设置
     * @param dark     是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMiuiStatusBarDark(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags(value, mask) with the flag as the mask changes only that bit: set
                // when dark, cleared otherwise.
                extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {

                // Any missing class, field or method ends here with false, so the caller falls
                // through to the next route.
                return false;
            }
            // 在android 6.0得到效果
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (dark) {
                        // Unlike the standard route, this replaces the whole visibility value:
                        // dark sets light-status-bar plus layout-fullscreen.
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        // Light clears every visibility bit, not just the dark-icon bit.
                        activity.getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                }
            }catch (Exception e){
                // The vendor flag was already applied, so a failure here still counts as success.
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * 魅族设置状态栏深色浅色切换
     *
     * @param dark 状态栏黑色字体图标
     */
    public static boolean setMeizuStatusBarDark(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is a static field, so it is read with a null receiver; the flags field
                // is per instance and is read from this window's attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited attributes take effect only once they are written back to the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 设置透明状态栏，需配合 fitsSystemWindows 使用
     */
    @TargetApi(19)
    public static void setTransparentStatusBar(Activity activity) {
        // On API 21+ the steps are: clear translucency, lay content under the bar, enable
        // bar-background drawing so setStatusBarColor has an effect, then make the bar
        // transparent. API 19-20 only gets the translucent flag, and older versions are left
        // untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置透明状态栏
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


}
