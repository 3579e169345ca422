/*
 * Tests the song-with-name flow against a local HTTP server. A typed name leads to the download
 * screen, which shows a button for each version the server offers, and a chosen version is saved
 * and played. Each test gets its own server, started before it and stopped after it.
 */
package harry.bjg.birthdaysongwithname;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class SongWithNameTest {
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test, on the port of the server_url string the app itself calls.
        server = TestHost.startServer();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the port for the next test's server.
        server.stop(0);
    }

    /** Types the name, taps Create and opens the download screen the app asks for. */
    static Activity create(String name) throws Exception {
        Activity bswn = Robolectric.buildActivity(HARRY_BSWN_Activity.class).setup().get();
        ((EditText) bswn.findViewById(R.id.name)).setText(name);
        bswn.findViewById(R.id.create).performClick();
        // The next screen is awaited because it starts only after the main queue has run; the
        // download screen is then opened with the app's own intent and extras.
        return TestHost.open(TestHost.waitForNextStarted());
    }

    @Test
    public void bothVersionsAreOfferedAndVersionTwoIsSavedInBarBarAndPlayed() throws Exception {
        Activity download = create("Anna");
        assertEquals(View.VISIBLE, download.findViewById(R.id.download_song1).getVisibility());
        assertEquals(View.VISIBLE, download.findViewById(R.id.download_song2).getVisibility());
        // Version two's download ends with this screen finishing and the music player started on
        // the saved file.
        download.findViewById(R.id.download_song2).performClick();
        TestHost.waitFor(download::isFinishing);
        assertEquals(HARRY_MusicPlayerActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        File song = new File(HARRY_Help.getFolderPath(download), "bswn/bar_bar/Anna.mp3");
        assertEquals(song.getAbsolutePath(), HARRY_Help.mMusicPath);
        // The saved bytes must equal the file the server serves from its www folder.
        assertArrayEquals(Files.readAllBytes(new File(SongServer.WWW, "bswn/bar_bar/Anna.mp3").toPath()),
                Files.readAllBytes(song.toPath()));
    }

    @Test
    public void aNameWithVersionOneOnlyOffersOnlyThatOne() throws Exception {
        Activity download = create("Maria");
        assertEquals(View.VISIBLE, download.findViewById(R.id.download_song1).getVisibility());
        // INVISIBLE, not GONE: the second button keeps its place but is hidden.
        assertEquals(View.INVISIBLE, download.findViewById(R.id.download_song2).getVisibility());
    }

    @Test
    public void aFailedDownloadShowsConnectionErrorAndOpensNothing() throws Exception {
        // Built by hand to skip the name screen: only version one is offered, at a URL for which
        // the test expects the download to fail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HARRY_SongDownloadActivity.class)
                .putExtra(HARRY_BSWN_Activity.NAME, "Nobody")
                .putExtra(HARRY_BSWN_Activity.URL1, "http://localhost:" + server.getAddress().getPort() + "/bswn/Nobody.mp3")
                .putExtra(HARRY_BSWN_Activity.BOOLEAN1, true);
        Activity download = TestHost.open(intent);
        download.findViewById(R.id.download_song1).performClick();
        String error = download.getString(R.string.connection_error);
        // Failure shows only as the connection_error toast, so the test waits for it, then checks
        // that no screen was started.
        TestHost.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(TestHost.nextStarted());
    }

    @Test
    public void anEmptyNameOpensNothing() {
        Activity bswn = Robolectric.buildActivity(HARRY_BSWN_Activity.class).setup().get();
        bswn.findViewById(R.id.create).performClick();
        // Runs the queue so the toast is shown; with no name typed, the enter_name toast appears
        // and nothing else happens.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bswn.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        assertNull(TestHost.nextStarted());
    }
}
