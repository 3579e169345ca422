/*
 * Splash screen that gates entry to HARRY_MainActivity on ad consent and runtime permissions. When
 * no consent is recorded in the "consentpreff" preferences, a network is available and the user is
 * located in the EEA, the consent form runs first; otherwise goToMain runs at once. goToMain
 * requests four permissions (granted at install below API 23) and loads an interstitial. Only when
 * every permission is granted does onSuccess animate the seek bar and, after 4 seconds, show the
 * ad if loaded before opening the main screen with HARRY_Help.isFromScreen set to 1; any denial
 * closes the app screen.
 */
package harry.bjg.birthdaysongwithname;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class HARRY_SplashActivity extends Activity {

    /**
     * Drives the seek bar ticks in onSuccess.
     */
    Handler handler = new Handler();
    /**
     * Matched in onRequestPermissionsResult to recognise this screen's permission request.
     */
    private static final int REQUEST_CODE = 101;
    ImageView logo;
    SeekBar seek;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The views come first: below API 23 goToMain runs onSuccess at once, which uses seek.
        init();
        setSize();

        initConsentSDK(this);
        // Short-circuiting means the network and EEA checks run only while consent is not yet
        // recorded.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // Recording consent before dismissing means later launches skip the form.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });

        } else {
            goToMain();
        }
    }

    private void setSize() {
        HARRY_Help.setSize(logo, 642, 518, false);
    }

    private void init() {
        seek = findViewById(R.id.seek);
        logo = findViewById(R.id.logo);
    }

    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_splash_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

    private ConsentSDK consentSDK;

    private void initConsentSDK(Context mApplicationContext) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(getString(R.string.admob_publisher_id)) // Add your admob publisher id
                .build();
    }


    /**
     * Below API 23 checkPermissions calls onSuccess before loadInterstitial, but interstitialAd is
     * still assigned long before onSuccess's 4 s timer reads it.
     */
    private void goToMain() {
        checkPermissions();
        loadInterstitial();
    }

    void setPref() {
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences prefs = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        return (prefs.getBoolean("isDone", false));
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void checkPermissions() {
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.RECORD_AUDIO};
        // Runtime permission requests exist from API 23; older versions grant them at install, so
        // the flow continues directly.
        if (Build.VERSION.SDK_INT > 22) {
            requestPermissions(PERMISSIONS, REQUEST_CODE);
        } else {
            onSuccess();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // An empty result array, which Android returns when the request is interrupted, also
            // closes the screen.
            if (grantResults.length > 0) {
                // A single denied permission, e.g. RECORD_AUDIO, finishes the activity without
                // opening the main screen.
                for (int grantResult : grantResults)
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        finish();
                        return;
                    }
                onSuccess();
            } else {
                finish();
            }
        }
    }

    public void onSuccess() {

        // Waits 4000 ms before leaving, giving the interstitial time to load.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            HARRY_Help.isFromScreen = 1;
                            Intent in = new Intent(HARRY_SplashActivity.this, HARRY_MainActivity.class);
                            startActivity(in);
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    HARRY_Help.isFromScreen = 1;
                    Intent in = new Intent(HARRY_SplashActivity.this, HARRY_MainActivity.class);
                    startActivity(in);
                    finish();

                }
            }
        }, 4000);


        seek.setProgress(0);
        // A one-element array lets the anonymous Runnable update the value, since captured locals
        // must be effectively final.
        final int[] i = {0};

        // Adds 1 every 30 ms until 100, about 3 seconds in total, so the bar fills before the 4 s
        // timer navigates away.
        handler.postDelayed(new Runnable() {
            public void run() {
                i[0] = seek.getProgress();
                if (i[0] < 100) {
                    i[0]++;
                    seek.setProgress(i[0]);
                    handler.postDelayed(this, 30);
                }
            }
        }, 30);


    }
}
