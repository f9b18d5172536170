// Stand-in for the Facebook Audience Network SDK's banner view (no ad network here: it stays empty).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

  private AdListener adListener;

  public AdView(Context context, String placementId, AdSize adSize) {
    super(context);
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd() {
    AdError.reportNoFill(adListener, this);
  }

  @Override
  public void destroy() {
    adListener = null;
  }
}
