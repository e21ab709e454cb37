/*
 * Receiver for single-object requests; HttpUtil calls onSuccess, onError and onAfter with the
 * request tag.
 */
package com.torbelio.voice.mobile.base.net;

public interface ObjectCallback<T> {
    void onSuccess(Object tag, T object);

    void onError(Object tag, String msg);

    void onBefore(Object tag);

    void onAfter(Object tag);

    T processObject(T object);
}
