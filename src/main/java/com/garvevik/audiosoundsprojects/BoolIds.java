package com.garvevik.audiosoundsprojects;

/**
 * Gives shared code access to the app's ad bool resource ids under stable names.
 */
public final class BoolIds {
  /**
   * These are resource ids, not the bool values themselves. A missing bool resource fails the
   * build here rather than at run time.
   */
  public final static int adsAppLovinMuted = R.bool.adsAppLovinMuted;
  public final static int adsHugeBanner = R.bool.adsHugeBanner;
}
