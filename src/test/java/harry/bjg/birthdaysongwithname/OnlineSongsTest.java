/*
 * Robolectric tests of the online songs screen against a local song server, started before each
 * test and stopped after it. openLoaded builds HARRY_AllSongActivity and waits until its category
 * images are loaded, both category pages exist and the first page lists two songs. The tests then
 * cover tab and page switching, search filtering, download and playback of a tapped song, a
 * download cut off mid-body, and the messages shown with no network or a refused request.
 * TestHost.waitFor polls a condition, because loading and downloading run on background threads.
 * TestHost.nextStarted reads the next activity the screen started, so tests can check which screen
 * opens.
 */
package harry.bjg.birthdaysongwithname;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineSongsTest {
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = TestHost.startServer();
    }

    @After
    public void stopServer() {
        // The refused-request test changes this static value; restoring it keeps later tests from
        // being refused.
        SongServer.password = "YOUR_SERVER_PASSWORD";
        server.stop(0);
    }

    static HARRY_AllSongActivity openLoaded() throws Exception {
        HARRY_AllSongActivity screen = Robolectric.buildActivity(HARRY_AllSongActivity.class).setup().get();
        // All three conditions are needed: images loaded, two pages, and the first page's songs
        // listed.
        TestHost.waitFor(() -> HARRY_AllSongActivity.image_load && screen.pagerAdapter.getCount() == 2
                && list(screen).getCount() == 2);
        return screen;
    }

    static ListView list(HARRY_AllSongActivity screen) {
        // A page has no view until its fragment is created, so this returns null until then.
        View page = screen.pagerAdapter.getCurrentFragment(screen.currentSelectFragm).getView();
        return page == null ? null : (ListView) page.findViewById(R.id.online_list);
    }

    @Test
    public void eachCategoryGetsATabAndAPageAndTappingATabSelectsItsPage() throws Exception {
        HARRY_AllSongActivity screen = openLoaded();
        assertEquals(4, screen.childLay.getChildCount());
        // Each tab shows the category's image, and its pressed copy from press/ (another colour).
        TestHost.waitFor(() -> colour(screen.im1.get(0)) == 0xFF1565C0 && colour(screen.im2.get(1)) == 0xFFC2185B);
        // The selected tab shows its pressed image and hides the normal one.
        assertEquals(View.VISIBLE, screen.im2.get(0).getVisibility());
        assertEquals(View.GONE, screen.im1.get(0).getVisibility());
        // Clicking the second tab's normal image moves the pager and swaps which tab shows its
        // pressed image.
        screen.im1.get(1).performClick();
        assertEquals(1, screen.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, screen.im2.get(1).getVisibility());
        assertEquals(View.VISIBLE, screen.im1.get(0).getVisibility());
        assertEquals(View.GONE, screen.im2.get(0).getVisibility());
        // The second category loads its own list of three songs.
        TestHost.waitFor(() -> list(screen).getCount() == 3);
    }

    @Test
    public void searchFiltersThePageAndATappedSongIsDownloadedAndPlayed() throws Exception {
        HARRY_AllSongActivity screen = openLoaded();
        ((EditText) screen.findViewById(R.id.search)).setText("waltz");
        ListView list = list(screen);
        assertEquals(1, list.getCount());
        assertEquals("Birthday_Waltz", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        // The list is enabled again when the download ends, so this waits for the download.
        TestHost.waitFor(() -> list.isEnabled());
        assertEquals(HARRY_MusicPlayerActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        File song = new File(HARRY_Help.getFolderPath(screen), "bswn/Birthday_Waltz.mp3");
        assertEquals(song.getAbsolutePath(), HARRY_Help.mMusicPath);
        // The saved file must equal the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(SongServer.WWW, "songs/Classic/Birthday_Waltz.mp3").toPath()),
                Files.readAllBytes(song.toPath()));
    }

    @Test
    public void aCutOffDownloadOpensNoPlayerAndEnablesTheListAgain() throws Exception {
        HARRY_AllSongActivity screen = openLoaded();
        ListView list = list(screen);
        // Disabled as a tap would do, so re-enabling shows the downloader finished.
        list.setEnabled(false);
        // Port 0 picks a free port; the thread reads the request, promises 100000 bytes, sends
        // seven and closes, so the body ends early.
        try (ServerSocket cutOff = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = cutOff.accept(); OutputStream out = socket.getOutputStream()) {
                    socket.getInputStream().read(new byte[4096]);
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\npartial".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            File target = new File(HARRY_Help.getFolderPath(screen), "cut.mp3");
            new HARRY_AllSongActivity.MusicDownloader(list).execute("http://localhost:" + cutOff.getLocalPort() + "/cut.mp3", target.getAbsolutePath());
            TestHost.waitFor(() -> list.isEnabled());
        }
        // No screen was started for the broken download.
        assertNull(TestHost.nextStarted());
    }

    @Test
    public void noNetworkAndARefusedRequestAreReported() throws Exception {
        // Saved so it can be restored for the second half of the test.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the screen report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        HARRY_AllSongActivity offline = Robolectric.buildActivity(HARRY_AllSongActivity.class).setup().get();
        TestHost.waitFor(() -> shows(offline.getWindow().getDecorView(), "No Internet Connection"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // The server refuses this password, so the screen reports a network error and image_load
        // stays false.
        SongServer.password = "another";
        HARRY_AllSongActivity refused = Robolectric.buildActivity(HARRY_AllSongActivity.class).setup().get();
        TestHost.waitFor(() -> shows(refused.getWindow().getDecorView(), "Network Error"));
        assertFalse(HARRY_AllSongActivity.image_load);
    }

    static int colour(ImageView image) {
        // Reads the pixel at (5, 5); 0 while no image is set, so waitFor keeps polling until it
        // loads.
        return image.getDrawable() == null ? 0 : ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals text exactly.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
