/*
 * Checks that VolumeObserver hands its listener the music stream's current volume when the
 * volume-changed broadcast arrives, ignores that broadcast for other streams, and hears nothing
 * after unregister. Of the three broadcasts only the first may count, so the list must be exactly
 * [8].
 */
package com.torbelio.voice.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VolumeObserverTest {

    @Test
    public void musicVolumeChangesReachTheListenerUntilUnregistered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> volumes = new ArrayList<>();
        VolumeObserver observer = new VolumeObserver(activity);
        observer.setListener(volumes::add);
        observer.register();

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Robolectric's AudioManager only stores the volume and sends no broadcast, so announce
        // plays the system's part.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        announce(activity, AudioManager.STREAM_MUSIC);
        announce(activity, AudioManager.STREAM_RING);
        observer.unregister();
        announce(activity, AudioManager.STREAM_MUSIC);

        assertEquals(List.of(8), volumes);
    }

    // what the system broadcasts when a stream's volume changes
    private static void announce(Context context, int stream) {
        context.sendBroadcast(new Intent(VolumeObserver.VOLUME_CHANGED_ACTION)
                .putExtra(VolumeObserver.EXTRA_VOLUME_STREAM_TYPE, stream));
        // Runs the main looper so the receiver handles this broadcast before the next one is sent.
        ShadowLooper.idleMainLooper();
    }
}
