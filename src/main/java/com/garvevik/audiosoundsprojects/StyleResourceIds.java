/*
 * Holds the app theme and alert dialog style resource ids as constants.
 */
package com.garvevik.audiosoundsprojects;

public final class StyleResourceIds {
  public final static int appTheme = R.style.Theme_Audiosoundsprojects;
  public final static int alertDialogStyleId =  R.style.AlertDialogCustom;
}
