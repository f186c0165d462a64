/*
 * Stand-in for the YouTube Android Player API (not served by any registry here): the base activity
 * that hosts a YouTubePlayerView. A plain Activity is all the app's PlayerActivity needs.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty; the real one drives its player views.
 */
public abstract class YouTubeBaseActivity extends Activity {
}
