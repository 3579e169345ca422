/*
 * Shows a tabbed browser of online songs with a banner ad and a search box. On create it looks up
 * views, then gets a Firebase instance-id token and posts it to the server; the JSON reply lists
 * file URLs. For each URL it builds a normal and a pressed tab image and a pager fragment, and the
 * lists catagory, im1 and im2 stay aligned by index with the pager positions. Tab clicks and page
 * swipes both go through onPageSelected, which shows the pressed image of the selected tab only.
 * The static MusicDownloader saves a song with progress shown in the shared static dialog, then
 * play_next opens the player. Because mContext, progress and main are static and set in onCreate
 * and init, the downloader depends on this activity having been created first.
 */
package harry.bjg.birthdaysongwithname;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import harry.bjg.birthdaysongwithname.adapter.HARRY_TabsPagerAdapter;
import harry.bjg.birthdaysongwithname.fragment.HARRY_Fragment_Online_Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HARRY_AllSongActivity extends AppCompatActivity {
    /**
     * Set to false when a fetch starts and to true in build() once the image whose index equals
     * im1.size() - 1 at callback time finishes loading.
     */
    public static boolean image_load = false;
    /**
     * Static so that the static play_next and the downloader can start the player activity;
     * assigned in onCreate.
     */
    static Activity mContext;
    ImageView back;
    LinearLayout childLay;
    ConstraintLayout header;
    ImageLoader imageLoader;
    HorizontalScrollView scrollView;
    ImageView search_icon;
    ViewPager viewPager;
    /**
     * One dialog shared by the song-list fetch, image loading and MusicDownloader; its message is
     * changed to download percentages and reset afterwards.
     */
    public static ProgressDialog progress = null;
    public static ConstraintLayout main = null;
    HARRY_TabsPagerAdapter pagerAdapter = null;
    ConstraintLayout search_bg = null;
    EditText search = null;
    /**
     * Index of the selected pager page, which is also the tab index; search text is sent to the
     * fragment at this index.
     */
    int currentSelectFragm = 0;
    String id = "Harry_Birthday_Song_With_Name";
    String pass = "YOUR_SERVER_PASSWORD";
    /**
     * Full file URLs from the server, in reply order; index n here matches im1, im2 and pager page
     * n.
     */
    ArrayList<String> catagory = new ArrayList<>();
    /**
     * im1 holds the normal tab images and im2 holds the pressed ones; for any index exactly one of
     * the pair is visible.
     */
    ArrayList<ImageView> im1 = new ArrayList<>();
    ArrayList<ImageView> im2 = new ArrayList<>();
    Snackbar snack1 = null;
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harry_activity_all_song);
        // Set before init() because the progress dialog is built from mContext.
        mContext = this;
        HARRY_Help.FS(this);
        // The listener is empty, so loading the banner does not wait for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        this.adContainerView = findViewById(R.id.ad_view_container);
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getString(R.string.admob_banner_allsong_id));
        this.adContainerView.addView(this.adView);
        // Order matters: init() must find the views before setLay() sizes them, and
        // initOnlineData() needs progress, main and pagerAdapter from init() and the image loader
        // from initImageLoader().
        loadBanner();
        initImageLoader();
        init();
        setLay();
        initOnlineData();
    }

    private void init() {
        this.back = findViewById(R.id.back);
        progress = HARRY_Help.setPD(mContext, getResources().getString(R.string.loading), false);
        main = findViewById(R.id.main);
        this.search = findViewById(R.id.search);
        this.header = findViewById(R.id.header);
        this.search_bg = findViewById(R.id.search_bg);
        this.scrollView = findViewById(R.id.scrollView);
        this.childLay = findViewById(R.id.childLay);
        this.search_icon = findViewById(R.id.search_icon);
        this.search.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit forwards the whole current text, not just the change, to the fragment
                // of the selected page.
                pagerAdapter.getCurrentFragment(currentSelectFragm).updateList(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        this.viewPager = findViewById(R.id.viewpager);
        this.pagerAdapter = new HARRY_TabsPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Re-fetches the scroll strip views on each page change before using them.
                scrollView = findViewById(R.id.scrollView);
                childLay = findViewById(R.id.childLay);
                currentSelectFragm = i;
                // Shows every normal image, then swaps only tab i to its pressed image.
                // requestChildFocus then scrolls the horizontal strip so that the pressed tab is
                // in view.
                unpress();
                im1.get(i).setVisibility(View.GONE);
                im2.get(i).setVisibility(View.VISIBLE);
                scrollView.requestChildFocus(childLay, im2.get(i));
            }
        });
    }

    /**
     * Puts every tab back to its normal image.
     */
    void unpress() {
        for (int i = 0; i < this.im1.size(); i++) {
            this.im1.get(i).setVisibility(View.VISIBLE);
            this.im2.get(i).setVisibility(View.GONE);
        }
    }

    void setLay() {
        HARRY_Help.setSize(this.header, 1080, 506, false);
        HARRY_Help.setSize(this.back, 60, 60, false);
        HARRY_Help.setSize(this.search_bg, 882, 142, false);
        HARRY_Help.setSize(this.search_icon, 50, 50, false);
        HARRY_Help.setMargin(this.back, 50, 40, 0, 0, true);
        HARRY_Help.setMargin(this.search_bg, 0, 50, 0, 0, true);
        HARRY_Help.setMargin(this.search_icon, 0, 0, 50, 0, true);
    }

    /**
     * Loads url into imageView. When loading completes, both images of pair i get the scaled size
     * of the loaded bitmap, so whichever of the pair finishes last decides the final size.
     */
    void build(String url, ImageView imageView, final int i) {
        this.imageLoader.displayImage(url, imageView, new DisplayImageOptions.Builder().build(), new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String str2, View view) {
            }

            @Override
            public void onLoadingStarted(String str2, View view) {
                Log.e("Load :", "Start");
            }

            @Override
            public void onLoadingFailed(String str2, View view, FailReason failReason) {
                Log.e("Load :", "Fail");
                // A failed image cancels the dialog so it does not stay on screen while waiting
                // for the last image.
                progress.cancel();
            }

            @Override
            public void onLoadingComplete(String str2, View view, Bitmap bitmap) {
                // Scales the bitmap from a 1080-pixel-wide reference to HARRY_Help.width; for
                // example, with width 720 a 300x150 bitmap becomes 200x100.
                int height = (HARRY_Help.width * bitmap.getHeight()) / 1080;
                int width = (HARRY_Help.width * bitmap.getWidth()) / 1080;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                // Only the image at the last index dismisses the dialog. dismiss is guarded
                // because any exception it throws is only logged.
                if (i == im1.size() - 1) {
                    try {
                        progress.dismiss();
                    } catch (Exception e) {
                        Log.e("Sel_Lyrics", e.toString());
                    }
                    image_load = true;
                }
                im1.get(i).setLayoutParams(layoutParams);
                im2.get(i).setLayoutParams(layoutParams);
            }
        });
    }

    private void initImageLoader() {
        // The singleton must be initialized here before any displayImage call made by build().
        this.imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build()).build();
        this.imageLoader.init(config);
    }

    private void initOnlineData() {
        // Resets all per-fetch state so that list indices start again at 0.
        image_load = false;
        this.catagory.clear();
        this.im1.clear();
        this.im2.clear();
        if (HARRY_Help.checkInternet(mContext)) {
            progress.show();
            FirebaseApp.initializeApp(mContext);
            // The token arrives asynchronously. On success it becomes the request parameter for
            // OkHttpAsync, and on failure the dialog is closed and an indefinite snackbar is
            // shown.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    new OkHttpAsync().execute(instanceIdResult.getToken());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exc) {
                    progress.dismiss();
                    Snackbar.make(main, "No Internet Connection", Snackbar.LENGTH_INDEFINITE).show();
                }
            });
            // Returning here keeps the offline branch below from running when a connection exists.
            return;
        }
        // Offline path: the snackbar is kept in snack1 and stays up until dismissed.
        this.snack1 = Snackbar.make(main, "No Internet Connection", Snackbar.LENGTH_INDEFINITE);
        this.snack1.show();
        progress.dismiss();
    }


    private class OkHttpAsync extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            // The first parameter is turned into a String by concatenation, so a null token
            // becomes the text "null".
            return getVideoList("" + params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    try {
                        // Expects a reply shaped like {"data":{"posts":[{"file_name":"..."}]}}; a
                        // missing key throws JSONException and shows Network Error.
                        JSONArray jsonArray = new JSONObject(result).getJSONObject("data").getJSONArray("posts");
                        ArrayList<String> names = new ArrayList<>();
                        int i = 0;
                        for (int p = 0; p < jsonArray.length(); p++) {
                            String fileName = jsonArray.getJSONObject(p).getString("file_name");
                            // Takes the text between the last slash and the last dot. A name with
                            // no dot makes substring throw, and the outer catch turns that into
                            // Network Error.
                            names.add(fileName.substring(fileName.lastIndexOf("/") + 1, fileName.lastIndexOf(".")));
                            catagory.add(fileName);
                        }
                        HARRY_Help.showLog("" + catagory.size());
                        // Each entry adds two views to childLay in turn, normal then pressed, and
                        // both share one LayoutParams until build() replaces them.
                        for (int index = 0; index < catagory.size(); index++) {
                            ImageView imageView = new ImageView(mContext);
                            build(catagory.get(index), imageView, index);
                            childLay.addView(imageView);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            imageView.setLayoutParams(layoutParams);
                            im1.add(imageView);
                            ImageView imageView2 = new ImageView(mContext);
                            // pressed-state image lives under the "/press" sub-path
                            build(catagory.get(index).replace("hekrbmyeyvxh/" + id, "hekrbmyeyvxh/" + id + "/press"), imageView2, index);
                            childLay.addView(imageView2);
                            imageView2.setLayoutParams(layoutParams);
                            im2.add(imageView2);
                            // Tab 0 starts pressed to match the pager's initial page 0.
                            if (index == 0) {
                                imageView2.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                            } else {
                                imageView2.setVisibility(View.GONE);
                            }
                            Bundle bundle = new Bundle();
                            // The fragment gets the file's base name, so ".../cake.png" is passed
                            // as "cake".
                            bundle.putString("message", catagory.get(index).substring(catagory.get(index).lastIndexOf("/") + 1, catagory.get(index).lastIndexOf(".")));
                            HARRY_Fragment_Online_Song fragment = new HARRY_Fragment_Online_Song();
                            fragment.setArguments(bundle);
                            pagerAdapter.addFragment(fragment);
                        }
                        pagerAdapter.notifyDataSetChanged();
                        // Keeping as many offscreen pages as there are tabs means no page fragment
                        // is destroyed while swiping.
                        viewPager.setOffscreenPageLimit(im1.size());
                        // Click listeners are attached only after every pair exists. Both images
                        // of a pair select the same page, and onPageSelected then swaps their
                        // visibility.
                        while (i < im1.size()) {
                            onclick(im1.get(i), i);
                            onclick(im2.get(i), i);
                            i++;
                        }
                    } catch (JSONException e) {
                        HARRY_Help.showLog(e.toString());
                        Snackbar.make(main, "Network Error", Snackbar.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                } else {
                    Snackbar.make(main, "Network Error", Snackbar.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            } catch (Exception e2) {
                HARRY_Help.showLog(e2.toString());
                Snackbar.make(main, "Network Error", Snackbar.LENGTH_SHORT).show();
                progress.dismiss();
            }
        }
    }

    void onclick(View view, final int i) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // Changing the page fires onPageSelected, which updates the tab images and
                // currentSelectFragm.
                viewPager.setCurrentItem(i);
            }
        });
    }


    /**
     * Makes a blocking POST with the form fields package, token and password to server_url plus
     * "getvideostatus.php", so it must run on a background thread, as in OkHttpAsync. It returns
     * the body text, or null on any failure.
     */
    String getVideoList(String token) {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody body = new FormBody.Builder().add("package", this.id).add("token", token).add("password", this.pass).build();
        Request request = new Request.Builder().url(getString(R.string.server_url) + "getvideostatus.php").post(body).build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                return response.body().string();
            }
            // A non-2xx reply is thrown into the catch below, so the caller gets null for both
            // HTTP and network failures; try-with-resources closes the response in both cases.
            throw new IOException("Unexpected code " + response);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    /**
     * params[0] is the download URL and params[1] the destination file path. Progress shows in the
     * static dialog, so the activity's init() must have run.
     */
    public static class MusicDownloader extends AsyncTask<String, Integer, Boolean> {
        ListView list;
        private File mediaFile;
        int last = 0;

        public MusicDownloader(ListView listView) {
            this.list = listView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting last lets the percentage shown in the message start again from 0 for each
            // download.
            this.last = 0;
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            OkHttpClient okHttpClient = new OkHttpClient();
            Boolean success = false;
            Response response;
            try {
                response = okHttpClient.newCall(new Request.Builder().url(params[0]).get().build()).execute();
                // Only 200 and 201 count. Any other code closes the response and returns false
                // before a file is created.
                if (response.code() != 200 && response.code() != 201) {
                    response.close();
                    return success;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return success;
            }
            this.mediaFile = new File(params[1]);
            try (InputStream inputStream = response.body().byteStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(this.mediaFile)) {
                byte[] buffer = new byte[4096];
                long total = 0;
                // When OkHttp cannot tell the length it returns -1. total then never equals it, so
                // success stays false, and the negative percentages never exceed last, so the
                // message does not change.
                long contentLength = response.body().contentLength();
                publishProgress(0);
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        fileOutputStream.flush();
                        // succeeds only when the whole body was written
                        if (total == contentLength) {
                            success = true;
                        }
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                    total += read;
                    // For example, with a length of 8192, the first 4096-byte read reports 50.
                    publishProgress((int) ((float) total / contentLength * 100.0f));
                    // Cancelling stops the loop with success still false; the partly written file
                    // stays on disk.
                    if (isCancelled()) {
                        break;
                    }
                }
            } catch (IOException e) {
                // A read or write error in the middle of the stream reports failure.
                return false;
            }
            return success;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only a higher percentage updates the message, so repeated or lower values are
            // ignored.
            if (this.last < values[0]) {
                this.last = values[0];
                progress.setMessage(this.last + "% Downloaded...");
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            try {
                progress.dismiss();
            } catch (Exception e) {
                Log.e("Fragment_Sel_Lyrics", e.toString());
            }
            // Only a download that wrote the whole body is handed to the player.
            File file = this.mediaFile;
            if (success && file != null && file.exists()) {
                try {
                    play_next(this.mediaFile, this.list);
                } catch (Exception e2) {
                    e2.toString();
                }
            }
            // Runs in every outcome, so the list is usable again and the shared dialog is back to
            // its default text for its next use.
            this.list.setEnabled(true);
            progress.setMessage("Loading...");
        }
    }

    /**
     * Passes the path through the static HARRY_Help.mMusicPath and then calls
     * HARRY_Help.nextwithnew with the player activity class, using the static mContext.
     */
    public static void play_next(File file, ListView listView) {
        listView.setEnabled(true);
        HARRY_Help.mMusicPath = file.getAbsolutePath();
        HARRY_Help.nextwithnew(mContext, HARRY_MusicPlayerActivity.class);
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        this.adView.setAdSize(adSize);
        // The ad request comes from ConsentSDK.getAdRequest, and the size must be set before
        // loadAd.
        this.adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    private AdSize getAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // Converts the screen width to density-independent units; for example, 1080 pixels at
        // density 3.0 gives 360.
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        // Returns an anchored adaptive banner size for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
