/*
 * Base activity that copies a bundled raw sound to public external storage, registers the copy in
 * the media database, and sets it as the default ringtone, alarm or notification sound, or as one
 * contact's ringtone. setRingtone records the request in the position, setType and directoryType
 * fields. It runs setSoundAs only when both storage and system-settings writes are allowed.
 * Otherwise the request is replayed from onRequestPermissionsResult (request code 2), or from
 * onResume after the settings screen, guarded by awaitingWriteSettings. The contact path runs
 * requestContactPermissions, then pickContact, then onActivityResult, which uses currentPosition
 * instead.
 */
package com.garvevik.audiosoundsprojects;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

abstract public class SoundSetterActivity extends BaseDrawerActivity {

  /**
   * The copied file is named title + separator + extension, so a title "Title" becomes
   * "Title.mp3". mimeType is written into each media row.
   */
  static public String separator = ".";
  static public String extension = "mp3";
  static public String mimeType = "audio/mp3";

  // Requests every contact-related permission still missing (request code 44)
  protected boolean requestContactPermissions() {
    int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int readContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
    int writeContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
    List<String> missingPermissions = new ArrayList<>();
    if (writeStorage != PackageManager.PERMISSION_GRANTED) {
      missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (readContacts != PackageManager.PERMISSION_GRANTED) {
      missingPermissions.add(Manifest.permission.READ_CONTACTS);
    }
    if (writeContacts != PackageManager.PERMISSION_GRANTED) {
      missingPermissions.add(Manifest.permission.WRITE_CONTACTS);
    }
    // A false return means the request was sent. The flow continues in onRequestPermissionsResult
    // case 44, which opens the picker when the first listed permission is granted.
    if (!missingPermissions.isEmpty()) {
      ActivityCompat.requestPermissions(this,
        missingPermissions.toArray(new String[missingPermissions.size()]), 44);
      return false;
    }
    Log.d(logTag, "has_WRITE_CONTACTS Permission is granted");
    return true;
  }

  // Opens the contact picker; the result arrives with request code 18729
  protected void pickContact() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("vnd.android.cursor.dir/contact");
    startActivityForResult(intent, 18729);
  }

  /**
   * Set to true when the user accepts the write-settings dialog. onResume reads it once and clears
   * it.
   */
  protected boolean awaitingWriteSettings = false;

  /**
   * The arguments are stored before any check so the deferred paths can replay the same request.
   * Because of the && order, the write-settings dialog only appears once storage is already
   * granted.
   */
  public void setRingtone(int position, int setType, final String directoryType) {
    this.position = position;
    this.setType = setType;
    this.directoryType = directoryType;

    if (checkWriteStoragePermission() && checkWriteSettingsPermission()) {
      setSoundAs(position, setType, directoryType);
    }
  }

