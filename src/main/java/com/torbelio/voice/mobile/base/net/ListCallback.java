/*
 * Receiver for list requests; HttpUtil.requestList calls onSuccess, onError and onAfter with the
 * request tag.
 */
package com.torbelio.voice.mobile.base.net;

import java.util.List;

public interface ListCallback<T> {
    void onSuccess(Object tag, List<T> list);

    void onError(Object tag, String msg);

    void onBefore(Object tag);

    void onAfter(Object tag);

    List<T> processList(List<T> list);
}
