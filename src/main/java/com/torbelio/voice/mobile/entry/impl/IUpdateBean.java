/*
 * Base for update responses: holds the message and status code and leaves the result type to each
 * subclass through getResult.
 */
package com.torbelio.voice.mobile.entry.impl;

import java.io.Serializable;

public abstract class IUpdateBean implements Serializable {
    protected String msg; //提示信息
    protected int status; //状态码

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public abstract IUpdateResult getResult();
}
