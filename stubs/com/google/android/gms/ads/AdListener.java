// Stand-in for the Google Mobile Ads SDK's ad listener, under the names the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

  /** An ad loaded. */
  public void V() {
  }

  public void onAdFailedToLoad(LoadAdError error) {
  }

  /** An ad opened. */
  public void W() {
  }

  /** An ad closed. */
  public void E() {
  }
}
