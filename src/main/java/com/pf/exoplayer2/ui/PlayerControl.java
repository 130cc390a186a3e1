/*
 * Adapts an ExoPlayer to MediaController's control interface, turning its long millisecond values
 * into ints and reporting an unknown duration, the marker value, as 0. Pause and both seek
 * directions are always allowed, playing means play-when-ready, and the extra methods give speed
 * and raw positions.
 */
package com.pf.exoplayer2.ui;

import android.widget.MediaController;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;

public class PlayerControl implements MediaController.MediaPlayerControl {
    private final ExoPlayer player;

    public PlayerControl(ExoPlayer player) {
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
        throw new UnsupportedOperationException();
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 while getDuration() returns -9223372036854775807L. Larger positions are
        // truncated by the int cast.
        return player.getDuration() == -9223372036854775807L ? 0 : ((int) player.getCurrentPosition());
    }

    @Override
    public int getDuration() {
        return player.getDuration() == -9223372036854775807L ? 0 : ((int) player.getDuration());
    }

    @Override
    public boolean isPlaying() {
        // Also true while buffering, since it reflects only the play-when-ready flag.
        return player.getPlayWhenReady();
    }

    @Override
    public void start() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(int timeMillis) {
        // Clamps into 0..duration, and an unknown duration seeks to 0. Example: duration 60000 ms,
        // seekTo(90000) goes to 60000 and seekTo(-5) goes to 0.
        long seekPosition = player.getDuration() == -9223372036854775807L ? 0 : Math.min(Math.max(0, timeMillis),
                getDuration());
        player.seekTo(seekPosition);
    }

    public void setPlaybackSpeed(float speed) {
        PlaybackParameters param = new PlaybackParameters(speed);
        player.setPlaybackParameters(param);
    }

    public float getPlaybackSpeed() {
        PlaybackParameters param = player.getPlaybackParameters();
        // Falls back to normal speed 1.0 when no parameters are returned.
        return param == null ? 1.0f : param.speed;
    }

    public long getBufferedPositionMs() {
        return player.getBufferedPosition();
    }

    public long getCurrentPositionMs() {
        return player.getCurrentPosition();
    }
}
