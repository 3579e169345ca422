/*
 * Robolectric tests of the music player and My creations. song writes a three-byte file under the
 * app folder and registers it with ShadowMediaPlayer as a 3000 ms song that prepares with no
 * delay, so the player can open it. The player test checks the title, that playback starts, and
 * that play/pause toggles both the player and its icon. The creations test fills the with_voice,
 * bswn and bar_bar folders and, through tapSong, checks the list for each mode and that a tap
 * sends the right path to the player.
 */
package harry.bjg.birthdaysongwithname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerAndCreationsTest {

    /** A song file, with the length the device's player would read from it. */
    static File song(String path) throws Exception {
        File file = new File(HARRY_Help.getFolderPath(RuntimeEnvironment.getApplication()), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // MediaInfo takes the length and the preparation delay, both in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return file;
    }

    static int icon(ImageView view) {
        // Identifies the drawable resource set on the view, so the icon can be compared with
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerPlaysTheSongAndPlayPauseTogglesIt() throws Exception {
        HARRY_Help.mMusicPath = song("bswn/Anna.mp3").getAbsolutePath();
        HARRY_MusicPlayerActivity player = Robolectric.buildActivity(HARRY_MusicPlayerActivity.class).setup().get();
        assertEquals("Anna.mp3", ((TextView) player.findViewById(R.id.song_name)).getText().toString());
        ImageView playPause = player.findViewById(R.id.play_pause);
        assertTrue(player.player.isPlaying());
        assertEquals(R.drawable.pop_pause_button, icon(playPause));
        playPause.performClick();
        assertFalse(player.player.isPlaying());
        assertEquals(R.drawable.pop_play_button, icon(playPause));
        playPause.performClick();
        assertTrue(player.player.isPlaying());
        assertEquals(R.drawable.pop_pause_button, icon(playPause));
    }

    @Test
    public void myCreationsListsTheFolderOfEachModeAndPlaysTheTappedSong() throws Exception {
        // Voice mode is checked before any song is written, so its list is empty.
        HARRY_Help.mBoolean = true;
        Activity empty = Robolectric.buildActivity(HARRY_MyCreationActivity.class).setup().get();
        assertEquals(0, ((ListView) empty.findViewById(R.id.creation_list)).getCount());
        File voice = song("with_voice/Happy.mp3");
        // This bswn song must not appear while voice mode is on.
        song("bswn/Anna.mp3");
        File barBar = song("bswn/bar_bar/John.mp3");
        assertEquals(voice, tapSong(new String[]{"Happy.mp3"}, 0));
        HARRY_Help.mBoolean = false;
        // Name mode lists the bswn folder first, then bar_bar with its prefix, so position 1 is
        // John.
        assertEquals(barBar, tapSong(new String[]{"Anna.mp3", "bar_bar/John.mp3"}, 1));
    }

    /** Opens My creations, checks what it lists, taps one and returns the file the player opens. */
    static File tapSong(String[] listed, int tap) {
        // A new screen each time, because My creations reads mBoolean only in onCreate.
        Activity creations = Robolectric.buildActivity(HARRY_MyCreationActivity.class).setup().get();
        ListView list = creations.findViewById(R.id.creation_list);
        assertEquals(listed.length, list.getAdapter().getCount());
        for (int i = 0; i < listed.length; i++) {
            assertEquals(listed[i], list.getAdapter().getItem(i));
        }
        list.performItemClick(null, tap, tap);
        Intent next = TestHost.nextStarted();
        assertEquals(HARRY_MusicPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The tap has stored the chosen file's path in mMusicPath.
        return new File(HARRY_Help.mMusicPath);
    }
}
