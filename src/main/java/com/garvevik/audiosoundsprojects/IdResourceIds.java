/*
 * Holds resource ids as constants. Three are view ids, and removeAdsSuggestionDays is an integer
 * resource id.
 */
package com.garvevik.audiosoundsprojects;

public final class IdResourceIds {
  public final static int audiosListView = R.id.audiosListView;
  public final static int audiosSummary = R.id.audiosSummary;
  public final static int buttonAllStop = R.id.buttonAllStop;
  /**
   * This is an integer resource id, not a view id, so it must be read as an integer value.
   */
  public final static int removeAdsSuggestionDays = R.integer.removeAdsSuggestionDays;
}
