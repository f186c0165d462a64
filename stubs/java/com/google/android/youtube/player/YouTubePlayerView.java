/*
 * Stand-in for the YouTube Android Player API's player view. There is no video service here: the
 * view initializes at once and hands back a player that cues the video id it is given: the view shows
 * that id in place of the video (no playback).
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Key ignored; succeeds synchronously, unlike YouTube's later callback.
        listener.onInitializationSuccess(this, videoId -> {
            TextView cued = new TextView(getContext());
            cued.setText(videoId);
            removeAllViews();
            addView(cued);
        }, false);
    }
}
