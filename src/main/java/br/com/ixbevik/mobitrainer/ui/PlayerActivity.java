/*
 * Plays a YouTube video: onCreate initializes the player view with KEY and registers this activity
 * as the listener. On success it loads the id from the "VIDEO_ID" intent extra; on failure it
 * shows a long toast.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.os.Bundle;
import android.widget.Toast;

import br.com.ixbevik.mobitrainer.R;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class PlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private static final String KEY = "YOUR_YOUTUBE_API_KEY";
    private YouTubePlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_player);

        playerView = (YouTubePlayerView) findViewById(R.id.player_view);
        playerView.initialize(KEY, this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(PlayerActivity.this,"Falha ao abrir o vídeo!",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player already has its video, so loading again would restart it.
        if (!wasRestored) {
            String videoId = getIntent().getStringExtra("VIDEO_ID");
            youTubePlayer.loadVideo(videoId);
        }
    }
}
