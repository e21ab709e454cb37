/*
 * Default StatusCallback for firmware requests: success is ignored, while errors and the end of
 * each request are written to the error log.
 */
package com.torbelio.voice.mobile.base.net;

import com.solvifen.util.LogUtils;

public class FirmwareCallback implements StatusCallback {
    private static final String TAG = "BaseCallback";

    @Override
    public void onSuccess(Object tag, int code) {

    }

    @Override
    public void onError(Object tag, int code, String codeMsg) {
        LogUtils.error(TAG, "onError：" + codeMsg);
    }

    @Override
    public void onAfter(Object tag) {
        LogUtils.error(TAG, "onAfter");
    }
}
