/*
 * Declares the playback controls a player view exposes: scaling and sizing, setting the source
 * path, registering listeners, and start, pause, seek and stop.
 */
package com.torbero.player;

import android.view.ViewGroup;

/**
 * 视频播放器UI中的控制接口。
 * */
public interface VideoPlayerControl {
    /**
     * Set the display options
     *
     * @param width
     * @param height
     * @param alignCenter
     */
    void setVideoScale(int width, int height, boolean alignCenter);

    /**
     * 设置上下文的视频尺寸
     *
     * @param width
     * @param height
     */
    void setSizeParams(int width,int height);

    void setLayoutParams(ViewGroup.LayoutParams params);

    int getWidth();

    void setVideoPath(String mCurrentVideoPath);

    /**
     * The listener parameters are typed as Object, so each implementation decides which listener
     * types it accepts.
     */
    void setOnPreparedListener(Object mOnPreparedListener);

    void setOnErrorListener(Object mOnErrorListener);

    void start();

    void setOnCompletionListener(Object mOnCompletionListener);

    void stopPlayback();

    int getBufferPercentage();

    boolean isPlaying();

    void pause();

    void seekTo(int msec);
}
