/*
 * Supplies the navigation drawer, sleep timer, rating prompt and remove-ads prompt shared by the
 * app's drawer screens, and leaves showPurchaseScreen to subclasses. onCreate wires the toolbar
 * and drawer, restores the saved timer length, and then runs the two prompt checks. Picking a time
 * in timePickerDialog starts a SleepTimer. Its ticks write a countdown into the title, and its
 * finish fades the bound sound service to silence and closes the screen. onDestroy writes the
 * launch count, the rating threshold and the timer choice back to preferences for the next launch.
 */
package com.garvevik.audiosoundsprojects;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.helper.admob.aoa.AppActions;
import com.helper.admob.aoa.PremiumChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// This Activity provides functionality common to all activities that contain a navigation drawer.
public abstract class BaseDrawerActivity extends AbstractAdsActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Preference keys. wallpaperPositionKey also names the intent extra that SoundPlayerService
     * sends with its wallpaper broadcast.
     */
    public static String minuteKey = "TIMER_MINUTE";
    public static String hourKey = "TIMER_HOUR";
    public static String wallpaperPositionKey = "WALLPAPER_POSITION";
    public static String soundPositionKey = "SOUND_POSITION";
    public static String jsonDownloadedKey = "JSON_FILE_DOWNLOADED";
    public static String firstLaunchDateKey = "FIRST_LAUNCH_DATE";
    public static String lastSuggestionDateKey = "LAST_SUGGESTION_REMOVE_ADS_DATE";
    /**
     * These hold the launch count and the count at which the rating dialog appears. Both are read
     * in maybeShowRatingDialog and written in onDestroy.
     */
    protected static String launchNumberKey = "LAUNCH_NUMBER";
    protected static String controlLaunchNumberKey = "CONTROL_LAUNCH_NUMBER";
    /**
     * Must be assigned before timeSetListener fires, because onTimeSet retitles it.
     */
    protected TimePickerDialog timePickerDialog;
    /**
     * The chosen timer length, restored in onCreate with a default of 0 h 20 min and saved in
     * onDestroy. In this class second is only read, by updateTitle.
     */
    protected int hour;
    protected int minute;
    protected int second;
    protected SleepTimer sleepTimer;
    protected int launchThreshold;
    protected int launchNumber = 1;
    /**
     * The keys are used as store package names by onNavigationItemSelected.
     */
    protected HashMap<String, String> similarAppTitles = new HashMap<>();
    /**
     * Either flag alone makes isAdFree return true.
     */
    protected boolean purchased = false;
    protected boolean subscribed = false;
    protected String logTag = "ZDNPLX_MAIN";

    /**
     * Replaces any running countdown with one for the newly picked time, so picking twice never
     * leaves two timers running. Picking 0:00 only cancels the old timer.
     */
    protected TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener(){

        @Override
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            hour = selectedHour;
            minute = selectedMinute;
            timePickerDialog.setTitle(StringIds.timePickerTitle);

            long millis = toMillis(hour, minute);

            // Handle Timer ticker
            if (sleepTimer != null) {
                sleepTimer.cancel(); // to reset timer
            }

            if (millis != 0l) {
                // Ticks once per second, so onTick refreshes the title countdown every second.
                sleepTimer = new SleepTimer(millis, 1000);
                sleepTimer.start();
            }

            // Shows the picked time as hh:mm:ss until the next tick overwrites the title.
            updateTitle();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views built during
        // creation.
        setTheme(StyleResourceIds.appTheme);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        // The timer defaults to 20 minutes when nothing has been saved yet.
        minute = preferences.getInt(minuteKey, 20);
        hour = preferences.getInt(hourKey, 0);

        DrawerLayout drawer_view = findViewById(ViewIds.drawerLayout);
        ActionBarDrawerToggle drawer_toggle = new ActionBarDrawerToggle(
                this, drawer_view, toolbar, StringIds.drawerOpen, StringIds.drawerClose);
        // The toggle follows drawer slides so the toolbar icon tracks the drawer. syncState aligns
        // the icon with the drawer's current open or closed state.
        drawer_view.setDrawerListener(drawer_toggle);
        drawer_toggle.syncState();

        NavigationView drawerNavView = findViewById(ViewIds.navigationView);
        drawerNavView.setNavigationItemSelectedListener(this);
        // Must run before showRemoveAdsSuggestion, which compares the launchNumber and
        // launchThreshold loaded here so that both dialogs never open in the same launch.
        maybeShowRatingDialog();
        showRemoveAdsSuggestion();
        setupDrawerMenu();
        timingLogger.addSplit("AbstractActivity");
    }

    private void setupDrawerMenu() {
        NavigationView drawerNavView = findViewById(ViewIds.navigationView);
        Menu menu = drawerNavView.getMenu();

        // A user who is already ad-free gets no remove-ads entry.
        if (isAdFree()) {
            menu.findItem(ViewIds.removeAdsItem).setVisible(false);
        }

        // The feedback and rating entries stay visible only when the app title equals
        // AppActions.supportedTitle.
        if (!getString(StringIds.appTitle).equals(AppActions.supportedTitle)) {
            menu.findItem(ViewIds.feedbackItem).setVisible(false);
            menu.findItem(ViewIds.rateItem).setVisible(false);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Each known item opens a store page, the purchase screen, sharing or feedback. Unknown
        // ids do nothing, and the drawer closes in every case.
        int itemId = menuItem.getItemId();
        List<String> similarAppPackages = new ArrayList<>(similarAppTitles.keySet());
        Log.d(logTag, "onNavigationItemSelected = " + similarAppTitles.keySet());

        if (itemId == ViewIds.similarAppItem1) {
            // The first four packages are used only when at least four are known; otherwise
            // packages from string resources are used. The order comes from the HashMap keys, which
            // is not guaranteed to be stable.
            AppActions.openStoreItem(this, getString(StringIds.appTitle),
                    similarAppPackages.size() >= 4 ? similarAppPackages.get(0) : getString(StringIds.similarAppPackage1));
        } else if (itemId == ViewIds.similarAppItem2) {
            AppActions.openStoreItem(this, getString(StringIds.appTitle),
                    similarAppPackages.size() >= 4 ? similarAppPackages.get(1) : getString(StringIds.similarAppPackage2));
        } else if (itemId == ViewIds.similarAppItem3) {
            AppActions.openStoreItem(this, getString(StringIds.appTitle),
                    similarAppPackages.size() >= 4 ? similarAppPackages.get(2) : getString(StringIds.similarAppPackage3));
        } else if (itemId == ViewIds.similarAppItem4) {
            AppActions.openStoreItem(this, getString(StringIds.appTitle),
                    similarAppPackages.size() >= 4 ? similarAppPackages.get(3) : getString(StringIds.similarAppPackage4));
        } else if (itemId == ViewIds.removeAdsItem) {
            showPurchaseScreen();
        } else if (itemId == ViewIds.rateItem) {
            AppActions.rateApp(this, getPackageName());
        } else  if (itemId == ViewIds.shareItem) {
            AppActions.shareApp(this, getString(StringIds.appTitle), getPackageName());
        } else if (itemId == ViewIds.feedbackItem) {
            AppActions.sendFeedback(this, getString(StringIds.feedbackEmail));
        }
        DrawerLayout drawer_view = findViewById(ViewIds.drawerLayout);
        drawer_view.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and selected.
        return true;
    }

    @Override
    public boolean isAdFree() {
        return (purchased || subscribed || PremiumChecker.isPremium(getString(StringIds.purchaseKey)));
    }

    public abstract void showPurchaseScreen();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sleepTimer != null) {
            // Cancelling stops onTick and onFinish from running against a destroyed screen.
            sleepTimer.cancel();
        }
        launchNumber++;
        preferences.edit()
                .putInt(launchNumberKey, launchNumber)
                .putInt(controlLaunchNumberKey, launchThreshold)
                .putInt(minuteKey, minute)
                .putInt(hourKey, hour)
                .apply();
    }

    /**
     * Stores a premium flag, where a missing stored value counts as false. When the new value
     * differs from the stored one, the rating check runs again, reloading launchNumber and
     * launchThreshold from preferences first.
     */
    protected void savePremiumStatus(String key, Boolean value) {
        Log.d(logTag, "savePremiumStatus");
        if (value != preferences.getBoolean(key, false)) {
            maybeShowRatingDialog();
        }
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Shows the rating prompt only on the launch where the count equals the threshold. With
     * defaults, launches 1 to 4 pass and the fifth shows the prompt. No or cancel move the
     * threshold to 35. Yes leaves it at 5, and since the count then moves past 5, the prompt never
     * matches again.
     */
    public void maybeShowRatingDialog() {
        launchNumber = preferences.getInt(launchNumberKey, 1);
        launchThreshold = preferences.getInt(controlLaunchNumberKey, 5);
        Log.d(logTag, "launchNumber = " + launchNumber);

        if (launchNumber == launchThreshold) {
            new AlertDialog.Builder(this, StyleResourceIds.alertDialogStyleId)
                    .setTitle(StringIds.launchDialogTitle)
                    .setMessage(StringIds.launchDialogMessage)
                    .setNegativeButton(android.R.string.no, (dialog, id) -> {
                        onRemindLaterClicked(dialog, id);
                    })
                    .setPositiveButton(android.R.string.yes, (dialog, id) -> onRateClicked(dialog, id))
                    .setOnCancelListener(dialog -> {
                        onRatingCancelled(dialog);
                    })
                    .create()
                    .show();

        }
    }

    /**
     * Dismissing without a choice postpones the prompt by 30 launches, the same as No.
     */
    private void onRatingCancelled(DialogInterface dialog) {
        launchThreshold = launchThreshold + 30;
    }

    /**
     * An ad-free user is routed to showDialog with id 0. Anyone else gets a confirmation whose Yes
     * opens the purchase screen.
     */
    public void onRemoveAdsClicked() {
        if (isAdFree()) { // if already purchased
            showDialog(0);
        } else {
            new AlertDialog.Builder(this, StyleResourceIds.alertDialogStyleId)
                    .setTitle(StringIds.removeAdsTitle)
                    .setMessage(StringIds.removeAdsMessage)
                    .setPositiveButton(android.R.string.yes, ((dialog, id) -> onPurchaseClicked(dialog, id)))
                    .create()
                    .show();
        }
    }

    /**
     * Records the first launch time once. Then, for users who are not ad-free, offers ad removal
     * when more whole days than removeAdsSuggestionDays have passed since the last offer, or since
     * the first launch if there has been no offer yet.
     */
    public void showRemoveAdsSuggestion() {
        Log.d(logTag, "showSuggestionToRemoveAdsDialog isRemoveAds" + isAdFree());
        // A value of -1 means the first launch time has never been stored.
        if (preferences.getLong(firstLaunchDateKey, -1) == -1) {
            preferences.edit().putLong(firstLaunchDateKey, Calendar.getInstance().getTimeInMillis()).apply();
        }

        if (!isAdFree()) {
            long currentDate = Calendar.getInstance().getTimeInMillis();
            long firstLaunchDate =  preferences.getLong(firstLaunchDateKey, currentDate);
            long lastSuggestionDate = preferences.getLong(lastSuggestionDateKey, -1);
            long daysAfterLastSuggestion;
            if (lastSuggestionDate != -1) {
                Log.d(logTag, "showSuggestionToRemoveAdsDialog lastSuggestionDate" + lastSuggestionDate);
                // Integer division floors the result: 3.9 days counts as 3. So with a setting of
                // 3, the offer waits until day 4.
                daysAfterLastSuggestion = (currentDate - lastSuggestionDate)/1000/60/60/24;

            } else {
                Log.d(logTag, "showSuggestionToRemoveAdsDialog firstLaunchDate" + firstLaunchDate);
                daysAfterLastSuggestion = (currentDate - firstLaunchDate)/1000/60/60/24;
            }

            // Skipped on the launch where the rating dialog appears, so the two dialogs never
            // stack.
            if (daysAfterLastSuggestion > getResources().getInteger(IdResourceIds.removeAdsSuggestionDays) && launchNumber != launchThreshold) {
                Log.d(logTag, "showSuggestionToRemoveAdsDialog" );
                Toast.makeText( this, "Would you like to remove ads for additional money?", Toast.LENGTH_SHORT).show();
                // Storing the current time restarts the waiting period whether or not the user
                // accepts.
                preferences.edit().putLong(lastSuggestionDateKey, currentDate).apply();
                new AlertDialog.Builder(this, StyleResourceIds.alertDialogStyleId)
                        .setTitle(StringIds.suggestionTitle)
                        .setMessage(StringIds.suggestionMessage)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                showPurchaseScreen();
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    private void onRateClicked(DialogInterface dialog, int id) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store link is the marketUrlPrefix string with this package name appended.
        intent.setData(Uri.parse(getString(StringIds.marketUrlPrefix) + getPackageName()));
        startActivity(intent);
    }

    /**
     * Postpones the prompt by 30 launches. The new threshold is persisted only in onDestroy.
     */
    private void onRemindLaterClicked(DialogInterface dialog, int id) {
        launchThreshold = launchThreshold + 30;
    }

    /**
     * Counts down the chosen time, and on finish fades the sound out instead of cutting it off.
     */
    public class SleepTimer extends CountDownTimer {

        SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            //            Fade audio out to 0
            final Timer fadeOutTimer = new Timer(true);
            final TimerTask fadeOutTask = new TimerTask() {
                @Override
                public void run() {
                    if (serviceBound) {
                        soundService.adjustVolume(-5);
                        if (soundService.volume == soundService.minVolume) {
                            soundService.stopPlayback();
                            fadeOutTimer.cancel();
                            fadeOutTimer.purge();
                            finish();
                        }
                    } else {
                        fadeOutTimer.cancel();
                        fadeOutTimer.purge();
                        finish();
                    }
                }
            };

            final int delay = 200; // ms
            final int interval = 200; // ms
            fadeOutTimer.schedule(fadeOutTask, delay, interval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // The title shows the remaining time, as formatted by formatTime.
            setTitle("Timer:  " + formatTime(millisUntilFinished));
        }
    }

    /**
     * Truncates to whole seconds and splits them into fields. For example, 3,725,000 ms is 3725 s,
     * which gives 01:02:05. Hours are not capped at 24.
     */
    private String formatTime(long millis) {
        int time = (int)(millis / 1000);
        int seconds = time % 60;
        int minutes = (time / 60 ) % 60;
        int hours   = time / 3600;

        return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    /**
     * Pads values 0 to 9 with a leading zero, so 5 becomes "05" and 12 stays "12".
     */
    private static String twoDigits(int num) {
        return (num >= 10) ? String.valueOf(num) : "0" + String.valueOf(num);
    }

    /**
     * For example, 1 h 30 min gives (60 + 30) * 60000 = 5,400,000 ms. The arithmetic is int, and
     * the picker's largest time, 23:59, gives 86,340,000, which fits.
     */
    private long toMillis(int hour, int minute) {
        return (hour * 60 + minute) * 60000;
    }

    private void updateTitle() {
        setTitle(new StringBuilder().append(twoDigits(hour)).append(":").append(twoDigits(minute)).append(":").append(twoDigits(second)));
    }

    private void onPurchaseClicked(DialogInterface dialog, int id) {
        showPurchaseScreen();
    }

    /**
     * Feeds touches to a GestureDetector and maps flings to four swipe hooks. The hooks do nothing
     * in this class, so users of the class override the ones they need.
     */
    public class SwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public SwipeTouchListener() {
            gestureDetector = new GestureDetector(getApplicationContext(), new FlingListener());
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent e) {
            // Returns the detector's result. Because onDown returns true, the touch stream is
            // claimed, so later moves reach onFling.
            return gestureDetector.onTouchEvent(e);
        }

        void onSwipeUp() {
        }

        public void onSwipeLeft() {
        }

        public void onSwipeRight() {
        }

        void onSwipeDown() {
        }

        private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // A fling needs more than 100 px of travel and more than 100 px/s along the
                    // dominant axis. Positive diffY (downward on screen) calls onSwipeDown.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                            if (diffY > 0) {
                                SwipeTouchListener.this.onSwipeDown();
                            } else {
                                SwipeTouchListener.this.onSwipeUp();
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Returning false reports the fling as unconsumed, even when a hook ran.
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Must return true, otherwise the detector drops the rest of the gesture and
                // onFling never fires.
                return true;
            }
        }
    }
}
