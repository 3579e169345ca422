/*
 * Runs the app once end to end and leaves a printout and an image of the first screen the splash
 * opens, for a person to look at; it asserts nothing.
 */
package harry.bjg.birthdaysongwithname;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host: the song-server stand-in, then the splash; grants
 * the permissions it asks for, lets the 4 s pass, prints the screen that opened and its buttons,
 * and saves that screen as target/screen.png. Run: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // The server must be up before the splash starts; the finally stops it with no delay even
        // when a step throws, freeing the port.
        HttpServer server = TestHost.startServer();
        try {
            Activity splash = Robolectric.buildActivity(HARRY_SplashActivity.class).setup().get();
            TestHost.answerPermissions(splash, true);
            // Four seconds of main-thread time let the splash start its next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Activity screen = TestHost.open(TestHost.nextStarted());
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            View root = screen.getWindow().getDecorView();
            printButtons(root);
            // The bitmap takes the decor view's laid-out size; real pixels come out only because
            // the class runs in NATIVE graphics mode.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Walks the view tree depth first, printing each Button's text; other leaf views are skipped.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
