/*
 * Tests the record-your-voice flow in two steps that share HARRY_SelectSongActivity's static
 * paths. Picking a song copies its two voice parts from the app's birthday_voice assets into the
 * .data folder and opens the recorder. The recorder then records, plays back and merges. The
 * second test sets those paths itself, so it needs no song screen and does not depend on test
 * order. Merging and the duration check run the machine's ffmpeg and ffprobe programs, so both
 * must be on the path.
 */
package harry.bjg.birthdaysongwithname;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Reads a whole file from the app's birthday_voice assets; the stream is closed even when
     * reading fails.
     */
    static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("birthday_voice/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void pickingTheSecondSongCopiesItsTwoVoicePartsAndOpensTheRecorder() throws Exception {
        Activity select = Robolectric.buildActivity(HARRY_SelectSongActivity.class).setup().get();
        RecyclerView songs = select.findViewById(R.id.song_list);
        // Runs the queued layout so the list has bound its rows; without it the view holder at
        // position 1 would be null.
        shadowOf(Looper.getMainLooper()).idle();
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The copy is waited for rather than idled once, since waitFor keeps running the main
        // queue while background work goes on, for up to 15 s.
        TestHost.waitFor(() -> HARRY_SelectSongActivity.mPath2 != null);
        Intent next = TestHost.nextStarted();
        assertEquals(HARRY_AudioRecordActivity.class.getName(), next.getComponent().getClassName());
        File data = new File(HARRY_Help.getFolderPath(select), ".data");
        String[] copied = data.list();
        // File.list gives no order, so the names are sorted before comparing; exactly the two
        // parts of song 2 must be there.
        Arrays.sort(copied);
        assertArrayEquals(new String[]{"song2_a.mp3", "song2_b.mp3"}, copied);
        assertEquals(new File(data, "song2_a.mp3").getAbsolutePath(), HARRY_SelectSongActivity.mPath1);
        assertEquals(new File(data, "song2_b.mp3").getAbsolutePath(), HARRY_SelectSongActivity.mPath2);
        assertArrayEquals(asset("song2_b.mp3"), Files.readAllBytes(new File(HARRY_SelectSongActivity.mPath2).toPath()));
    }

    @Test
    public void recordingThenNextMergesSongVoiceAndSongIntoOneFileAndPlaysIt() throws Exception {
        File data = new File(HARRY_Help.getFolderPath(RuntimeEnvironment.getApplication()), ".data");
        data.mkdirs();
        // Puts song 1's parts in place and sets the static paths directly, as the song screen
        // would.
        HARRY_SelectSongActivity.mPath1 = write(new File(data, "song1_a.mp3"), asset("song1_a.mp3"));
        HARRY_SelectSongActivity.mPath2 = write(new File(data, "song1_b.mp3"), asset("song1_b.mp3"));
        // player is static, so one left by an earlier test in the same run is cleared.
        HARRY_AudioRecordActivity.player = null;
        ActivityController<HARRY_AudioRecordActivity> screen = Robolectric.buildActivity(HARRY_AudioRecordActivity.class).setup();
        HARRY_AudioRecordActivity record = screen.get();
        File withVoice = new File(HARRY_Help.getFolderPath(record), "with_voice");

        record.findViewById(R.id.next).performClick();
        // Next before any recording only shows the audio_init toast; with_voice.list() is null
        // because that folder does not exist yet.
        assertEquals(record.getString(R.string.audio_init), ShadowToast.getTextOfLatestToast());
        assertNull(withVoice.list());

        ImageView startRec = record.findViewById(R.id.start_rec);
        TextView txtRec = record.findViewById(R.id.txt_rec);
        startRec.performClick();
        Dialog headset = ShadowDialog.getLatestDialog();
        ((AlertDialog) headset).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the headset dialog and running 3.6 s of main-thread time brings the screen to
        // recording: isRec is true, and the label and icon have switched to Stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertTrue(record.isRec);
        assertEquals(record.getString(R.string.stop_rec), txtRec.getText().toString());
        assertEquals(R.drawable.stop_record_button, PlayerAndCreationsTest.icon(startRec));

        // The device's part: the microphone's recording, 2 s long.
        write(new File(HARRY_Help.mAudioPath), asset("song3_a.mp3"));
        // Registers the file with Robolectric's media player shadow, 1000 ms long with no
        // preparation delay, so players given this path can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HARRY_Help.mAudioPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A second tap stops recording and restores the Start label and icon.
        startRec.performClick();
        assertEquals(record.getString(R.string.start_rec), txtRec.getText().toString());
        assertEquals(R.drawable.start_record_button, PlayerAndCreationsTest.icon(startRec));

        // Played in the popup, then paused by leaving the screen: the popup's button shows Play.
        ImageView playPause = record.findViewById(R.id.play_pause);
        playPause.performClick();
        HARRY_AudioRecordActivity.pop_play_pause.performClick();
        assertTrue(HARRY_AudioRecordActivity.player.isPlaying());
        // Pausing the screen while the popup plays must flip both the popup's and the screen's
        // button back to Play.
        screen.pause();
        assertEquals(R.drawable.pop_play_button, PlayerAndCreationsTest.icon(HARRY_AudioRecordActivity.pop_play_pause));
        assertEquals(R.drawable.btn_play, PlayerAndCreationsTest.icon(playPause));
        screen.resume();

        // Next now merges the parts, so the music player's start is awaited rather than read at
        // once.
        record.findViewById(R.id.next).performClick();
        assertEquals(HARRY_MusicPlayerActivity.class.getName(), TestHost.waitForNextStarted().getComponent().getClassName());
        File merged = new File(HARRY_Help.mMusicPath);
        assertEquals(withVoice, merged.getParentFile());
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", merged.getAbsolutePath()).start();
        // ffprobe prints only the duration in seconds; 3.0 with 0.3 of slack is expected for the
        // merged file.
        double seconds = Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
        assertEquals(3.0, seconds, 0.3);
    }

    /**
     * Writes bytes over any existing file and returns its absolute path, the form the app's static
     * paths hold.
     */
    static String write(File file, byte[] bytes) throws Exception {
        Files.write(file.toPath(), bytes);
        return file.getAbsolutePath();
    }
}
