// Stand-in for the Facebook Audience Network SDK's interstitial (no ad network here: it never loads).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

  private InterstitialAdListener adListener;

  public InterstitialAd(Context context, String placementId) {
  }

  public void setAdListener(InterstitialAdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd() {
    AdError.reportNoFill(adListener, this);
  }

  public boolean isAdLoaded() {
    return false;
  }

  public boolean isAdInvalidated() {
    return false;
  }

  public boolean show() {
    return false;
  }

  @Override
  public void destroy() {
    adListener = null;
  }
}
