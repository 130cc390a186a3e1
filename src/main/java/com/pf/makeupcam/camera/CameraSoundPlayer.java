/*
 * Plays three short camera sounds through a SoundPool on the system stream, loading each one
 * lazily on its first request. The first request for an index starts a load and records the
 * returned id as pending. The load listener plays that id once loading succeeds, but only if it is
 * still the pending one. Later requests replay the cached id at a volume scaled to the current
 * system-stream level. playSound and release lock on this object, and after release every request
 * is ignored.
 */
package com.pf.makeupcam.camera;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.pf.common.AppContext;
import com.pf.makeup.resources.R;

public class CameraSoundPlayer {
    /**
     * playSound's index picks from this array, so valid indices are 0 to 2.
     */
    private static final int[] SOUND_RES_IDS = {R.raw.camera_focus, R.raw.camera_countdown_pre, R.raw.camera_shot};

    private final SoundPool soundPool;
    private final AudioManager audioManager;
    private final int[] streamIds;
    private volatile int pendingStreamId;
    private boolean released;

    private volatile boolean soundEnabled = true;

    public CameraSoundPlayer(Activity activity) {
        // Makes the hardware volume keys adjust the same stream that getVolume reads.
        activity.setVolumeControlStream(AudioManager.STREAM_SYSTEM);

        audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);

        // One concurrent stream per sound, so all three can overlap.
        soundPool = new SoundPool(SOUND_RES_IDS.length, AudioManager.STREAM_SYSTEM, 0);

        // Handle pending loading sound
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int streamId, int status) {
                // Status 0 is a successful load. If a second load started before this one
                // finished, pendingStreamId has moved on and the earlier sound finishes loading
                // without playing.
                if (status == 0 && pendingStreamId == streamId) {
                    float vol = getVolume();
                    soundPool.play(streamId, vol, vol, 1, 0, 1.0F);
                    pendingStreamId = -1;
                }
            }
        });

        // -1 marks an index whose sound has not been loaded yet.
        streamIds = new int[SOUND_RES_IDS.length];
        for (int i = 0; i < streamIds.length; ++i) {
            streamIds[i] = -1;
        }

        pendingStreamId = -1;
    }

    public synchronized void playSound(int index) {
        if (released) {
            return;
        }
        if (!soundEnabled) {
            return;
        }
        if (index < 0 || index >= SOUND_RES_IDS.length) {
            // Checked after the released and enabled tests, so a bad index passes silently while
            // sound is off or released.
            throw new RuntimeException("Unknown sound requested: " + index);
        }
        if (streamIds[index] == -1) {
            pendingStreamId = soundPool.load(AppContext.getContext(), SOUND_RES_IDS[index], 1);
            streamIds[index] = pendingStreamId;
        } else {
            float vol = getVolume();
            soundPool.play(streamIds[index], vol, vol, 1, 0, 1.0F);
        }
    }

    public synchronized void release() {
        if (!released) {
            released = true;
            soundPool.release();
        }
    }

    private float getVolume() {
        // The level is a fraction of the maximum. For example, a volume of 5 with a maximum of 7
        // gives about 0.71 for both channels.
        return (float)audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)/
                (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    /**
     * Not synchronized. The field is volatile, so the next playSound sees the change.
     */
    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }
}
