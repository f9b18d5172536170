package com.garvevik.audiosoundsprojects;

/**
 * Gives shared code access to the app's color resource ids under stable names.
 */
public final class ColorResourceIds {
  public final static int firstColorId = R.color.purple_200;
  public final static int secondColorId = R.color.orannge_a400;
  public final static int thirdColorId = R.color.red_hyper;
}
