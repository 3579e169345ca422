/*
 * Stand-in for Firebase, which is not served here: it keeps the app's context so that
 * FirebaseInstanceId can hand out this device's token.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context context;

    public static FirebaseApp initializeApp(Context context) {
        FirebaseApp.context = context.getApplicationContext();
        return new FirebaseApp();
    }

    public static Context getContext() {
        return context;
    }
}
