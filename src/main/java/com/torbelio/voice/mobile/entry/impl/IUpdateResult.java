/*
 * Base for update results. It holds the shared update flag, info text, download address and
 * verification value, and leaves the version, must-update and app-need-update accessors to
 * subclasses, which return fixed values for the fields they don't carry.
 */
package com.torbelio.voice.mobile.entry.impl;

import java.io.Serializable;

public abstract class IUpdateResult implements Serializable {

    protected boolean hasUpdate; //true --代表有更新     false --代表无更新
    protected String info; //更新提示信息
    protected String file; //下载地址
    protected String sign; //校验

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public String getInfo() {
        return info;
    }

    public String getFile() {
        return file;
    }

    public String getSign(){return sign;}

    public abstract String getVersion();

    public abstract boolean isMustUpdate();

    public abstract String getAppVersion();

    public abstract String getFirmwareVersion();

    public abstract boolean isAppNeedUpdate();

}