  /**
   * Returns false after showing the explanation or sending the request. Either way the answer
   * arrives in onRequestPermissionsResult with request code 2.
   */
  protected boolean checkWriteStoragePermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
      != PackageManager.PERMISSION_GRANTED) {
      Log.d("ZDNPLX_MAIN","Permission is not granted");
      // Should we show an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Show an explanation to the user; the dialog requests the permission again.
        Log.d("ZDNPLX_MAIN","Permission is not granted. Show an explanation here.");
        showPermissionExplanation(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      } else {
        // No explanation needed
        ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        Log.d("ZDNPLX_MAIN","Permission is not granted. Show requestPermissions dialog here.");
      }
      return false;
    }
    Log.d("ZDNPLX_MAIN","Permission is granted");
    return true;
  }

  /**
   * Below Android M this always returns true. From M on, a missing settings-write right shows the
   * explanation dialog and returns false.
   */
  protected boolean checkWriteSettingsPermission() {
    boolean retVal = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.System.canWrite(this)) {
        Log.d("ZDNPLX_MAIN","request canWrite");
        showWriteSettingsExplanation(this, Manifest.permission.WRITE_SETTINGS);
        retVal = false;
      }
    }
    return retVal;
  }


  /**
   * Returns the MediaStore row URI, or null if the insert or the write fails; callers must handle
   * null.
   */
  private Uri insertIntoMediaDatabase(File file, ContentValues contentValues) {
    Uri soundUri = null;
    // From Q on, the row is inserted first and the file bytes are then copied into it through the
    // resolver. Any failure while opening or writing yields null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      soundUri = getContentResolver().insert(MediaStore.Audio.Media.
        EXTERNAL_CONTENT_URI, contentValues);

      try (OutputStream outputStream = getContentResolver().openOutputStream(soundUri)) {
        // The whole file is read into memory at once, with its length cast to int.
        int fileSize = (int) file.length();
        byte[] bytes = new byte[fileSize];
        try {
          BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
          buf.read(bytes, 0, bytes.length);
          buf.close();
          outputStream.write(bytes);
          outputStream.close();
          outputStream.flush();
        } catch (IOException e) {
          Log.d(logTag, e.getMessage());
          soundUri = null;
        }
      } catch (Exception e) {
        Log.d(logTag, e.getMessage());
        soundUri = null;
      }
    } else {
      // Before Q, the row points at the file path. Any existing row for that same path is deleted
      // first, so setting the same sound again does not add a second row.
      contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
      Uri newUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
      getContentResolver().delete(newUri, "_data=\"" + file.getAbsolutePath() + "\"", null);
      soundUri =  getContentResolver().insert(newUri, contentValues);
    }
    Log.d(logTag, "insertIntoMediaDatabase: soundUri result = " + soundUri);
    return soundUri;
  }

  /**
   * The three flags mark the media row's kind, and type is the RingtoneManager type whose default
   * is replaced. The toast checks isAlarm first, then isRingtone, and otherwise reports a
   * notification sound.
   */
  private void setAlarmOrRingtone(String fileName, File file, boolean isRingtone,
                                  boolean isAlarm, boolean isNotification, int type) {
    ContentValues contentValues = new ContentValues();

    Log.d("ZDNPLX_MAIN", "setAlarmOrRingtone fileName=" + fileName + " type=" + type);
    String toastMessage;
    contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
    contentValues.put(MediaStore.MediaColumns.SIZE, file.length());
    contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
    contentValues.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
    contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
    Uri soundUri = insertIntoMediaDatabase(file, contentValues);
    // Without a MediaStore row nothing is set and no success is told.
    if (soundUri == null) {
      return;
    }

    // This writes a system setting, which is why setRingtone checks checkWriteSettingsPermission
    // before getting here.
    RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);
    if (isAlarm) {
      toastMessage = "\"" + fileName + "\"" + getResources().getString(StringResourceIds.alarmSetMessage);
      Toast.makeText(getApplicationContext(), toastMessage,
        Toast.LENGTH_LONG).show();
    } else
    {
      if (isRingtone) {
        toastMessage = "\"" + fileName + "\"" + getResources().getString(StringResourceIds.ringtoneSetMessage);
        Toast.makeText(getApplicationContext(), toastMessage,
          Toast.LENGTH_LONG).show();
      } else {
        toastMessage = "\"" + fileName + "\"" + getResources().getString(StringResourceIds.notificationSetMessage);
        Toast.makeText(getApplicationContext(), toastMessage,
          Toast.LENGTH_LONG).show();
      }
    }
  }


  /**
   * Tapping yes requests the permission again with code 2. Cancelling the dialog sends no request,
   * so the stored sound is not set.
   */
  private void showPermissionExplanation(@NonNull final Context context,
                                         @NonNull final String permission) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleResourceIds.alertDialogStyleId);
    builder.setCancelable(true);
    builder.setTitle(getString(StringResourceIds.permissionDialogTitle));
    builder.setMessage(getString(StringResourceIds.storagePermissionMessage));
    builder.setPositiveButton(android.R.string.yes,
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 2);
        }
      });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * The flag is set before the settings screen opens, so onResume, on returning, knows to recheck
   * and replay the stored request.
   */
  private void showWriteSettingsExplanation(@NonNull final Context context,
                                            @NonNull final String permission) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleResourceIds.alertDialogStyleId);
    builder.setCancelable(true);
    builder.setTitle(getString(StringResourceIds.permissionDialogTitle));
    builder.setMessage(getString(StringResourceIds.writeSettingsMessage));
    builder.setPositiveButton(android.R.string.yes,
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          awaitingWriteSettings = true;
          // The package URI opens the settings page for this app only.
          Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            .setData(Uri.parse("package:" + getPackageName()));
          startActivity(intent);
        }
      });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Returns the target File, or null if copying failed.
   */
  private File copyRawResourceToStorage(String fileName, int fileResourceId, String directoryType) {
    // Synchronously copy a raw resource to a public external directory
    File saveDirectory = Environment.getExternalStoragePublicDirectory(directoryType);
    // An existing file with the same name in the target directory is overwritten.
    File outFile = new File(saveDirectory, fileName);
    // The raw resource is read through an android.resource URI made from the package name and the
    // resource id.
    Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + fileResourceId);
    ContentResolver resolver = getContentResolver();
    AssetFileDescriptor assetFileDescriptor = null;
    try {
      assetFileDescriptor = resolver.openAssetFileDescriptor(uri, "r");
    } catch (FileNotFoundException f) {
    }
    try {
      saveDirectory.mkdirs(); // Make sure the target directory exists.
      // Copy the raw resource to the target directory
      byte[] buffer = new byte[1024];
      int count;
      try (FileInputStream fis = assetFileDescriptor.createInputStream();
           OutputStream os = new FileOutputStream(outFile)) {
        while ((count = fis.read(buffer)) != -1) {
          os.write(buffer, 0, count);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      // On an IOException the error message is shown in a toast and null is returned, which
      // setSoundAs checks.
      Toast.makeText(getApplicationContext(), e.getMessage(),
        Toast.LENGTH_SHORT).show();
      outFile = null;
    }

    return outFile;
  }

  private void setSoundAs(int position, int setType, final String directoryType) {
    File outFile;
    Log.d("ZDNPLX_MAIN", "setAs position=" + position + " type=" + setType);
    // The system settings item only walks the permissions and asks for no sound.
    if (directoryType == null) {
      return;
    }
    // Sounds are raw resources named "s" plus the 1-based position, so position 0 uses "s1". The
    // title comes from the titles array at the same position, so position must be within that
    // array.
    int resId = this.getResources().getIdentifier("s" + (position + 1), "raw", this.getPackageName());
    String soundTitle = getResources().getStringArray(ArrayResourceIds.soundTitlesArrayId)[position];

    boolean externalStorageAvailable = false;
    String state = Environment.getExternalStorageState();

    // Only a fully mounted state counts. A read-only mount shows the storage-unavailable toast
    // instead.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      // We can read and write the media
      externalStorageAvailable = true;
    }

    if (externalStorageAvailable) {
      outFile = copyRawResourceToStorage(soundTitle + separator + extension, resId, directoryType);
      // A failed copy has been told in a toast; nothing is set from it.
      if (outFile == null) {
        return;
      }

      switch (setType) {// 1 ring 2 notification
        case RingtoneManager.TYPE_RINGTONE:
          setAlarmOrRingtone(soundTitle, outFile, true, false, false, setType);
          break;

        case RingtoneManager.TYPE_ALARM:
          setAlarmOrRingtone(soundTitle, outFile, false, true, false, setType);
          break;

        case RingtoneManager.TYPE_NOTIFICATION:
          setAlarmOrRingtone(soundTitle, outFile, false, false, true, setType);
          break;

        // Any other type leaves the copied file in place but sets nothing and shows no toast.
        default:
          break;
      }
    } else {
      Toast.makeText(getApplicationContext(), getResources().getString(StringResourceIds.storageUnavailableMessage),
        Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The sound index used by the contact path in onActivityResult. It is separate from position and
   * starts at 0, the first sound.
   */
  protected int currentPosition = 0;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful pick from pickContact is handled; a cancelled pick does nothing. Any
    // exception inside is shown as a toast.
    if (requestCode == 18729 && resultCode == RESULT_OK)
      try {
        int resId = this.getResources().getIdentifier("s" + (currentPosition + 1), "raw",
          this.getPackageName());
        String soundTitle = getResources().getStringArray(ArrayResourceIds.soundTitlesArrayId)[currentPosition];
        Log.d(logTag,"onActivityResult position=" + currentPosition
          + " currentSoundTitle='" + soundTitle + "'");

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
          // Contact sounds always go to the public ringtones directory, whatever directoryType
          // holds.
          File outFile = copyRawResourceToStorage(soundTitle + separator + extension, resId, Environment.DIRECTORY_RINGTONES);
          Log.d(logTag, "onActivityResult State: " + state + " currentSoundTitle: " 
            + soundTitle + " currentResId: " + resId);

          if (outFile != null && outFile.exists()) {
            Log.d(logTag, "onActivityResult file: " + outFile);
            Uri newUri = MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath());
            // The old media row for this path is deleted for every Android version, because the Q
            // branch of insertIntoMediaDatabase does not delete by path itself.
            getContentResolver().delete(newUri, MediaStore.MediaColumns.DATA + "=\"" + outFile.getAbsolutePath() + "\"", null);
            Uri uri = data.getData();
            String[] projection = new String[]{ContactsContract.Contacts._ID,
              ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};

            // Only the first row of the picked contact is read, and only its _ID and DISPLAY_NAME
            // are used.
            Cursor c = getContentResolver().query(uri, projection, null, null,
              null);
            c.moveToFirst();

            int column = c.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
            String id = c.getString(column);

            column = c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
            String contactDisplayName = c.getString(column);
            Log.d(logTag, "onActivityResult contactDisplayName : " + contactDisplayName);

            // The contact to update is addressed by appending its _ID to the contacts URI.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);

            ContentValues valuesContacts = new ContentValues();
            valuesContacts.put(MediaStore.MediaColumns.TITLE, soundTitle);
            valuesContacts.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
            valuesContacts.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            valuesContacts.put(MediaStore.MediaColumns.SIZE, outFile.length());
            valuesContacts.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            valuesContacts.put(MediaStore.Audio.Media.IS_ALARM, false);
            valuesContacts.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            Uri soundUri = insertIntoMediaDatabase(outFile, valuesContacts);
            if (soundUri != null) {
              String ringtoneUri = soundUri.toString();
              // The same ContentValues, now holding the media columns plus CUSTOM_RINGTONE, is
              // passed to the contact update. When the insert returned null, the contact is left
              // unchanged and no toast is shown.
              valuesContacts.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri);

              Log.d(logTag, ContactsContract.Contacts.CONTENT_URI + " - " + ringtoneUri);
              getContentResolver().update(contactUri, valuesContacts, null, null);

              Toast.makeText(this, contactDisplayName + ": " + this.getString(StringResourceIds.contactRingtoneSetMessage),
                Toast.LENGTH_LONG).show();
            }
            c.close();
          } else {
            Toast.makeText(this, this.getString(StringResourceIds.fileMissingMessage),
              Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, this.getString(StringResourceIds.contactStorageUnavailableMessage),
            Toast.LENGTH_LONG).show();
        }
      } catch (Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
      }
  }

  /**
   * These three fields hold the last request given to setRingtone, so the permission callback and
   * onResume can replay it.
   */
  protected int position;
  protected int setType;
  protected String directoryType;

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Code 2 follows a storage request and code 44 follows the contact permissions request. Only
    // the first grant result is checked in each case.
    switch (requestCode) {
      case 2:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          Log.d("ZDNPLX_MAIN", "onRequestPermissionsResult PERMISSION GRANTED WRITE_EXTERNAL_STORAGE");
          // After storage is granted, the write-settings check runs next. The sound is set now
          // when writing settings is already allowed, else in onResume after the settings screen.
          if (checkWriteSettingsPermission()) {
            setSoundAs(position, setType, directoryType);
          }

        } else {
          Toast.makeText(this, "WRITE_EXTERNAL_STORAGE Denied", Toast.LENGTH_SHORT).show();
          Log.d("ZDNPLX_MAIN", "onRequestPermissionsResult PERMISSION DENIED WRITE_EXTERNAL_STORAGE");
        }
        break;
      case 44:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          Log.d(logTag, "onRequestPermissionsResult PERMISSION GRANTED RC_MULTIPLE_PERMISSIONS");
          // With permission granted, the picker opens, and its result is handled by
          // onActivityResult.
          pickContact();
        } else {
          Toast.makeText(this, this.getString(StringResourceIds.contactPermissionDeniedMessage), Toast.LENGTH_SHORT).show();
          Log.d(logTag, "onRequestPermissionsResult PERMISSION DENIED RC_MULTIPLE_PERMISSIONS");
        }
        break;
      default:
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The flag is cleared whether or not the sound was set, so leaving settings without granting
    // does not replay the request on later resumes. Both permissions are checked again, since
    // either may have changed while the user was away.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
      awaitingWriteSettings) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        && Settings.System.canWrite(this)) {
        setSoundAs(position, setType, directoryType);
      }
      awaitingWriteSettings = false;
    }
  }

}
