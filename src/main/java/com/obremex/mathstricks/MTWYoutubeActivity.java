package com.obremex.mathstricks;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Displays a YouTube video or playlist using the YouTube Player library.
 */
public class MTWYoutubeActivity extends BaseActivity {

    private final String encodedPart1;
    private final String encodedPart2;
    private final String encodedPart3;
    private final String encodedPart4;

    private ViewGroup playerContainer;
    private ViewGroup fullscreenContainer;

    private int uiState = 12;

    private String videoId = null;
    private boolean isFullscreen = false;

    private YouTubePlayerView youTubePlayerView;

    public MTWYoutubeActivity() {
        encodedPart1 = "QUl6YVN5Q2";
        encodedPart2 = "d3FPZGE1NXR2c";
        encodedPart3 = "VWNXhNcU10NVBCS0NE";
        encodedPart4 = "F9rVFI3QklZ";
    }

    /**
     * Initializes the YouTube player with configuration and lifecycle binding.
     */
    private void setupPlayer() {
        // Attach lifecycle-aware listener
        getLifecycle().addObserver(youTubePlayerView);

        // videoId must be non-null here; without a "videoId" extra, startsWith throws.
        IFramePlayerOptions options;

        // Use playlist if ID starts with the playlist prefix
        if (videoId.startsWith("PLZS5nVyvPG7")) {
            // A playlist id is passed in the options; the same prefix test in onReady must stay in
            // step with this one.
            options = new IFramePlayerOptions.Builder()
                    .controls(1)              // Show player controls
                    .autoplay(1)              // Enable autoplay
                    .listType("playlist")     // Set list type to playlist
                    .list(videoId)            // Provide playlist ID
                    .build();
        } else {
            options = new IFramePlayerOptions.Builder()
                    .controls(1)              // Show player controls
                    .autoplay(1)              // Enable autoplay
                    .build();
        }

        // Initialize player manually with custom options
        youTubePlayerView.setEnableAutomaticInitialization(false);
        // Automatic initialization is turned off so the player starts once with these options;
        // true lets the view handle network events.
        youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {}, true, options);
    }

    /**
     * Handles screen rotation and resizes the player accordingly.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Fill the parent in landscape, wrap content in portrait
        int orientation = newConfig.orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape fills the parent, portrait wraps content; other orientations leave the
            // size as it is.
            youTubePlayerView.matchParent();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            youTubePlayerView.wrapContent();
        }
    }

    /**
     * Initializes UI components and video player setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        // Callers must pass "videoId"; without it videoId stays null and setupPlayer fails.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            videoId = b.getString("videoId");
        }

        // UI references
        youTubePlayerView = findViewById(R.id.youtubePlayerView);
        fullscreenContainer = findViewById(R.id.fullscreenContainer);
        playerContainer = findViewById(R.id.playerContainer);

        // Configure and initialize player
        setupPlayer();

        // Cue video if it's a single ID (not playlist)
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // A playlist is already loaded from the options, so only single ids are cued here.
                if (videoId.startsWith("PLZS5nVyvPG7")) {
                    return; // Playlist is already handled in options
                }
                // Cueing loads the video at 0 s without starting playback.
                youTubePlayer.cueVideo(videoId, 0);
            }
        });

        // Fullscreen handling for player
        youTubePlayerView.addFullscreenListener(new FullscreenListener() {
            @Override
            public void onEnterFullscreen(@NonNull View fullscreenView, @NonNull Function0<Unit> exitFullscreen) {
                isFullscreen = true;
                playerContainer.setVisibility(View.GONE);
                fullscreenContainer.setVisibility(View.VISIBLE);
                // The library's fullscreen view is moved into a separate container while the
                // normal player is hidden.
                fullscreenContainer.addView(fullscreenView);

                if (uiState != 0) {
                    uiState = 6;
                }
            }

            @Override
            public void onExitFullscreen() {
                isFullscreen = false;
                playerContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.setVisibility(View.GONE);
                // Detaches the fullscreen view so the next enter can add it again.
                fullscreenContainer.removeAllViews();

                if (uiState != 4) {
                    uiState = 4;
                }
            }
        });
    }
}
