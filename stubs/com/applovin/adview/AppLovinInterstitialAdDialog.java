// Stand-in for the AppLovin SDK's interstitial dialog (no ad network here: never ready).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {

  /** No ad is ever shown, so no video plays. */
  public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
  }

  public boolean isAdReadyToDisplay() {
    return false;
  }

  public void showAndRender(AppLovinAd ad) {
  }
}
