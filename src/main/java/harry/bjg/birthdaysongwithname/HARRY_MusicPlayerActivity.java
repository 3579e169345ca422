/*
 * Plays the file whose path HARRY_Help.mMusicPath holds when the screen is created. init prepares
 * the MediaPlayer synchronously and starts it, wires the play/pause button and the seek bar, and
 * then starts the seekUpdation loop. That loop re-posts itself through seekHandler every 100 ms to
 * move the seek bar and refresh both times. setLay runs after init because it sizes views that
 * init finds. onDestroy stops the loop before releasing the player, so no queued update reaches a
 * released player.
 */
package harry.bjg.birthdaysongwithname;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;

/**
 * Plays the file at HARRY_Help.mMusicPath: play/pause, a seek bar that follows playback and
 * seeks when dragged, and the position and length of the song.
 */
public class HARRY_MusicPlayerActivity extends AppCompatActivity {
    ConstraintLayout header, mainlay;
    ImageView back, play_pause;
    TextView song_name, start_time, end_time;
    SeekBar player_seek;
    MediaPlayer player;
    /**
     * Created with the activity on the main thread, so posted updates run on the UI thread and may
     * touch views.
     */
    Handler seekHandler = new Handler();
    /**
     * Calls seekUpdation, which posts this same Runnable again; together they form the update
     * loop.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_activity_music_player);
        HARRY_Help.FS(this);
        init();
        setLay();
    }

    void init() {
        header = findViewById(R.id.header);
        back = findViewById(R.id.back);
        mainlay = findViewById(R.id.mainlay);
        song_name = findViewById(R.id.song_name);
        play_pause = findViewById(R.id.play_pause);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        player_seek = findViewById(R.id.player_seek);
        // Shows the last path part, e.g. .../bswn/Anna.mp3 gives Anna.mp3.
        song_name.setText(new File(HARRY_Help.mMusicPath).getName());

        player = new MediaPlayer();
        try {
            player.setDataSource(HARRY_Help.mMusicPath);
            // prepare blocks until the file is ready; any failure in these steps is logged, and
            // the button keeps its layout icon.
            player.prepare();
            player.start();
            play_pause.setImageResource(R.drawable.pop_pause_button);
        } catch (Exception e) {
            HARRY_Help.showLog(e.toString());
        }
        // Only the icon changes on completion; isPlaying is then false, so the next tap calls
        // start and plays again.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                play_pause.setImageResource(R.drawable.pop_play_button);
            }
        });
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle follows the player's real state, so it stays right after completion
                // or a failed start.
                if (player.isPlaying()) {
                    player.pause();
                    play_pause.setImageResource(R.drawable.pop_play_button);
                } else {
                    player.start();
                    play_pause.setImageResource(R.drawable.pop_pause_button);
                }
            }
        });
        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // seekUpdation's setProgress also triggers this callback with fromUser false;
                // without the check, every 100 ms update would seek the player to its own
                // position.
                if (fromUser) {
                    player.seekTo(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The first call starts the loop that the Runnable keeps going.
        seekUpdation();
    }

    void setLay() {
        HARRY_Help.setSize(header, 1080, 180, false);
        HARRY_Help.setSize(back, 60, 60, false);
        HARRY_Help.setSize(mainlay, 916, 254, false);
        HARRY_Help.setSize(play_pause, 130, 130, false);
        HARRY_Help.setSize(player_seek, 588, 50, false);
        HARRY_Help.setMargin(back, 50, 40, 0, 0, true);
        HARRY_Help.setMargin(play_pause, 70, 0, 0, 0, true);
    }

    /** Shows the position every 100 ms until the screen closes. */
    void seekUpdation() {
        try {
            // The maximum is the length in milliseconds, so bar progress and seekTo use the same
            // unit.
            player_seek.setMax(player.getDuration());
            player_seek.setProgress(player.getCurrentPosition());
            // A 3000 ms song shows 00:03.
            end_time.setText(HARRY_Help.getDuration(player.getDuration()));
            start_time.setText(HARRY_Help.getDuration(player.getCurrentPosition()));
            // Re-posting happens only when the lines above succeed; an exception ends the loop
            // after it is logged.
            seekHandler.postDelayed(run, 100);
        } catch (Exception e) {
            HARRY_Help.showLog(e.toString());
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks first keeps a queued update from calling the player after
        // release.
        seekHandler.removeCallbacks(run);
        player.release();
        super.onDestroy();
    }
}
