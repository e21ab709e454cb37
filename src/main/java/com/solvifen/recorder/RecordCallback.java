/*
 * Receives stop, tick and event notices from the recorder managers.
 */
package com.solvifen.recorder;

public interface RecordCallback {
    void onRecordStopped(boolean completed);

    void onRecordTick(boolean value);

    void onRecordEvent(boolean value);
}
