// Stand-in for the Google Mobile Ads SDK (no ad network here): it takes the app's settings and has
// no use for them.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

  public interface OnInitializationCompleteListener {
    void onInitializationComplete(boolean initialized);
  }

  /**
   * Calls back inside the call, unlike the SDK, which calls back once initialization is done.
   */
  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    listener.onInitializationComplete(true);
  }

  public static void setAppMuted(boolean muted) {
  }

  public static void setRequestConfiguration(RequestConfiguration configuration) {
  }
}
