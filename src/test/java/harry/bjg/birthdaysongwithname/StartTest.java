/*
 * Tests launch: the splash's permission request, its 4 s wait before the main screen, its early
 * finish on a denial, and the main screen's four buttons. The static fields of HARRY_Help and
 * Build.VERSION keep their values across tests, so a test sets the ones it checks before using
 * them.
 */
package harry.bjg.birthdaysongwithname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenFourSecondsAfterEveryPermissionIsGranted() {
        // Reset so that the 1 checked below can only come from this splash.
        HARRY_Help.isFromScreen = 0;
        Activity splash = Robolectric.buildActivity(HARRY_SplashActivity.class).setup().get();
        TestHost.answerPermissions(splash, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(TestHost.nextStarted());
        // 3900 ms started nothing; 200 ms more makes 4100, past the 4 s mark, and the main screen
        // is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = TestHost.nextStarted();
        assertEquals(HARRY_MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, HARRY_Help.isFromScreen);
        assertTrue(splash.isFinishing());
        // The progress bar's loop has ended: nothing of the splash is left in the queue.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void belowApi23SplashOpensMainScreenWithoutAskingPermissions() {
        // Build.VERSION.SDK_INT is static, so 22 is replaced by 35 in finally whatever the
        // outcome; at 22 the splash opens the main screen without any permission answer.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            Activity splash = Robolectric.buildActivity(HARRY_SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
            assertEquals(HARRY_MainActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void oneDeniedPermissionClosesSplashAndOpensNothing() {
        Activity splash = Robolectric.buildActivity(HARRY_SplashActivity.class).setup().get();
        // Denying the last permission finishes the splash at once, and 5 s later still nothing has
        // been started.
        TestHost.answerPermissions(splash, false);
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(TestHost.nextStarted());
    }

    @Test
    public void mainScreenButtonsOpenTheirScreens() {
        Activity main = Robolectric.buildActivity(HARRY_MainActivity.class).setup().get();
        // Parallel arrays: buttons[i] must open screens[i].
        int[] buttons = {R.id.song_with_voice, R.id.online_songs, R.id.song_with_name, R.id.my_creation};
        Class<?>[] screens = {HARRY_SelectSongActivity.class, HARRY_AllSongActivity.class,
                HARRY_BSWN_Activity.class, HARRY_MyCreationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // mBoolean is set true before every click; the check after the loop sees only what the
            // last click left.
            HARRY_Help.mBoolean = true;
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), TestHost.nextStarted().getComponent().getClassName());
        }
        assertFalse(HARRY_Help.mBoolean);
    }
}
