/*
 * Plays one stream full screen and hands the position back to the caller. The stream URL and start
 * position arrive as extras. A player is built and started in each onStart and released in each
 * onStop. Because currentPosition is saved at every stop, a stop/start cycle resumes where it left
 * off. Both exits go through onBackPressed, which sets the result before finishing.
 */
package vn.telmero;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays the "urlstream" extra full screen from "currentPosition" (ms). Leaving it, by its
 * exo_fullscreen button or Back, returns "urlstream" and the position reached.
 */
public class PlayerFullscreenActivity extends AppCompatActivity {

    PlayerView playerView;
    ImageButton fullscreenButton;
    SimpleExoPlayer player;
    String urlStream;
    long currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_fullscreen);
        // Hides both the navigation bar and the status bar for this window.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        playerView = findViewById(R.id.player_view);
        fullscreenButton = findViewById(R.id.exo_fullscreen);
        urlStream = getIntent().getStringExtra("urlstream");
        // Defaults to 0, so a caller that passes no position starts from the beginning.
        currentPosition = getIntent().getLongExtra("currentPosition", 0);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button takes the same path as Back, so both exits return the same result.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new player is built on every start because onStop releases the previous one.
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(urlStream));
        // The seek is issued before prepare, so loading starts at the saved position instead of at
        // 0.
        player.seekTo(currentPosition);
        player.prepare();
        player.play();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read before release, so the next onStart resumes here.
        currentPosition = player.getCurrentPosition();
        player.release();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("urlstream", urlStream);
        // Back arrives before onStop releases the player, so the position read here is still the
        // live one.
        data.putExtra("currentPosition", player.getCurrentPosition());
        // Set before super.onBackPressed, which finishes the activity and delivers this result.
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
