/* Stand-in for the Google Mobile Ads SDK, which is not served here: it shows and loads no ads. */
package com.google.android.gms.ads;

import android.content.Context;

/** Never loads, so the app always goes on without showing it. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
