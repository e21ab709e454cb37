/*
 * Queries a remote update endpoint with this app's package name, version name and locale, then
 * parses the reply into an update bean kept in a static field. The result goes to the caller's
 * callback. A reply counts as success only when it parses to a non-null bean whose status is 0.
 * Any other reply, and any network failure, reaches the caller as an error. getUpdateInfo returns
 * whatever the latest reply parsed to, so it only means something after a response has arrived.
 */
package com.torbelio.library.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.torbelio.voice.effects.HttpRequests;
import com.torbelio.voice.settings.AppConfig;
import com.torbelio.voice.mobile.base.net.JsonUtils;
import com.torbelio.voice.mobile.entry.AppUpdateBean;
import com.solvifen.util.SystemUtils;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class AppUpdateChecker {

    public static final String TAG = "a";

    private static AppUpdateBean updateInfo;

    public static void checkUpdate(Context mContext, final StringCallback listener) {
        String packName = mContext.getPackageName();
        String version = SystemUtils.getAppVersionName(mContext);
        Locale locale;
        // Configuration.locale is deprecated from API 24, so newer devices read the first entry of
        // the locale list instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = mContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = mContext.getResources().getConfiguration().locale;
        }
        // Builds a code such as "en_US"; a locale with no country gives "en_".
        String lang = locale.getLanguage() + "_" + locale.getCountry();
        HashMap<String, Object> params = new HashMap<>();
        params.put("packName", packName);
        params.put("system", 0);
        params.put("version", version);
        params.put("lang", lang);
        BaseRequest req = HttpRequests.buildGetRequest(AppConfig.appUpdateUrl, AppConfig.appUpdateUrl, params);
        // Connect timeout of 5000 ms, i.e. five seconds.
        req.connTimeOut(5000L);
        req.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                // Overwrites the shared bean on every successful reply, so getUpdateInfo reflects
                // the latest response.
                updateInfo = JsonUtils.fromJson(s, AppUpdateBean.class);
                if (getUpdateInfo() != null && getUpdateInfo().getStatus() == 0) {
                    if (listener != null)
                        listener.onSuccess(s, call, response);
                } else {
                    // A null bean or a non-zero status is reported as an error with a null
                    // exception, so the listener must not assume e is set.
                    if (listener != null)
                        listener.onError(call, response, null);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Log.e(TAG, "onError: " + e.toString());
                if (listener != null)
                    listener.onError(call, response, e);
            }
        });

    }

    public static AppUpdateBean getUpdateInfo() {
        return updateInfo;
    }
}
