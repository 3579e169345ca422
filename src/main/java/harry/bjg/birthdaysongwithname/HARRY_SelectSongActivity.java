/*
 * Lists three birthday songs and prepares the two audio files a chosen song needs before opening
 * the recording screen. Each song model carries two positions into asset_song, the file names read
 * from the "birthday_voice" asset folder in init. select_song makes the ".data" folder and starts
 * CopyFile, which copies the two named assets there on a worker thread unless they already exist.
 * On success the absolute paths go into the static mPath1 and mPath2, and
 * HARRY_AudioRecordActivity is started, after the interstitial closes if one is loaded. A banner
 * and that interstitial are requested in onCreate, before the list is built.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import harry.bjg.birthdaysongwithname.adapter.HARRY_Select_Song_Adapter;
import harry.bjg.birthdaysongwithname.model.HARRY_SongModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HARRY_SelectSongActivity extends AppCompatActivity {
    Activity mContext;
    ArrayList<HARRY_SongModel> songs = new ArrayList<>();
    RecyclerView song_list;
    HARRY_Select_Song_Adapter select_song_adapter;
    ProgressDialog progress;
    ConstraintLayout header;
    ImageView back, created_audio;
    /**
     * File names from the "birthday_voice" asset folder, filled by HARRY_Help.setList in init; a
     * song model's two positions index into this list.
     */
    ArrayList<String> asset_song;
    /**
     * Assigned only after a successful copy, immediately before HARRY_AudioRecordActivity is
     * started; being static, they outlive this activity instance.
     */
    public static String mPath1, mPath2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_activity_select_song);
        mContext = this;
        HARRY_Help.FS(mContext);
        // The completion callback is empty, so the banner and interstitial requests below are sent
        // without waiting for initialization to finish.
        MobileAds.initialize(HARRY_SelectSongActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The banner view is built in code and needs its ad unit id before loadBanner sets its
        // size and requests an ad.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_selectsong_id));
        adContainerView.addView(adView);
        loadBanner();

        // Requested now so it has time to load before a copy finishes and onPostExecute checks
        // isLoaded.
        loadInterstitial();

        init();

        setLay();
    }

    private void init() {
        back = findViewById(R.id.back);

        header = findViewById(R.id.header);
        progress = HARRY_Help.setPD(mContext, getResources().getString(R.string.loading), false);
        songs.clear();
        // Each entry pairs a title with two numbers; doInBackground indexes asset_song with the
        // model's getPos1 and getPos2, so both must be valid positions in that list.
        songs.add(new HARRY_SongModel("Happy Birthday (Girl)", 0, 1));
        songs.add(new HARRY_SongModel("Happy Birthday To You", 2, 3));
        songs.add(new HARRY_SongModel("Happy Birthday (Remix)", 4, 5));
        // A failure to list the assets is only logged; the rest of the screen is still built.
        try {
            asset_song = HARRY_Help.setList(mContext, "birthday_voice");
        } catch (Exception e) {
            HARRY_Help.showLog(e.toString());
        }
        created_audio = findViewById(R.id.created_audio);
        created_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HARRY_Help.mBoolean = true;
                HARRY_Help.nextwithnew(mContext, HARRY_MyCreationActivity.class);
            }
        });
        song_list = findViewById(R.id.song_list);
        // A span count of 1 lays the songs out in a single column.
        song_list.setLayoutManager(new GridLayoutManager(mContext, 1));
        select_song_adapter = new HARRY_Select_Song_Adapter(mContext, songs);
        song_list.setAdapter(select_song_adapter);
    }

    /**
     * Runs after init because it works on the views init looked up.
     */
    void setLay() {
        HARRY_Help.setSize(header, 1080, 180, false);
        HARRY_Help.setSize(back, 60, 60, false);
        HARRY_Help.setSize(created_audio, 922, 420, false);
        HARRY_Help.setMargin(back, 50, 40, 0, 0, true);
        HARRY_Help.setMargin(created_audio, 0, 50, 0, 0, true);
    }

    public void select_song(HARRY_SongModel songModel) {
        // mkdirs returns false when the folder already exists; that result is ignored, and the
        // folder must exist before CopyFile creates files in it.
        File fileDirectory = new File(HARRY_Help.getFolderPath(mContext) + "/" + ".data/");
        fileDirectory.mkdirs();
        new CopyFile(songModel).execute();
    }

    /**
     * Copies the stream to path in 1 KB chunks and closes both streams. On an IOException the
     * partial file is deleted and the error is passed on, so the caller reports the copy as failed.
     */
    private void writeMp4ToNative(File path, InputStream in) throws IOException {

        // The try-with-resources closes the caller's stream as well as the output file, on success
        // and on failure.
        try (in; FileOutputStream out = new FileOutputStream(path)) {

            byte[] buff = new byte[1024];

            int read;

            // read returns -1 at end of stream; only the count read is written because the last
            // chunk can be short, e.g. 2500 bytes arrive as 1024, 1024 and 452.
            while ((read = in.read(buff)) != -1) {

                out.write(buff, 0, read);

            }

            out.flush();

        } catch (IOException e) {

            e.printStackTrace();

            // The partial file must go because doInBackground skips any file that already exists,
            // so a truncated copy would otherwise be reused on the next selection.
            path.delete();

            // This runs on the copy's worker thread, and a Toast needs the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HARRY_SelectSongActivity.this, "Something went Wrong...", Toast.LENGTH_SHORT).show();
                }
            });

            // Rethrown so doInBackground leaves its try block and returns "Fail".
            throw e;

        }

    }

    public void back(View view) {
        onBackPressed();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the copy; the dialog shown in
     * one is dismissed in the other.
     */
    class CopyFile extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute to publish the paths.
         */
        File mFile1, mFile2;
        HARRY_SongModel songModel;

        CopyFile(HARRY_SongModel songModel) {
            this.songModel = songModel;
        }

        @Override
        protected void onPreExecute() {
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Compares against the literal doInBackground returns on success.
            if (s.equals("Success")) {
                if (interstitialAd.isLoaded()) {
                    // The listener is attached before show so navigation happens only once the ad
                    // is dismissed.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            mPath1 = mFile1.getAbsolutePath();
                            mPath2 = mFile2.getAbsolutePath();
                            HARRY_Help.nextwithnew(mContext, HARRY_AudioRecordActivity.class);
                        }
                    });
                    interstitialAd.show();
                } else {
                    mPath1 = mFile1.getAbsolutePath();
                    mPath2 = mFile2.getAbsolutePath();
                    HARRY_Help.nextwithnew(mContext, HARRY_AudioRecordActivity.class);

                }
            } else {
                HARRY_Help.Toast(mContext, "Song Load Failed");
            }
            // Runs in both branches; when an ad is shown, the dialog is dismissed while the ad is
            // still up.
            progress.dismiss();
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Both targets sit in the same ".data" folder that select_song created, named after
            // the asset entries at the model's two positions.
            mFile1 = new File(HARRY_Help.getFolderPath(mContext) + "/" + ".data/" + asset_song.get(songModel.getPos1()));
            mFile2 = new File(HARRY_Help.getFolderPath(mContext) + "/" + ".data/" + asset_song.get(songModel.getPos2()));
            try {
                // An existing file counts as already copied, so files from an earlier selection
                // are reused without reading the asset again.
                if (!mFile1.exists()) {
                    mFile1.createNewFile();
                    InputStream stream = getAssets().open("birthday_voice/" + asset_song.get(songModel.getPos1()));
                    writeMp4ToNative(mFile1, stream);
                }
                if (!mFile2.exists()) {
                    mFile2.createNewFile();
                    InputStream stream = getAssets().open("birthday_voice/" + asset_song.get(songModel.getPos2()));
                    writeMp4ToNative(mFile2, stream);
                }
                return "Success";
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached when creating a file, opening an asset or copying it throws an IOException.
            return "Fail";
        }
    }


    //for ad

    private AdView adView;
    private FrameLayout adContainerView;

    InterstitialAd interstitialAd;

    private void loadBanner() {

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(ConsentSDK.getAdRequest(this));

    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 3.0 gives a 360 dp wide banner.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        int adWidth = (int) (outMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Uses the select-song fullscreen unit; the result is checked later in CopyFile.onPostExecute.
     */
    private void loadInterstitial() {


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_selectsong_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }
}
