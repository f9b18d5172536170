/*
 * Main player screen: it shows the current sound's title and wallpaper, handles play/pause, next,
 * previous, pick-from-list and shuffle, and forwards playback to a bound sound service inherited
 * from the base activity. The shared soundIndex ties these together: every navigation path updates
 * it and calls startSoundPlayback, and onResume re-reads it from the service. It listens for
 * wallpaper-update, headphone-unplug and download-complete broadcasts, and tracks audio focus. It
 * also fills the navigation drawer's similar-apps entries from a JSON file in the app's downloads
 * folder. That file is downloaded again when it is missing or too old. Everything registered in
 * onCreate is released in onDestroy, and the sound index is saved there.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MainActivity extends BasePlayerActivity implements AudioManager.OnAudioFocusChangeListener {
    private static String TAG = "ZDNPLX_MAIN";
    private ImageButton playPauseButton;
    /**
     * Passed as the second argument to every playTrack call and overwritten from the service's
     * isLooping() in onResume, so the service stays the source of truth after the activity
     * returns.
     */
    private boolean shuffleEnabled = true;
    private ConstraintLayout backgroundLayout;
    private AudioManager audioManager;
    /**
     * Counts sound changes made through startSoundPlayback. It paces interstitial ads and is never
     * reset while the activity lives.
     */
    private int soundChangeCount = 0;
    private String currentSoundTitle = "";
    private DownloadManager downloadManager = null;
    private BroadcastReceiver noisyReceiver;
    /**
     * Set only when a focus loss paused playback, so a later focus gain resumes only playback that
     * this class paused itself.
     */
    private boolean pausedByFocusLoss = false;

    private void downloadJsonFile(String url) {
        Log.d(TAG, "downloadJSONFile");
        Uri uri = Uri.parse(url);

        // Only downloads when external storage is mounted; otherwise nothing is queued and the
        // drawer keeps its default entries.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Environment.getExternalStorageDirectory().mkdirs();

            //DOWNLOADS folder
            File downloadFolder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (downloadFolder !=  null) {
                File file = new File(downloadFolder.getAbsolutePath(), "similarapps.json");
                // An older copy is removed first so the download lands under the exact name that
                // loadSimilarApps and the completion receiver look for.
                if (file.exists()) {
                    file.delete();
                }

                DownloadManager.Request request = new DownloadManager.Request(uri)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setDestinationInExternalFilesDir(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, "similarapps.json");
                // The download runs asynchronously; downloadCompleteReceiver stamps the time and
                // builds the menu once it finishes, and downloadManager must already be assigned,
                // which onCreate does before calling loadSimilarApps.
                downloadManager.enqueue(request);
            }
        }
    }

    /**
     * Returns true while the last download is no more than R.integer.similarAppsFreshDays whole days old.
     */
    private boolean isJsonFileRecent() {
        long todayMillis = Calendar.getInstance().getTimeInMillis();
        Log.d(TAG, "jsonFileIsNew today= " + todayMillis);
        // With no stored timestamp the default is now, so the delta is 0 days and the file counts
        // as recent.
        long jsonDownloadedTime = preferences.getLong(jsonDownloadedKey, todayMillis);
        long deltaMillis = todayMillis-jsonDownloadedTime;
        // Integer division drops partial days: 3 days 23 hours gives 3, so a limit of 3 still
        // accepts it.
        long deltaDays = deltaMillis/1000/60/60/24;
        Log.d(TAG, "jsonFileIsNew days= " + deltaDays);
        return (deltaDays <= getResources().getInteger(R.integer.similarAppsFreshDays));
    }

    private void startSoundPlayback() {
        Log.d(TAG, "openSound");

        //set title with sound name
        currentSoundTitle = getResources().getStringArray(R.array.soundTitles)[soundIndex];
        setTitle(currentSoundTitle);

        //change wallpaper
        backgroundLayout.setBackgroundResource(getResources().getIdentifier("d"+(soundIndex+1), "drawable", getPackageName()));

        //start playing new sound
        if (serviceBound) {
            // If a sound was playing, it is replaced by the new index; if not, stopPlayback still
            // runs so nothing of the old track keeps going, and the new sound waits for the play
            // button.
            if (soundService.isPlaying()) {
                soundService.stopPlayback();
                soundService.playTrack(soundIndex, shuffleEnabled);
            } else {
                soundService.stopPlayback();
            }
        }

        soundChangeCount++;
        // First sound change
        if (soundChangeCount == 1 ||
                // Next trigger every Nth change
                soundChangeCount % getResources().getInteger(R.integer.interstitialEveryNthChange) == 0) {
            Log.d("ZDNPLX_ADS", "displayInterstitial counter = " + soundChangeCount);
            displayInterstitial();
        }
    }

    private void setupNavigationMenu(File jsonFile) {
        Log.d(TAG, "setupNavigationView");

        NavigationView navigationView = findViewById(R.id.navigationView);
        Menu menu = navigationView.getMenu();

        // The rate item's title switches to rateTitle only after the third launch.
        if (launchNumber > 2) {
            menu.findItem(R.id.rateItem).setTitle(getString(R.string.rateTitle));
        }

        // nextInt(4) gives 0..3, so the icon is one of ic_similar1 to ic_similar4, shared by all
        // four entries.
        int randomNumber = new Random().nextInt(4) + 1;
        String resName = "ic_similar" + randomNumber;
        int resId = getResources().getIdentifier(resName, "drawable", getPackageName());

        SimilarAppsParser parser = new SimilarAppsParser();
        String jsonStr = parser.readFileAsString(jsonFile);
        HashMap<String, HashMap<String, String>> apps = parser.parseSimilarApps(jsonStr);
        // similarAppTitles is replaced on every call, even when fewer than four entries come back.
        similarAppTitles = parser.pickRandomAppTitles(apps, 4);
        List<String> keys = new ArrayList<>(similarAppTitles.keySet());
        // All four items are filled only when at least four titles came back; otherwise the menu
        // keeps its current titles and icons.
        if (similarAppTitles.size() >= 4) {
            menu.findItem(R.id.similarAppItem1).setTitle(similarAppTitles.get(keys.get(0)));
            menu.findItem(R.id.similarAppItem1).setIcon(resId);
            menu.findItem(R.id.similarAppItem2).setTitle(similarAppTitles.get(keys.get(1)));
            menu.findItem(R.id.similarAppItem2).setIcon(resId);
            menu.findItem(R.id.similarAppItem3).setTitle(similarAppTitles.get(keys.get(2)));
            menu.findItem(R.id.similarAppItem3).setIcon(resId);
            menu.findItem(R.id.similarAppItem4).setTitle(similarAppTitles.get(keys.get(3)));
            menu.findItem(R.id.similarAppItem4).setIcon(resId);
        }
    }

    private void loadSimilarApps() {
        //DOWNLOADS folder
        File downloadFolder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadFolder !=  null) {
            File file = new File(downloadFolder.getAbsolutePath(), "similarapps.json");
            Log.d(TAG, "jsonFile = " + file.getAbsolutePath());

            // A cached file is reused only while it is recent; a missing or stale file triggers a
            // fresh download, and the menu is then built by the completion receiver.
            if (file.exists() && isJsonFileRecent()) {
                setupNavigationMenu(file);
            } else {
                String url = getString(R.string.jsonUrl);
                downloadJsonFile(url);
            }
        }
    }

    private View.OnClickListener contextMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openContextMenu(view);
        }
    };

    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress maps directly to the music stream's volume index because onCreate sets the
            // bar's max to the stream maximum; flag 0 shows no system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Keeps the screen in step when a wallpaper update broadcast names a new position.
     * Out-of-range positions are ignored.
     */
    private BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //check for our Action
            if (intent.getAction().equals("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT")){
                //get bundle
                Bundle b = intent.getExtras();
                if (b != null) {
                    Log.d("ZDNPLX_MEDIA", "wallpaperReceiver");
                    // getInt returns 0 when the key is missing, which selects the first sound.
                    int position = b.getInt(wallpaperPositionKey);
                    //change title
                    if(position >= 0 && position<getResources().getStringArray(R.array.soundTitles).length) {
                        // Only the index, wallpaper, title and button icon are updated here;
                        // playback is not started or stopped, and the icon mirrors whatever the
                        // service is doing.
                        soundIndex = position;
                        //with new wallpaper comes new sound
                        backgroundLayout.setBackgroundResource(getResources().getIdentifier("d" + (soundIndex + 1), "drawable", getPackageName()));
                        setTitle(getResources().getStringArray(R.array.soundTitles)[soundIndex]);

                        //check if bound to service
                        if (serviceBound) {
                            //check if running and set corresponding button icon
                            if (soundService.isPlaying()) {
                                Log.d("ZDNPLX_MEDIA", "wallpaperReceiver media_pause");
                                playPauseButton.setBackgroundResource(R.drawable.pauseIcon);
                            } else {
                                Log.d("ZDNPLX_MEDIA", "wallpaperReceiver media_play");
                                playPauseButton.setBackgroundResource(R.drawable.playIcon);
                            }
                        }
                    }
                }
            }
        }
    };
    private DialogInterface.OnClickListener sleepTimerDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The negative button cancels a running sleep timer and restores the plain sound
            // title; with no timer it does nothing.
            if(sleepTimer != null) {
                sleepTimer.cancel();
                setTitle(getResources().getStringArray(R.array.soundTitles)[soundIndex]);
            }
        }
    };
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Download Manager onComplete, time = " + Calendar.getInstance().getTimeInMillis());
            //DOWNLOADS folder
            File downloadFolder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (downloadFolder !=  null) {
                // The download time is stored here, on completion, so isJsonFileRecent measures
                // the age of a finished download, not of a request.
                preferences.edit().putLong(jsonDownloadedKey, Calendar.getInstance().getTimeInMillis()).apply();
                File file = new File(downloadFolder.getAbsolutePath(), "similarapps.json");
                if (file.exists()) {
                    setupNavigationMenu(file);
                }
            }
        }
    };

    public class NoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter also delivers phone-state changes, but only the becoming-noisy action is
            // handled, for example when headphones are unplugged; other actions have no effect.
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (soundService != null) {
                    playPauseButton.setBackgroundResource(R.drawable.playIcon);
                    soundService.pausePlayback();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //get Sound position from preferences
        soundIndex = preferences.getInt(soundPositionKey, 0);

        //setup play/stop button
        playPauseButton = findViewById(R.id.playPauseButton);

        //set background layout drawable
        backgroundLayout = findViewById(R.id.backgroundLayout);
        // Wallpaper and title follow the index saved in onDestroy, defaulting to the first sound.
        backgroundLayout.setBackgroundResource(getResources().getIdentifier("d"+(soundIndex+1), "drawable", getPackageName()));
        //add swipe listener to main layout
        backgroundLayout.setOnTouchListener(new SwipeGestureListener(this));
        //context menu on touch at wallpaper (down)
        backgroundLayout.setOnClickListener(contextMenuClickListener);
        registerForContextMenu(backgroundLayout);

        //setup sound seekbar
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Focus is requested at startup; onAudioFocusChange reacts to later losses and gains, and
        // onDestroy abandons it.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        SeekBar volumeSeekBar = findViewById(R.id.volumeSeekBar);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The listener is attached after setProgress, so the initial sync does not write the
        // volume back to the stream.
        volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);

        //register wallpaper receiver
        IntentFilter filter = new IntentFilter("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT");
        // Priority only orders this receiver among others for ordered broadcasts of the same
        // action.
        filter.setPriority(5);
        this.registerReceiver(wallpaperReceiver, filter);

        //register noisy receiver
        IntentFilter noisyFilter = new IntentFilter();
        noisyFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        noisyFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        noisyReceiver = new NoisyReceiver();
        this.registerReceiver(noisyReceiver, noisyFilter);

        //check if bound to service
        if (serviceBound) {
            //check if running and set corresponding button icon
            if (soundService.isPlaying()) {
                playPauseButton.setBackgroundResource(R.drawable.pauseIcon);
            }
        }

        // Assigned before loadSimilarApps, because that call may enqueue a download through it,
        // and the completion receiver is registered first so a finished download is not missed.
        downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        loadSimilarApps();

        timingLogger.addSplit("MainActivity");
        timingLogger.dumpToLog();
    }

    @Override
    public void clearContentView() {
        // activity_main supplies every view this class finds by id, so this layout must be set
        // before those lookups.
        adsEnabled = true;
        //setup content view
        setContentView(R.layout.activity_main);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case 0:
                // set time picker as current dialog
                timePickerDialog = new SetTitleTimePickerDialog(this, timeSetListener, hour, minute, true);
                timePickerDialog.setTitle(R.string.sleepTimerTitle);
                timePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.positiveButton), timePickerDialog);
                timePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.negativeButton), sleepTimerDialogListener);
                timePickerDialog.setCanceledOnTouchOutside(true);
                return timePickerDialog;
        }
        return null;
    }

    protected void startAudio() {
        Log.d("ZDNPLX", "Main startAudio()");
        // Both methods require a bound, non-null soundService; playButton checks serviceBound
        // before calling them.
        playPauseButton.setBackgroundResource(R.drawable.pauseIcon);
        soundService.playTrack(soundIndex, shuffleEnabled);
    }

    protected void stopAudio() {
        Log.d("ZDNPLX", "Main stopAudio()");
        playPauseButton.setBackgroundResource(R.drawable.playIcon);
        soundService.pauseAndStop();
    }

    @Override
    protected void hideAdsIfNeeded() {
        super.hideAdsIfNeeded();
        //hide menu item if product already purchased
        NavigationView navigationView = findViewById(R.id.navigationView);
        Menu menu = navigationView.getMenu();
        // The remove-ads drawer item is hidden once the premium product is purchased.
        menu.findItem(R.id.removeAdsMenuItem).setVisible(!com.helper.admob.aoa.PurchaseHelper.isPurchased(getString(R.string.premiumProductId)));
    }

    public void nextSound(View view) {
        soundIndex++;
        // Wraps around: with 10 titles, index 9 becomes 10 and resets to 0.
        if (soundIndex >= getResources().getStringArray(R.array.soundTitles).length) {
            soundIndex = 0;
        }
        startSoundPlayback();
    }

    public void openButton(View v)
    {
        final String[] items = getResources().getStringArray(R.array.soundTitles);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // The current index is preselected; choosing an item dismisses the dialog and switches
        // sound through the same path as swiping.
        builder.setSingleChoiceItems(items, soundIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        soundIndex = which;
                        startSoundPlayback();
                    }
                });
        androidx.appcompat.app.AlertDialog d = builder.create();
        d.show();
    }

    public void playButton(View v)
    {
        if (serviceBound) {
            if (soundService.isPlaying()) {
                stopAudio();
            } else {
                startAudio();
            }
        }
    }
    public void previousSound(View view) {
        soundIndex--;
        // Wraps backwards: with 10 titles, index 0 becomes -1 and is set to 9.
        if (soundIndex < 0) {
            soundIndex = getResources().getStringArray(R.array.soundTitles).length - 1;
        }
        startSoundPlayback();
    }

    public void shuffleButton(View v)
    {
        if (shuffleEnabled) {
            shuffleEnabled = false;
            v.setBackgroundResource(R.drawable.shuffleOffIcon);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.shuffleOffMessage), Toast.LENGTH_LONG).show();
        } else {
            shuffleEnabled = true;
            v.setBackgroundResource(R.drawable.shuffleOnIcon);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.shuffleOnMessage), Toast.LENGTH_LONG).show();
        }
        //restart playback with the new shuffle setting
        if (serviceBound && soundService.isPlaying()) {
            soundService.playTrack(soundIndex, shuffleEnabled);
        }
    }

    /**
     * Pauses playback when audio focus is lost and resumes it when focus
     * returns, if the pause was caused by the focus loss.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Loss codes are zero or negative (permanent, transient and duck losses), and gains are
        // positive.
        if(focusChange <= 0) {
            if (soundService != null && soundService.isPlaying()) {
                if (!pausedByFocusLoss) {
                    Log.d(TAG, "onAudioFocusChange LOSS -> PAUSE");
                    pausedByFocusLoss = true;
                    // A simulated tap sends the pause through the button's own click handling, so
                    // icon and service stay in step as with a user tap.
                    playPauseButton.performClick();
                }
            }
        } else {
            if (soundService != null && !soundService.isPlaying()) {
                if (pausedByFocusLoss) {
                    Log.d(TAG, "onAudioFocusChange GAIN -> PLAY");
                    pausedByFocusLoss = false;
                    playPauseButton.performClick();
                }
            }
            // A gain ends the focus-loss pause also when the user resumed before it.
            pausedByFocusLoss = false;
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //save new soundIndex
        preferences.edit().putInt(soundPositionKey, soundIndex).apply();

        //destroy background layout + its children
        if (backgroundLayout.getBackground() != null) {
            // Detaching the callback stops the drawable from holding a reference to the view being
            // torn down.
            backgroundLayout.getBackground().setCallback(null);
        }
        backgroundLayout.removeAllViews();
        Log.d("ZDNPLX_MEDIA", "destroy Service isBound=" + serviceBound);
        // Leaving this screen stops playback and the foreground service, then unbinds, also when
        // the connection bound in onCreate never arrived.
        if (serviceBound) {
            soundService.stopForeground(true);
            soundService.stopPlayback();
            serviceBound = false;
        }
        // unbindService is called whether or not the connection was established.
        unbindService(serviceConnection);

        // Releases the focus requested in onCreate; after this no focus callbacks pause or resume
        // playback.
        audioManager.abandonAudioFocus(this);

        //unregister wallpaper receiver
        unregisterReceiver(wallpaperReceiver);
        //unregister noisy receiver
        unregisterReceiver(noisyReceiver);

        unregisterReceiver(downloadCompleteReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int itemId = item.getItemId();

        if (itemId == R.id.removeAdsItem) {
            onRemoveAdsClicked();
            return true;
        }

        if (itemId == R.id.alarmItem) {
            // Alarm and ringtone items pass the current sound with the matching RingtoneManager
            // type and public storage directory; returning true marks the item as handled.
            setRingtone(soundIndex, RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS);
            return true;
        }

        if (itemId == R.id.ringtoneItem) {
            setRingtone(soundIndex, RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES);
            return true;
        }

        if (itemId == R.id.systemSettingsItem) {
            // The write-settings check runs only once the storage permission is held.
            if (checkWriteStoragePermission()) {
                checkWriteSettingsPermission();
            }
            return true;
        }

        if (itemId == R.id.purchaseItem) {
            showPurchaseScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d("ZDNPLX", "onResume");

        // Without a bound service the screen keeps the index and state it already has.
        if(serviceBound) {
            if (soundService.isPlaying()) {
                playPauseButton.setBackgroundResource(R.drawable.pauseIcon);
            } else {
                playPauseButton.setBackgroundResource(R.drawable.playIcon);
            }
            // The service may have moved on while the activity was hidden, so index and shuffle
            // flag are taken from it.
            soundIndex = soundService.getCurrentIndex();
            shuffleEnabled = soundService.isLooping();
            //set title with sound name
            if(soundIndex >= 0 && soundIndex<getResources().getStringArray(R.array.soundTitles).length) {
                currentSoundTitle = getResources().getStringArray(R.array.soundTitles)[soundIndex];
                setTitle(currentSoundTitle);

                //change wallpaper
                backgroundLayout.setBackgroundResource(getResources().getIdentifier("d" + (soundIndex + 1), "drawable", getPackageName()));
            }
        }
    }
}
