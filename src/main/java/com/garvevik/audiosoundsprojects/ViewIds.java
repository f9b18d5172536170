/*
 * Maps the layout and menu ids of the toolbar, drawer, ad containers and drawer items to fixed
 * field names for shared code.
 */
package com.garvevik.audiosoundsprojects;

/**
 * Gives shared code access to the drawer's, toolbar's and ad containers' ids under stable names.
 */
public final class ViewIds {
  public final static int toolbar = R.id.toolbar;
  public final static int drawerLayout = R.id.drawerLayout;
  public final static int navigationView = R.id.navigationView;
  public final static int adContainer = R.id.adContainer;
  public final static int facebookContainer = R.id.facebookContainer;
  public final static int applovinContainer = R.id.applovinContainer;
  public final static int similarAppItem1 = R.id.similarAppItem1;
  public final static int similarAppItem2 = R.id.similarAppItem2;
  public final static int similarAppItem3 = R.id.similarAppItem3;
  public final static int similarAppItem4 = R.id.similarAppItem4;
  /**
   * The field name differs from the resource: removeAdsItem holds R.id.removeAdsMenuItem.
   */
  public final static int removeAdsItem = R.id.removeAdsMenuItem;
  public final static int rateItem = R.id.rateItem;
  public final static int shareItem = R.id.shareItem;
  public final static int feedbackItem = R.id.feedbackItem;
}
