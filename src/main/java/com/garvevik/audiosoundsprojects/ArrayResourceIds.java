/*
 * Holds the resource id of the sound titles array as a constant.
 */
package com.garvevik.audiosoundsprojects;

public final class ArrayResourceIds {
  public final static int soundTitlesArrayId =  R.array.soundTitles;
}
