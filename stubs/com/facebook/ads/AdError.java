// Stand-in for the Facebook Audience Network SDK's load error.
package com.facebook.ads;

public final class AdError {

  public static final AdError NO_FILL = new AdError(1001, "No fill");

  private final int errorCode;
  private final String errorMessage;

  public AdError(int errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  /** With no ad network here every load ends without an ad, reported later on the main looper. */
  static void reportNoFill(AdListener listener, Ad ad) {
    new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
      if (listener != null) {
        listener.onError(ad, NO_FILL);
      }
    });
  }
}
