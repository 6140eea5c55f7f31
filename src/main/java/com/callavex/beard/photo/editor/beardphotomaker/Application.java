/*
 * Creates the Firebase Analytics instance once at app startup and keeps it in a public static
 * field that other classes can reach.
 */
package com.callavex.beard.photo.editor.beardphotomaker;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Application extends android.app.Application {
    public static FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        analytics=FirebaseAnalytics.getInstance(this);
    }
}
