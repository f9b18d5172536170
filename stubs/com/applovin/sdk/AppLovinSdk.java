// Stand-in for the AppLovin SDK (no ad network here): every ad load reports no fill.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {

  private static AppLovinSdk instance;

  private final Settings settings = new Settings();
  private final AdService adService = new AdService();

  public static void initializeSdk(Context context) {
    getInstance(context);
  }

  public static synchronized AppLovinSdk getInstance(Context context) {
    if (instance == null) {
      instance = new AppLovinSdk();
    }
    return instance;
  }

  public Settings getSettings() {
    return settings;
  }

  public AdService getAdService() {
    return adService;
  }

  public static final class Settings {
    public void setMuted(boolean muted) {
    }
  }

  public static final class AdService {
    /** Reports no fill later on the main looper, never inside the call. */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
      new Handler(Looper.getMainLooper()).post(() -> {
        if (listener != null) {
          listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL);
        }
      });
    }
  }
}
