/*
 * Callback that takes a raw device frame, with its code, and an index.
 */
package com.solvifen.swiss.core.listener;

import com.solvifen.swiss.core.data.FrameData;

public interface FrameListener {
    void onFrame(FrameData frame, int index);
}
