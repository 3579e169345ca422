/*
 * Records a microphone clip after an on-screen countdown, lets the user play it back in a popup
 * with a seek bar, and joins it with FFmpeg between two audio paths held by
 * HARRY_SelectSongActivity. The record button toggles between starting a countdown and stopping
 * the recorder. Stopping loads the file into the static player, and a non-null player is what
 * unlocks both the play and the merge buttons. The playback popup, its views, the player and the
 * seek-update runnable are static so the static play_popup and seekUpdation methods can reach them
 * through mContext. A successful merge stores the output path in HARRY_Help.mMusicPath and moves
 * on to HARRY_MusicPlayerActivity.
 */
package harry.bjg.birthdaysongwithname;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.ArrayList;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class HARRY_AudioRecordActivity extends AppCompatActivity {

    ConstraintLayout header;
    ImageView back, start_rec, play_pause, next, recording_icon, beat;
    TextView txt_rec;
    MediaRecorder mediaRecorder;
    /**
     * Path the recorder writes to and the player and merge read from; init sets it under the app
     * folder's .data directory and also copies it into HARRY_Help.mAudioPath.
     */
    String AudioSavePathInDevice = null;
    /**
     * Set only after mediaRecorder.start() succeeds and cleared in stopRecording; the record
     * button and onPause use it to decide whether a stop is needed.
     */
    boolean isRec;
    AudioManager audioManager;
    /**
     * Static activity reference used as the context by the static popup code, dialogs, toasts and
     * the merge navigation; reassigned on every onCreate.
     */
    static Activity mContext;
    /**
     * Non-null only after setPlayer has loaded a finished recording; the play and next buttons
     * treat null as "nothing recorded yet".
     */
    static MediaPlayer player;
    static ImageView pop_play_pause;
    static TextView start_time, end_time;
    static SeekBar player_seek;
    static Dialog dialog;
    ProgressDialog progress;
    /**
     * run calls seekUpdation, which reposts run every 10 ms, so once started the loop keeps
     * refreshing the popup until removeCallbacksAndMessages clears it or an exception skips the
     * repost.
     */
    static Handler seekHandler = new Handler();
    static Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_activity_audio_record);
        mContext = this;
        HARRY_Help.FS(this);

        // init must come before setLay, because setLay sizes the views that init looks up.
        init();
        setLay();

    }

    void init() {
        header = findViewById(R.id.header);
        back = findViewById(R.id.back);
        start_rec = findViewById(R.id.start_rec);
        play_pause = findViewById(R.id.play_pause);
        txt_rec = findViewById(R.id.txt_rec);
        next = findViewById(R.id.next);
        recording_icon = findViewById(R.id.recording_icon);
        beat = findViewById(R.id.beat);

        // Built once here and reused for every merge in startAudioMerge.
        progress = HARRY_Help.setPD(mContext, getString(R.string.creating), false);
        String fpath = HARRY_Help.getFolderPath(mContext);
        AudioSavePathInDevice = fpath + "/.data/record.mp3";
        HARRY_Help.mAudioPath = AudioSavePathInDevice;
        isRec = false;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // While recording, a press stops. Otherwise the countdown starts directly when a wired
        // headset is on, or from the Ok button of an advice dialog.
        start_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRec) {
                    stopRecording();
                } else {
                    if (audioManager.isWiredHeadsetOn()) {
                        countDialog();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Alert!");
                        builder.setMessage("Use Headphones for better Quality Audio");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                countDialog();
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player == null) {
                    HARRY_Help.Toast(mContext, getResources().getString(R.string.play_init));
                } else {
                    play_popup();
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player == null) {
                    HARRY_Help.Toast(mContext, getResources().getString(R.string.audio_init));
                } else {
                    startAudioMerge();
                }
            }
        });
    }


    void setLay() {
        HARRY_Help.setSize(header, 1080, 180, false);
        HARRY_Help.setSize(back, 60, 60, false);
        HARRY_Help.setSize(start_rec, 180, 180, false);
        HARRY_Help.setSize(play_pause, 812, 150, false);
        HARRY_Help.setSize(next, 812, 150, false);
        HARRY_Help.setSize(recording_icon, 300, 300, false);
        HARRY_Help.setSize(beat, 740, 170, false);

        HARRY_Help.setMargin(start_rec, 0, 150, 0, 0, false);
        HARRY_Help.setMargin(back, 50, 40, 0, 0, false);
        HARRY_Help.setMargin(recording_icon, 0, 150, 0, 0, false);
        HARRY_Help.setMargin(beat, 0, 100, 0, 0, false);
        HARRY_Help.setMargin(play_pause, 0, 100, 0, 0, false);
        HARRY_Help.setMargin(next, 0, 50, 0, 0, false);
    }


    /**
     * A new recorder is made for each take because stopRecording releases the previous one;
     * source, format, encoder and output file are set in this order before prepare.
     */
    void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

    /**
     * The old player is released first, since the new take overwrites the file it was reading. If
     * prepare or start throws, isRec stays false and the button keeps its start look, so the
     * failure is only logged.
     */
    void startRecording() {
        try {
            resetPlayer();
            MediaRecorderReady();
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRec = true;
            start_rec.setImageResource(R.drawable.stop_record_button);
            txt_rec.setText(getResources().getString(R.string.stop_rec));
        } catch (Exception e) {
            HARRY_Help.showLog(e.getMessage());
        }
    }

    /**
     * Reached only while isRec is true, so mediaRecorder is the started instance; setPlayer then
     * loads the file just written.
     */
    void stopRecording() {
        mediaRecorder.stop();
        mediaRecorder.release();
        isRec = false;
        start_rec.setImageResource(R.drawable.start_record_button);
        txt_rec.setText(getResources().getString(R.string.start_rec));
        setPlayer();
    }

    /**
     * Prepares synchronously on the UI thread. The completion listener restores the popup's play
     * icon, and pop_play_pause exists by then because playback can only be started from the popup.
     */
    void setPlayer() {
        player = new MediaPlayer();
        try {
            player.setDataSource(AudioSavePathInDevice);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    pop_play_pause.setImageResource(R.drawable.pop_play_button);
                }
            });
        } catch (Exception e) {
            HARRY_Help.showLog(e.toString());
            // A recording that can't be loaded leaves nothing to play or merge.
            resetPlayer();
        }
    }

    /**
     * Reset, release, then null, so that the play and next gates see no recording.
     */
    void resetPlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * Countdown value shared with the runnable below: starting from 3, it shows "2" at 1 s, "1" at
     * 2 s and "Go" at 3 s, and recording starts and the dialog closes 500 ms later, about 3.5 s
     * after show.
     */
    int c;

    void countDialog() {
        // This local dialog shadows the static field, so the playback popup's reference is left
        // untouched.
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.harry_count_popup);
        // Back cannot dismiss it, so the countdown always runs through to startRecording.
        dialog.setCancelable(false);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        HARRY_Help.setSize(mainLay, 1080, 1920, true);
        TextView count_title = dialog.findViewById(R.id.count_title);
        TextView count = dialog.findViewById(R.id.count);

        HARRY_Help.setSize(count, 531, 532, false);

        Handler handler = new Handler();
        c = 3;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                c--;
                if (c == 0) {
                    count.setText("Go");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startRecording();
                            dialog.dismiss();
                        }
                    }, 500);
                } else {
                    count.setText("" + c);
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
        dialog.show();
    }

    /**
     * Stops an active take (which also loads it into the player) and pauses playback when the
     * activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRec) {
            stopRecording();
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                pop_play_pause.setImageResource(R.drawable.pop_play_button);
            }
        }
    }

    /**
     * The list order is the order in the output: mPath1, then the recording, then mPath2.
     */
    private void startAudioMerge() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(HARRY_SelectSongActivity.mPath1);
        arrayList.add(AudioSavePathInDevice);
        arrayList.add(HARRY_SelectSongActivity.mPath2);

        File folder = new File(HARRY_Help.getFolderPath(mContext)
                + File.separator + getResources().getString(R.string.with_voice));
        folder.mkdirs();
        // The millisecond timestamp makes each name distinct, so the delete below only matters if
        // a file with the same name already exists.
        final String outputPath = new File(folder.getAbsolutePath(), "Happy Birthday to you " + System.currentTimeMillis() + ".mp3").getAbsolutePath();

        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }

        // For three inputs this builds "[0:0][1:0][2:0]", giving the filter
        // "[0:0][1:0][2:0]concat=n=3:v=0:a=1[out]", which joins the first stream of each input
        // into a single audio output.
        String inputFilter = "";
        for (int i = 0; i < arrayList.size(); i++) {
            inputFilter += "[" + i + ":0]";
        }

        String[] middleEffect = {"-filter_complex", inputFilter + "concat=n=" + arrayList.size() + ":v=0:a=1[out]", "-map", "[out]", "-preset", "ultrafast", outputPath};

        // Fills pairs such as ["-i", mPath1, "-i", recording, "-i", mPath2]; i / 2 turns the pair
        // position into the list index.
        String[] inputs = new String[arrayList.size() * 2];
        for (int i = 0; i < inputs.length; i += 2) {
            inputs[i] = "-i";
            inputs[i + 1] = arrayList.get(i / 2);
        }

        String[] cmd = HARRY_Help.arrayMerge(inputs, middleEffect);

        progress.show();

        // The callback runs when the async command ends. On success it dismisses the progress
        // dialog, publishes the output path and finishes this activity after opening the player
        // screen; on failure it dismisses and logs; on cancel it only logs.
        FFmpeg.executeAsync(cmd, new ExecuteCallback() {

            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    Log.i(Config.TAG, "Async command execution completed successfully.");
                    progress.dismiss();
                    HARRY_Help.mMusicPath = outputPath;
                    HARRY_Help.nextwithnew(mContext, HARRY_MusicPlayerActivity.class);
                    HARRY_AudioRecordActivity.this.finish();
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * A new dialog is built on each call, and the static view fields are repointed to it. Any
     * exception is swallowed, so a failure just leaves no popup.
     */
    public static void play_popup() {
        try {
            dialog = new Dialog(mContext);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.harry_play_popup);

            ConstraintLayout mainlay = dialog.findViewById(R.id.mainlay);
            pop_play_pause = dialog.findViewById(R.id.play_pause);
            start_time = dialog.findViewById(R.id.start_time);
            end_time = dialog.findViewById(R.id.end_time);
            player_seek = dialog.findViewById(R.id.player_seek);

            HARRY_Help.setSize(mainlay, 916, 254, false);
            HARRY_Help.setSize(pop_play_pause, 130, 130, false);
            HARRY_Help.setSize(player_seek, 588, 8, false);

            HARRY_Help.setMargin(pop_play_pause, 70, 0, 0, 0, true);

            pop_play_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before starting, pending updates are cleared so that only one 10 ms loop
                    // runs; seekUpdation then begins a fresh one.
                    if (player.isPlaying()) {
                        player.pause();
                        pop_play_pause.setImageResource(R.drawable.pop_play_button);
                    } else {
                        seekHandler.removeCallbacksAndMessages(null);
                        seekUpdation();
                        player.start();
                        pop_play_pause.setImageResource(R.drawable.pop_pause_button);
                    }
                }
            });

            player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                    // Only drags move the player; the programmatic setProgress in seekUpdation
                    // reports fromUser as false, so it does not feed back into seekTo.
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
            dialog.show();
        } catch (Exception e) {
            String err = e.toString();
        }
    }

    /**
     * Max and progress are both in milliseconds, the same unit seekTo receives from the seek bar.
     * The loop keeps reposting while paused, so the bar also follows seeks made when the player is
     * not running.
     */
    public static void seekUpdation() {
        try {
            String duration = HARRY_Help.getDuration(player.getDuration());
            end_time.setText(duration);
            player_seek.setMax(player.getDuration());

            duration = HARRY_Help.getDuration(player.getCurrentPosition());
            start_time.setText(duration);
            player_seek.setProgress(player.getCurrentPosition());
            seekHandler.postDelayed(run, 10);
        } catch (Exception e) {
            HARRY_Help.showLog(e.toString());
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, before super.onResume, using the static
        // mContext.
        HARRY_Help.FS2(mContext);
        super.onResume();
    }
}
