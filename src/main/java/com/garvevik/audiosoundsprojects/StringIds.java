/*
 * Maps the string resources that shared code needs to their generated R.string ids under fixed
 * field names: the app name and title, ad unit strings, drawer and dialog texts, the four default
 * similar-app packages, the feedback address, the purchase key and the store URL prefix. Each
 * field holds a resource id, not the text, so callers still resolve it through getString.
 */
package com.garvevik.audiosoundsprojects;

/**
 * Gives shared code access to the app's string resource ids under stable names.
 */
public final class StringIds {
  public final static int appName = R.string.appName;
  public final static int appTitle = R.string.appTitle;
  public final static int ads_test_one = R.string.ads_test_one;
  public final static int ads_test_one_second = R.string.ads_test_one_second;
  public final static int adsAdmobBanner = R.string.adsAdmobBanner;
  public final static int adsAdmobFull = R.string.adsAdmobFull;
  public final static int adsFacebookBanner = R.string.adsFacebookBanner;
  public final static int adsFacebookFull = R.string.adsFacebookFull;
  /**
   * Holds the same id as StringResourceIds.timePickerTitle, so either class can be used for the
   * sleep-timer dialog title.
   */
  public final static int timePickerTitle = R.string.timePickerTitle;
  public final static int drawerOpen = R.string.drawerOpen;
  public final static int drawerClose = R.string.drawerClose;
  /**
   * DrawerTest expects similarAppPackage1 to be the store target of the first similar-app item
   * whenever the downloaded JSON is unusable.
   */
  public final static int similarAppPackage1 = R.string.similarAppPackage1;
  public final static int similarAppPackage2 = R.string.similarAppPackage2;
  public final static int similarAppPackage3 = R.string.similarAppPackage3;
  public final static int similarAppPackage4 = R.string.similarAppPackage4;
  public final static int feedbackEmail = R.string.feedbackEmail;
  public final static int purchaseKey = R.string.purchaseKey;
  public final static int launchDialogTitle = R.string.launchDialogTitle;
  public final static int launchDialogMessage = R.string.launchDialogMessage;
  public final static int removeAdsTitle = R.string.removeAdsTitle;
  public final static int removeAdsMessage = R.string.removeAdsMessage;
  public final static int suggestionTitle = R.string.suggestionTitle;
  public final static int suggestionMessage = R.string.suggestionMessage;
  public final static int marketUrlPrefix = R.string.marketUrlPrefix;
}
