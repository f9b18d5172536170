// Stand-in for the AppLovin SDK's banner view (no ad network here: it stays empty).
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {

  private final AppLovinAdSize size;
  private AppLovinAdLoadListener adLoadListener;

  public AppLovinAdView(AppLovinAdSize size, Context context) {
    super(context);
    this.size = size;
  }

  public void setAdLoadListener(AppLovinAdLoadListener adLoadListener) {
    this.adLoadListener = adLoadListener;
  }

  /**
   * Shows no ad, unlike AppLovin's view; the stub ad service only posts no fill.
   */
  public void loadNextAd() {
    AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(size, adLoadListener);
  }

  public void destroy() {
    adLoadListener = null;
  }
}
