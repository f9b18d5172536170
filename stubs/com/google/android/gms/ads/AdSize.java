// Stand-in for the Google Mobile Ads SDK's banner size: an adaptive banner of the given width.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

  private final int widthDp;
  private final int heightDp;

  private AdSize(int widthDp, int heightDp) {
    this.widthDp = widthDp;
    this.heightDp = heightDp;
  }

  /** The banner for a screen widthDp wide: 50 dp high on phones, 90 dp from 728 dp on. */
  public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
    return new AdSize(widthDp, widthDp >= 728 ? 90 : 50);
  }

  public int getHeightInPixels(Context context) {
    return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
  }
}
