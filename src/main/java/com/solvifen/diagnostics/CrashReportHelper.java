/*
 * Wraps the Bugly crash-reporting library in static helpers for log forwarding, initialisation,
 * user data and tags, manual exception reports and test crashes. Every init variant ends in
 * initCrashReport, which allows uploads only from the main process and tags reports with a device
 * id. That id is computed once and kept in userId for the life of the process. Exception reports
 * put the firmware versions of devices connected through DeviceController in front of the message.
 */
package com.solvifen.diagnostics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.solvifen.swiss.device.DeviceController;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

public class CrashReportHelper {

    /**
     * Computed by DeviceIdUtils on the first initCrashReport call and reused afterwards, so every
     * later init in the same process reports the same id, even when DeviceIdUtils fell back to a
     * random value.
     */
    private static String userId;

    public static void logDebug(String tag, String message) {
        BuglyLog.d(tag, message);
    }

    public static void logError(String tag, String message) {
        BuglyLog.e(tag, message);
    }

    /**
     * Util用于获取当前运行的进程名
     *
     * @return 当前进程名
     */
    private static String readProcessName(int pid) {
        String processName = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline holds NUL-separated arguments and no newline, so readLine returns all of it.
            // trim then strips the trailing NULs, because it removes every leading and trailing
            // character at or below a space: "com.example\0" becomes "com.example".
            processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            // Any failure leaves processName null, which initCrashReport treats as the main
            // process.
            throwable.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return processName;
    }

    public static void logInfo(String tag, String message) {
        BuglyLog.i(tag, message);
    }

    public static void initWithDefaults(Application applicationContext) {
        initCrashReport(applicationContext, null, null, false);
    }

    public static void initWithStrategy(Application applicationContext, BuglyUserStrategy sbBuglyUserStrategy) {
        initCrashReport(applicationContext, null, sbBuglyUserStrategy, false);
    }

    /**
     * Lets callers pass a strategy through this helper's signatures; it adds nothing to the
     * library strategy.
     */
    public static class BuglyUserStrategy  extends CrashReport.UserStrategy {

        public BuglyUserStrategy(Context context) {
            super(context);
        }
    }

    public static void initCrashReport(Application applicationContext, String appId, BuglyUserStrategy sbUserStrategy, boolean debugMode) {
        String packageName = applicationContext.getPackageName();
        String processName = readProcessName(android.os.Process.myPid());
        if (sbUserStrategy == null) {
            sbUserStrategy = new BuglyUserStrategy(applicationContext);
        }
        // Uploads stay on only where the process name equals the package name, or where /proc
        // could not be read; a secondary process such as "<package>:remote" gets
        // setUploadProcess(false). A caller's strategy is changed in place.
        boolean isMainProcess = processName == null || processName.equals(packageName);
        sbUserStrategy.setUploadProcess(isMainProcess);
        // Without an app id the two-argument library call is used and debugMode is dropped; only
        // the app-id path passes debugMode on.
        if (appId == null)
            CrashReport.initCrashReport(applicationContext, sbUserStrategy);
        else
            CrashReport.initCrashReport(applicationContext, appId, debugMode, sbUserStrategy);

        if (userId == null) {
            userId = DeviceIdUtils.getDeviceId(applicationContext);
        }
        CrashReport.setUserId(userId);
    }

    public static void initWithAppId(Application applicationContext, String appId, boolean debugMode) {
        initCrashReport(applicationContext, appId, null, debugMode);
    }

    public static void putUserData(Context context, String key, String value) {
        CrashReport.putUserData(context, key, value);
    }



    /**
     * With both slots connected at versions 1.2 and 1.3, code 120101 and message "fail" give
     * "120101:firmwareVersion(1.2,1.3)-fail". With only slot 1 the prefix is
     * "firmwareVersion(1.3)-", and with no device the result is "120101:fail".
     */
    public static void reportException(int code, String message) {
        StringBuilder builder = new StringBuilder();
        if (DeviceController.getInstance().isConnected()) {
            if (DeviceController.getInstance().isConnected(0)) {
                builder.append("firmwareVersion(");
                builder.append(DeviceController.getInstance().getDeviceInfo(0).getFirmwareVersion());
            }
            if (DeviceController.getInstance().isConnected(1)) {
                // Opens the prefix if slot 0 added nothing; otherwise a comma separates the two
                // versions.
                builder.append(builder.length() == 0 ? "firmwareVersion(" : ",");
                builder.append(DeviceController.getInstance().getDeviceInfo(1).getFirmwareVersion());
            }
            // Closing only when something was appended stops a connected controller with neither
            // slot connected from producing a bare ")-".
            if (builder.length() > 0) {
                builder.append(")-");
            }
        }
        //上报错误类型及信息
        CrashReport.postCatchedException(new Exception(code  + ":" + builder.toString() + message));
    }

    /**
     * @param code  错误码
     * @param message    错误信息
     * @param cause      异常的cause
     */
    public static void reportExceptionWithCause(int code, String message, Exception cause) {
        // Produces "message-cause"; a null cause leaves a trailing dash, e.g. "timeout-".
        StringBuilder builder = new StringBuilder();
        builder.append(message);
        builder.append("-");
        builder.append(cause != null ? cause.toString() : "");
        reportException(code, builder.toString());
    }

    /*
	 * 设置用户自定义场景信息
	 */
    public static void setUserSceneTag(Context contex, int tag) {
        CrashReport.setUserSceneTag(contex, tag);
    }

    /*
	 * 设置是否为开发设备
	 */
    public static void setDevelopmentDevice(Context context, boolean IsDevelopmentDevice) {
        CrashReport.setIsDevelopmentDevice(context, IsDevelopmentDevice);
    }

    public enum CrashType {
        javaCrash,
        anrCrash,
        nativeCrash
    }

    public static void testCrash(CrashType type) {
        switch (type) {
            case javaCrash:
                CrashReport.testJavaCrash();
                break;
            case anrCrash:
                CrashReport.testANRCrash();
                break;
            case nativeCrash:
                CrashReport.testNativeCrash();
                break;
            default:
                break;
        }
    }

    public static void logVerbose(String tag, String message) {
        BuglyLog.v(tag, message);
    }

    public static void logWarn(String tag, String message) {
        BuglyLog.w(tag, message);
    }

    /**
     * Abstract only by declaration. Both overrides just delegate to the library callback and add
     * synchronized, so concurrent crash callbacks on one instance run one at a time.
     */
    public abstract static class CrashCallbackAdapter extends CrashReport.CrashHandleCallback {

        /**
         * Called when the crash has already occurred.
         *
         * @return Returns additional data of the crash information returned to the server.
         * <b>Notes:</b> Make sure you have the following methods implemented and overloaded
         */
        @Override
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
        }

        /**
         * Indicates that the crash information is returned to the server in byte type.
         * <b>Notes:</b> Make sure you have the following methods implemented and overloaded
         */
        @Override
        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
        }
    }
}
