package harry.bjg.birthdaysongwithname;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shared helpers of every screen: full screen, scaling of the 1080 x 1920 design to the screen,
 * dialogs, navigation, the app folder, and the values handed from one screen to the next.
 */
public class HARRY_Help {
    /** Screen size in pixels, read when a screen sizes its views. */
    public static int width;
    private static int height;
    /** The file the player opens, and the path the record screen writes to. */
    public static String mMusicPath, mAudioPath;
    /** True when My creations is opened from the select-song screen (songs with voice). */
    public static boolean mBoolean;
    public static int isFromScreen;

    public static void FS(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void FS2(Activity activity) {
        FS(activity);
    }

    private static void screen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /** Widths scale by the screen's width; heights too, or by its height when byHeight is set. */
    public static void setSize(View view, int w, int h, boolean byHeight) {
        screen(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w * width / 1080;
        params.height = byHeight ? h * height / 1920 : h * width / 1080;
        view.setLayoutParams(params);
    }

    public static void setMargin(View view, int l, int t, int r, int b, boolean byHeight) {
        screen(view.getContext());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int vertical = byHeight ? height : width;
        params.setMargins(l * width / 1080, t * vertical / 1920, r * width / 1080, b * vertical / 1920);
        view.setLayoutParams(params);
    }

    public static ProgressDialog setPD(Context context, String message, boolean cancelable) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.setCancelable(cancelable);
        return progress;
    }

    public static ArrayList<String> setList(Context context, String folder) throws IOException {
        return new ArrayList<>(Arrays.asList(context.getAssets().list(folder)));
    }

    public static void showLog(String message) {
        Log.e("HARRY", "" + message);
    }

    public static void Toast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void nextwithnew(Activity activity, Class<?> next) {
        activity.startActivity(new Intent(activity, next));
    }

    public static void visible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /** The app's folder in external storage, named after the app, created when missing. */
    public static String getFolderPath(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** Milliseconds as mm:ss, e.g. 75000 gives 01:15. */
    public static String getDuration(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String[] arrayMerge(String[] first, String[] second) {
        String[] merged = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    public static boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
