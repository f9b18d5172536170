// Stand-in for the Google Mobile Ads SDK's banner view (no ad network here: it stays empty).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

  private AdListener adListener;

  public AdView(Context context) {
    super(context);
  }

  public void setAdSize(AdSize adSize) {
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    AdRequest.reportNoFill(adListener);
  }

  public void destroy() {
    adListener = null;
  }
}
