/*
 * Offers up to two song downloads whose URLs, a file name and two visibility flags arrive as
 * intent extras from HARRY_BSWN_Activity. Each button builds a target path under the app folder
 * and starts DownloadFile, which streams the URL into that file while updating a percentage in the
 * progress dialog. On success the path is stored in HARRY_Help.mMusicPath,
 * HARRY_MusicPlayerActivity is started and this screen finishes; on failure only a toast is shown.
 * AppOpenManager.isShowArea is set true when the screen opens and false when a download starts. An
 * adaptive banner is requested in onCreate.
 */
package harry.bjg.birthdaysongwithname;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import harry.bjg.birthdaysongwithname.appopenad.AppOpenManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HARRY_SongDownloadActivity extends AppCompatActivity {
    /**
     * Read from the intent in init; Name becomes the downloaded file's base name for both songs.
     */
    String Name, download_Url1, download_Url2;
    /**
     * Default to false when the extra is absent, in which case init does not make that button
     * visible.
     */
    boolean b1, b2;
    Activity mActivity;
    ConstraintLayout header, box1, box2;
    ImageView back, logo1, logo2, download_song1, download_song2;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_activity_song_download);
        // Set to true here and back to false in both download click handlers.
        AppOpenManager.isShowArea = true;
        mActivity = this;
        HARRY_Help.FS(mActivity);
        MobileAds.initialize(HARRY_SongDownloadActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_songdownload_id));
        adContainerView.addView(adView);
        loadBanner();
        init();
        setClick();

        setLay();
    }

    private void setLay() {
        HARRY_Help.setSize(header, 1080, 180, false);
        HARRY_Help.setSize(back, 60, 60, false);
        HARRY_Help.setSize(box1, 942, 622, false);
        HARRY_Help.setSize(box2, 942, 622, false);
        HARRY_Help.setSize(logo1, 870, 452, false);
        HARRY_Help.setSize(logo2, 870, 452, false);
        HARRY_Help.setSize(download_song1, 218, 64, false);
        HARRY_Help.setSize(download_song2, 218, 64, false);

        HARRY_Help.setMargin(back, 50, 40, 0, 0, true);
        HARRY_Help.setMargin(box1, 0, 50, 0, 0, true);
        HARRY_Help.setMargin(box2, 0, 50, 0, 0, true);
        HARRY_Help.setMargin(logo1, 0, 40, 0, 0, true);
        HARRY_Help.setMargin(logo2, 0, 40, 0, 0, true);
        HARRY_Help.setMargin(download_song1, 40, 30, 0, 0, true);
        HARRY_Help.setMargin(download_song2, 160, 30, 0, 0, true);
    }

    private void init() {
        header = findViewById(R.id.header);
        back = findViewById(R.id.back);

        download_song1 = findViewById(R.id.download_song1);
        download_song2 = findViewById(R.id.download_song2);
        box1 = findViewById(R.id.box1);
        logo1 = findViewById(R.id.logo1);
        logo2 = findViewById(R.id.logo2);
        box2 = findViewById(R.id.box2);
        Name = getIntent().getStringExtra(HARRY_BSWN_Activity.NAME);
        download_Url1 = getIntent().getStringExtra(HARRY_BSWN_Activity.URL1);
        download_Url2 = getIntent().getStringExtra(HARRY_BSWN_Activity.URL2);
        b1 = getIntent().getBooleanExtra(HARRY_BSWN_Activity.BOOLEAN1, false);
        b2 = getIntent().getBooleanExtra(HARRY_BSWN_Activity.BOOLEAN2, false);
        // Created with a 0% message; DownloadFile.onProgressUpdate replaces the text as the
        // percentage rises.
        progress = HARRY_Help.setPD(mActivity, getResources().getString(R.string.download_progress, "0%"), false);
        if (b1) HARRY_Help.visible(download_song1);
        if (b2) HARRY_Help.visible(download_song2);
    }

    private void setClick() {
        download_song1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppOpenManager.isShowArea = false;
                // Song 1 is saved in the bswn folder and song 2 one level deeper in bar_bar, so
                // the two downloads keep the same file name without replacing each other.
                File fileDirectory = new File(HARRY_Help.getFolderPath(mActivity) + File.separator + getResources().getString(R.string.bswn));
                fileDirectory.mkdirs();
                // String concatenation turns a missing NAME extra into the text "null" in the file
                // name.
                String fName = fileDirectory.getPath() + File.separator + Name + getResources().getString(R.string.extension);
                new DownloadFile(fName, download_Url1).execute();
            }
        });
        download_song2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppOpenManager.isShowArea = false;
                File fileDirectory = new File(HARRY_Help.getFolderPath(mActivity) + File.separator + getResources().getString(R.string.bswn) + File.separator + getResources().getString(R.string.bar_bar));
                fileDirectory.mkdirs();
                String fName = fileDirectory.getPath() + File.separator + Name + getResources().getString(R.string.extension);
                new DownloadFile(fName, download_Url2).execute();
            }
        });
    }


    public void back(View view) {
        onBackPressed();
    }

    /**
     * Runs one download on a worker thread, publishing whole percentages; the result is either the
     * connection-error text or the download-complete text.
     */
    public class DownloadFile extends AsyncTask<String, Integer, String> {

        /**
         * error and complete are resolved in onPreExecute on the main thread, and doInBackground
         * returns one of these two strings for onPostExecute to compare.
         */
        String mPath, mDownloadUrl, error, complete;
        /**
         * Highest percentage shown so far, starting at 0.
         */
        int last;

        public DownloadFile(String mPath, String mDownloadUrl) {
            this.mPath = mPath;
            this.mDownloadUrl = mDownloadUrl;
        }

        @Override
        protected void onPreExecute() {
            progress.show();
            error = getResources().getString(R.string.connection_error);
            complete = getResources().getString(R.string.download_complete);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // This connection is opened only to read the content length; the bytes are read
                // through url.openStream below, which opens a separate connection.
                URL url = new URL(mDownloadUrl);
                URLConnection connection = url.openConnection();
                connection.connect();

                // Is -1 when the server sends no length; the percentage then comes out negative,
                // onProgressUpdate ignores it, and the dialog stays at 0%.
                int lengthOfFile = connection.getContentLength();


                // Both streams are closed when the block ends, also when a read or write fails.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(mPath)) {

                    byte data[] = new byte[1024];

                    long total = 0;

                    int count;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        int downloadProgress = (int) ((float) total / lengthOfFile * 100.0F);
                        publishProgress(downloadProgress);
                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                }
            } catch (Exception e) {
                return error;
            }
            return complete;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The message changes only when the percentage rises, so many chunks within the same
            // percent cause one update.
            if (last < values[0]) {
                last = values[0];
                progress.setMessage(getResources().getString(R.string.download_progress, last + "%"));
            }
        }

        @Override
        protected void onPostExecute(String s) {
            progress.dismiss();
            // If the two resource strings were identical, a successful download would be treated
            // as a failure here.
            if (s.equals(error)) {
                HARRY_Help.Toast(mActivity, error);
            } else {
                HARRY_Help.Toast(mActivity, complete);
                // The path is stored before the player starts; finish then removes this screen
                // from the back stack.
                HARRY_Help.mMusicPath = mPath;
                HARRY_Help.nextwithnew(mActivity, HARRY_MusicPlayerActivity.class);
                finish();
            }
            super.onPostExecute(s);
        }
    }


    //for ad

    private AdView adView;
    private FrameLayout adContainerView;

    private void loadBanner() {

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(ConsentSDK.getAdRequest(this));

    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 720 px at density
     * 2.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        int adWidth = (int) (outMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
