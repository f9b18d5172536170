/*
 * Holds the resource id of the main activity layout as a constant.
 */
package com.garvevik.audiosoundsprojects;

public final class LayoutResourceIds {
  public final static int layoutId = R.layout.activity_main;
}
