package com.pf.exoplayer2.ui;

import android.widget.MediaController;

import com.google.android.exoplayer2.h;
import com.google.android.exoplayer2.s;

/**
 * Adapts one player to MediaController. It holds that instance directly and keeps pointing at it
 * after LivePlayer releases it.
 */
public class PlayerControl implements MediaController.MediaPlayerControl {
    private final h player;

    public PlayerControl(h player) {
        this.player = player;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Callers must not ask for an audio session id, because this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getBufferPercentage() {
        return player.q();
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 while n() returns -9223372036854775807L. Larger positions are truncated by the
        // int cast.
        return player.n() == -9223372036854775807L ? 0 : ((int) player.o());
    }

    @Override
    public int getDuration() {
        return player.n() == -9223372036854775807L ? 0 : ((int) player.n());
    }

    @Override
    public boolean isPlaying() {
        return player.e();
    }

    @Override
    public void start() {
        player.a(true);
    }

    @Override
    public void pause() {
        player.a(false);
    }

    @Override
    public void seekTo(int timeMillis) {
        // Clamps to 0..getDuration(). Example: with duration 60000, seekTo(90000) seeks 60000 and
        // seekTo(-5) seeks 0.
        long seekPosition = player.n() == -9223372036854775807L ? 0 : Math.min(Math.max(0, timeMillis),
                getDuration());
        player.a(seekPosition);
    }

    public void setPlaybackSpeed(float speed) {
        s param = new s(speed);
        player.a(param);
    }

    public float getPlaybackSpeed() {
        s param = player.h();
        // Defaults to 1.0 when no parameters are returned.
        return param == null ? 1.0f : param.b;
    }

    public long getBufferedPositionMs() {
        return player.p();
    }

    public long getCurrentPositionMs() {
        return player.o();
    }
}
