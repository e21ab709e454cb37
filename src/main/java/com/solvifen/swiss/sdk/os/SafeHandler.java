package com.solvifen.swiss.sdk.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly: once the owner is gone, messages are dropped.
 */
public abstract class SafeHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public SafeHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T current = owner.get();
        if (current != null) {
            handleMessage(msg, current);
        }
    }

    protected abstract void handleMessage(Message msg, T owner);
}
