// Stand-in for the Google Mobile Ads SDK (no ad network here): keeps the settings the app gives it.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

  private static boolean initialized;
  private static boolean appMuted;
  private static RequestConfiguration requestConfiguration;

  public interface OnInitializationCompleteListener {
    void onInitializationComplete(boolean initialized);
  }

  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    initialized = true;
    listener.onInitializationComplete(initialized);
  }

  /** Mutes or unmutes the sound of every ad. */
  public static void b(boolean muted) {
    appMuted = muted;
  }

  public static void setRequestConfiguration(RequestConfiguration configuration) {
    requestConfiguration = configuration;
  }
}
