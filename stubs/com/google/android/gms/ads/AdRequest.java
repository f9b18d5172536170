// Stand-in for the Google Mobile Ads SDK's ad request (no ad network here).
package com.google.android.gms.ads;

public final class AdRequest {

  /** The error code of a request that no ad filled. */
  public static final int ERROR_CODE_NO_FILL = 3;

  public static final class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }

  /** With no ad network here every request ends without an ad, reported later on the main looper. */
  static void reportNoFill(AdListener listener) {
    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
      if (listener != null) {
        listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill"));
      }
    });
  }
}
