package com.garvevik.audiosoundsprojects;

/**
 * Gives shared code access to the notification's drawable ids under stable names.
 */
public final class DrawableIds {
  /**
   * Each field copies an R.drawable id. Renaming a drawable means changing the matching line here,
   * or the build fails.
   */
  public final static int notificationIcon = R.drawable.notification_icon;
  public final static int playIcon = R.drawable.playIcon;
  public final static int pauseIcon = R.drawable.pauseIcon;
  public final static int stopIcon = R.drawable.stop_icon;
  public final static int nextIcon = R.drawable.next_icon;
  public final static int previousIcon = R.drawable.previous_icon;
}
