// Stand-in for the Google Mobile Ads SDK's interstitial (no ad network here: it never loads).
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

  private AdListener adListener;

  public InterstitialAd(Context context) {
  }

  /** Sets the ad unit id. */
  public void f(String adUnitId) {
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    AdRequest.reportNoFill(adListener);
  }

  /** Whether an ad is loaded and can be shown. */
  public boolean b() {
    return false;
  }

  /** Shows the loaded ad. */
  public void i() {
  }
}
