/*
 * Holds the resource id of a boolean resource as a constant.
 */
package com.garvevik.audiosoundsprojects;

public final class MiscResourceIds {
  public final static int isLandscape = R.bool.is_landscape;
}
