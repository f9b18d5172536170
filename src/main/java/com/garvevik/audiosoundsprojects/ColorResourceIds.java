/*
 * Holds three color resource ids as constants for shared use.
 */
package com.garvevik.audiosoundsprojects;

public final class ColorResourceIds {
  public final static int purple200 = R.color.purple_200;
  public final static int orangeA400 = R.color.orange_a400;
  public final static int redHyper = R.color.red_hyper;
}
