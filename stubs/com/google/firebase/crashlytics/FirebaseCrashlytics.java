/*
 * Stand-in for Firebase Crashlytics: the crash-report service needs a Firebase project that this
 * app has no configuration for, so each logged line goes to the Android log instead.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void log(String message) {
    Log.i("FirebaseCrashlytics", message);
  }
}
