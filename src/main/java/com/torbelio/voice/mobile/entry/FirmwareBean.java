/*
 * Carries a firmware update response: the inherited message and status code plus a result holding
 * the firmware version, the app version and whether the app also needs updating. The result type
 * is private, so other code reaches it only as the IUpdateResult returned by getResult.
 */
package com.torbelio.voice.mobile.entry;

import com.torbelio.voice.mobile.entry.impl.IUpdateBean;
import com.torbelio.voice.mobile.entry.impl.IUpdateResult;

/**
 * 更新数据实体
 *
 * <p>
 * <pre>
 *      {
 *          "msg": "",          //提示信息
 *          "status": 200,      //状态码
 *          "result": { ... }
 *      }
 * </pre>
 *
 */
public class FirmwareBean extends IUpdateBean {

    private FirmwareUpdateResult result;

    /**
     * Returns the field as it is; the field has no initializer, so a bean whose result was never
     * filled gives null.
     */
    @Override
    public IUpdateResult getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "FirmwareBean{" +
                "result=" + result +
                ", msg='" + msg + '\'' +
                ", status=" + status +
                '}';
    }

    /**
     * Private inner class that only this bean can name. getVersion and isMustUpdate return fixed
     * values (an empty string and false), so callers read versions through getFirmwareVersion and
     * getAppVersion instead.
     */
    private class FirmwareUpdateResult extends IUpdateResult {
        private String firmwareVersion;
        private boolean appNeedUpdate;
        private String appVersion;

        @Override
        public String getVersion() {
            return "";
        }

        @Override
        public boolean isMustUpdate() {
            return false;
        }

        @Override
        public String getAppVersion() {
            return appVersion;
        }

        @Override
        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        @Override
        public boolean isAppNeedUpdate() {
            return appNeedUpdate;
        }

        @Override
        public String toString() {
            return "FirmwareUpdateResult{" +
                    "firmwareVersion='" + firmwareVersion + '\'' +
                    ", appNeedUpdate=" + appNeedUpdate +
                    ", appVersion='" + appVersion + '\'' +
                    ", hasUpdate=" + hasUpdate +
                    ", info='" + info + '\'' +
                    ", file='" + file + '\'' +
                    ", sign='" + sign + '\'' +
                    '}';
        }
    }
}
