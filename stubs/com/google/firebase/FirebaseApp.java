// Stand-in for Firebase (not rebuilt here): initializeApp only hands the context to the local
// crash-report stand-in (crash.CrashReporter); nothing is sent anywhere.
package com.google.firebase;

import android.content.Context;

import crash.CrashReporter;

public final class FirebaseApp {
    private static FirebaseApp instance;
    public final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
            CrashReporter.getInstance().core.controller.context = instance.context;
        }
        return instance;
    }
}
