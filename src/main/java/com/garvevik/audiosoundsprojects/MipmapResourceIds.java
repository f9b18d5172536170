/*
 * Holds the launcher icon's mipmap resource id as a constant.
 */
package com.garvevik.audiosoundsprojects;

public final class MipmapResourceIds {
  public final static int appIcon = R.mipmap.ic_launcher;
}
