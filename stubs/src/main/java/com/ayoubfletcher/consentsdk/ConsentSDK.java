/*
 * Stand-in for ConsentSDK, the ad-consent library, which is not served here. It asks nothing:
 * no user is placed in the EEA, and ad requests are the ads stand-in's plain AdRequest.
 */
package com.ayoubfletcher.consentsdk;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    public static boolean isUserLocationWithinEea(Context context) {
        return false;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    /** Shows no form: answers at once that the user is not known to be in the EEA. */
    public void checkConsent(ConsentCallback callback) {
        callback.onResult(false);
    }

    public abstract static class ConsentCallback {
        public abstract void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {
        /** The consent form's dialog. */
        public static Dialog dialog;

        public Builder(Context context) {
            dialog = new Dialog(context);
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            return this;
        }

        public Builder addPublisherId(String id) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK();
        }
    }
}
