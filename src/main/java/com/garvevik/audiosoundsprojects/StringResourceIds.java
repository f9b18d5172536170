/*
 * Maps the message texts of the sound-setting flows to their R.string ids: the time picker title,
 * confirmations for alarm, ringtone, notification and contact ringtone, the permission dialog, and
 * errors for missing storage, missing files and denied contact permission.
 */
package com.garvevik.audiosoundsprojects;

/**
 * Gives shared code access to the app's message string ids under stable names.
 */
public final class StringResourceIds {
  /**
   * The same R.string id as StringIds.timePickerTitle.
   */
  public final static int timePickerTitle = R.string.timePickerTitle;
  public final static int alarmSetMessage = R.string.alarmSetMessage;
  public final static int ringtoneSetMessage = R.string.ringtoneSetMessage;
  public final static int notificationSetMessage = R.string.notificationSetMessage;
  public final static int permissionDialogTitle = R.string.permissionDialogTitle;
  public final static int storagePermissionMessage = R.string.storagePermissionMessage;
  public final static int writeSettingsMessage = R.string.writeSettingsMessage;
  public final static int storageUnavailableMessage = R.string.storageUnavailableMessage;
  public final static int contactRingtoneSetMessage = R.string.contactRingtoneSetMessage;
  public final static int fileMissingMessage = R.string.fileMissingMessage;
  public final static int contactStorageUnavailableMessage = R.string.contactStorageUnavailableMessage;
  public final static int contactPermissionDeniedMessage = R.string.contactPermissionDeniedMessage;
}
