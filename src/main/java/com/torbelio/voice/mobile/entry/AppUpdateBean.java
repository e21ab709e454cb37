/*
 * Carries an app update response: the message and status code from IUpdateBean plus an
 * AppUpdateResult. The result fills only the app-side fields of IUpdateResult. Its firmware and
 * app-need-update accessors return fixed values, so callers read the version through getVersion.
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
public class AppUpdateBean extends IUpdateBean {
    private AppUpdateResult result;

    @Override
    public String toString() {
        return "AppUpdateBean{" +
                "msg='" + msg + '\'' +
                ", status=" + status +
                ", result=" + result +
                '}';
    }

    /**
     * Narrows the inherited IUpdateResult return type, so code holding an AppUpdateBean gets
     * AppUpdateResult without a cast.
     */
    @Override
    public AppUpdateResult getResult() {
        return result;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing AppUpdateBean and cannot be
     * created without one.
     */
    public class AppUpdateResult extends IUpdateResult {
        private boolean mustUpdate;
        private String version;

        /**
         * Always false for app results; an app update is signalled through hasUpdate and
         * isMustUpdate instead.
         */
        @Override
        public boolean isAppNeedUpdate() {
            return false;
        }

        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public String getAppVersion() {
            return "";
        }

        @Override
        public String getFirmwareVersion() {
            return "";
        }

        @Override
        public boolean isMustUpdate() {
            return mustUpdate;
        }

        @Override
        public String toString() {
            return "AppUpdateResult{" +
                    "hasUpdate=" + hasUpdate +
                    ", mustUpdate=" + mustUpdate +
                    ", version='" + version + '\'' +
                    ", info='" + info + '\'' +
                    ", file='" + file + '\'' +
                    ", sign='" + sign + '\'' +
                    '}';
        }
    }
}
