/*
 * Robolectric tests of setting a bundled sound as alarm, ringtone, notification sound or a
 * contact's ringtone, down through permission requests (storage with code 2, contacts with code
 * 44), the write-settings dialog, the copy into a public directory, the media row and the system
 * default. Two fake content providers, registered under the contacts and media authorities before
 * each launch, stand in for the system ones and keep what the app writes in static fields that
 * launch() clears. assertSetAs checks a whole successful setting at once, and the other tests
 * steer the app through its refusal and failure paths.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SoundSetterTest {

  private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  /** Android's contacts provider, with one contact, that keeps what is written to it. */
  public static class ContactsProvider extends ContentProvider {
    /**
     * Static, so the test reads it after the app wrote through the resolver; the key is the
     * updated uri, and a second write to the same uri replaces the first.
     */
    static final Map<Uri, ContentValues> updates = new HashMap<>();

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // The one row's three values fill the requested columns by position, so the app's query must
      // ask for exactly three columns, or MatrixCursor.addRow throws; "7" matches the contact uri
      // that pickContact returns.
      MatrixCursor cursor = new MatrixCursor(projection);
      cursor.addRow(new Object[] {"7", "Ann", 1});
      return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      // Reports one row updated for any uri, whether or not the contact exists.
      updates.put(uri, values);
      return 1;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }
  }

  /**
   * Android's media provider as far as the app uses it: rows with their bytes, and a delete that
   * finds no row deletes nothing (Robolectric's own throws there).
   */
  public static class MediaProvider extends ContentProvider {
    /**
     * A row's id is the list size right after its insert, so the first insert of a test gets id 1,
     * the id that assertSetAs reads back.
     */
    static final List<ContentValues> rows = new ArrayList<>();
    /**
     * When set, insert gives null, as a media store that could not add the row would.
     */
    static boolean refuses;

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      if (refuses) {
        return null;
      }
      rows.add(values);
      return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // Each row's bytes live in the cache file "media" plus the row id, e.g. media1, so what the
      // app writes through the resolver can be read back by the test; opening a missing file
      // read-only throws FileNotFoundException.
      return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment()),
              ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }
  }

  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void launch() {
    // Restores mounted storage, since a test may unmount it, and registers both providers before
    // the launch so that the activity's resolver reaches them.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ContactsProvider.updates.clear();
    MediaProvider.rows.clear();
    MediaProvider.refuses = false;
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    controller = AppHost.launch();
    activity = controller.get();
  }

  private void grant(String... permissions) {
    // Grants on the application, so the activity's own permission checks see them.
    shadowOf(activity.getApplication()).grantPermissions(permissions);
  }

  /**
   * MODE_ALLOWED or MODE_ERRORED on this app's uid and package decides whether the app counts as
   * allowed to write system settings.
   */
  private void allowWriteSettings(boolean allowed) {
    shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
            activity.getApplicationInfo().uid, activity.getPackageName(),
            allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
  }

  /**
   * Only the last permission request is checked: its request code must match, and its permission
   * list is returned.
   */
  private String[] requested(int requestCode) {
    assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
    return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
  }

  /**
   * With accept false the dialog is left open; with true the positive button is clicked and the
   * looper run, so its action has happened on return.
   */
  private void assertDialogSays(int messageId, boolean accept) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(messageId), shadowOf(dialog).getMessage().toString());
    if (accept) {
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * soundNumber counts from 1: 2 reads soundTitles[1] and raw resource s2. The sound must be
   * copied byte for byte to the public directory as its title plus ".mp3", the first media row
   * must carry the title, row 1 must hold the same bytes, that row must be the default for the
   * type, and the latest toast must match; this holds only when the test made a single media
   * insert.
   */
  private void assertSetAs(int type, String directory, int soundNumber, String toast) throws Exception {
    String title = activity.getResources().getStringArray(R.array.soundTitles)[soundNumber - 1];
    int rawId = activity.getResources().getIdentifier("s" + soundNumber, "raw", activity.getPackageName());
    byte[] sound;
    try (InputStream in = activity.getResources().openRawResource(rawId)) {
      sound = in.readAllBytes();
    }
    File copy = new File(Environment.getExternalStoragePublicDirectory(directory), title + ".mp3");
    assertArrayEquals(sound, Files.readAllBytes(copy.toPath()));
    assertEquals(title, MediaProvider.rows.get(0).getAsString(MediaStore.MediaColumns.TITLE));
    Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
    try (InputStream in = activity.getContentResolver().openInputStream(row)) {
      assertArrayEquals(sound, in.readAllBytes());
    }
    assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(activity, type));
    assertEquals(toast, ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void alarmItemCopiesTheSoundAndSetsTheDefaultAlarm() throws Exception {
    grant(STORAGE);
    // Moves from the first sound to the second, "Ocean Waves".
    activity.nextSound(null);

    AppHost.chooseOption(activity, R.id.alarmItem);

    assertSetAs(RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, 2, "\"Ocean Waves\" is set as the alarm sound");
  }

  @Test
  public void ringtoneItemAsksForEachPermissionAndSetsTheSoundOnReturn() throws Exception {
    // With write settings refused, the ringtone needs two permissions in turn: storage through a
    // request, then write settings through a dialog that opens the system screen.
    allowWriteSettings(false);

    AppHost.chooseOption(activity, R.id.ringtoneItem);
    assertArrayEquals(new String[] {STORAGE}, requested(2));

    grant(STORAGE);
    activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
    assertDialogSays(R.string.writeSettingsMessage, true);
    assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

    allowWriteSettings(true);
    // Pausing and resuming stands for coming back from the settings screen, which is when the
    // ringtone must get set.
    controller.pause().resume();

    assertSetAs(RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES, 1, "\"Rain\" is set as the ringtone");
  }

  @Test
  public void notificationSoundIsSetThroughSetRingtone() throws Exception {
    grant(STORAGE);

    // The first argument counts from 0, so 2 is sound number 3, "Forest Birds".
    activity.setRingtone(2, RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS);

    assertSetAs(RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, 3,
            "\"Forest Birds\" is set as the notification sound");
  }

  @Test
  public void failedMediaRowOrCopyKeepsTheDefaultAndTellsNoSuccess() throws Exception {
    grant(STORAGE);
    AppHost.chooseOption(activity, R.id.alarmItem);
    Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM);

    // A refused insert must leave the default alarm unchanged, and the toast count staying at 1,
    // the first alarm's success, shows no toast came from the failed one.
    MediaProvider.refuses = true;
    AppHost.chooseOption(activity, R.id.alarmItem);
    assertEquals(alarm, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    assertEquals(1, ShadowToast.shownToastCount());

    MediaProvider.refuses = false;
    // A directory named like the copy stops the copy; the rows stay at the first alarm's one, so
    // no media row is added, and the notification default stays null.
    assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "Rain.mp3").mkdir());
    activity.setRingtone(0, RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS);
    assertEquals(1, MediaProvider.rows.size());
    assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
  }

  @Test
  public void explanationComesFirstWhereAndroidAsksForIt() {
    // When Android asks for an explanation, the storage request with code 2 comes only after the
    // explanation dialog is accepted.
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

    AppHost.chooseOption(activity, R.id.alarmItem);
    assertDialogSays(R.string.storagePermissionMessage, true);

    assertArrayEquals(new String[] {STORAGE}, requested(2));
  }

  @Test
  public void unmountedStorageIsToldAndNothingIsSet() {
    grant(STORAGE);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

    AppHost.chooseOption(activity, R.id.alarmItem);

    assertEquals(activity.getString(R.string.storageUnavailableMessage), ShadowToast.getTextOfLatestToast());
    // No media row means the app stops before its insert.
    assertTrue(MediaProvider.rows.isEmpty());
  }

  @Test
  public void systemSettingsItemChecksStorageThenWriteSettings() {
    allowWriteSettings(false);
    AppHost.chooseOption(activity, R.id.systemSettingsItem);
    // Storage is checked first; once granted, the same item reaches the write-settings dialog,
    // left unanswered here.
    assertArrayEquals(new String[] {STORAGE}, requested(2));

    grant(STORAGE);
    AppHost.chooseOption(activity, R.id.systemSettingsItem);
    assertDialogSays(R.string.writeSettingsMessage, false);
  }

  private void pickContact(int resultCode) {
    // The picker must be the last activity started for a result; the returned data names contact
    // 7, the only row the fake contacts provider serves.
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, picker.getAction());
    shadowOf(activity).receiveResult(picker, resultCode,
            new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
  }

  @Test
  public void contactRingtoneItemSetsThePickedContactsRingtone() {
    // Going back from the first sound gives "Forest Birds", the title asserted below.
    activity.previousSound(null);
    AppHost.chooseOption(activity, R.id.contactRingtoneItem);
    String[] contactPermissions = requested(44);
    assertEquals(3, contactPermissions.length);

    grant(contactPermissions);
    // 0 is PERMISSION_GRANTED for each of the three requested permissions.
    activity.onRequestPermissionsResult(44, contactPermissions, new int[] {0, 0, 0});
    pickContact(Activity.RESULT_OK);

    // The contact's custom ringtone must be the new media row's uri, and "Ann" in the toast comes
    // from the fake provider's row.
    ContentValues contact = ContactsProvider.updates.get(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));
    assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1).toString(),
            contact.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
    assertEquals("Forest Birds", contact.getAsString(MediaStore.MediaColumns.TITLE));
    assertEquals("Ann: " + activity.getString(R.string.contactRingtoneSetMessage), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void contactPermissionDeniedOrPickerCancelledSetsNothing() {
    AppHost.chooseOption(activity, R.id.contactRingtoneItem);
    // -1 is PERMISSION_DENIED for each permission, which must end in the denial toast.
    activity.onRequestPermissionsResult(44, requested(44), new int[] {-1, -1, -1});
    assertEquals(activity.getString(R.string.contactPermissionDeniedMessage), ShadowToast.getTextOfLatestToast());

    grant(STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    // With all three permissions already granted, the item goes straight to the picker, and a
    // cancelled pick must write nothing.
    AppHost.chooseOption(activity, R.id.contactRingtoneItem);
    pickContact(Activity.RESULT_CANCELED);
    assertTrue(ContactsProvider.updates.isEmpty());
  }
}
