/*
 * Robolectric tests of the player screen and SoundPlayerService. Each test gets a fresh launch
 * with the service bound through AppHost. The tests drive the buttons, swipes, list, volume bar,
 * audio focus, noisy broadcast, session commands and lifecycle, then check the service state
 * together with the screen's title, wallpaper and play icon. The sound list wraps between index 0
 * and 2.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private SoundPlayerService service;
  private View playPause;

  @Before
  public void launch() {
    controller = AppHost.launch();
    activity = controller.get();
    service = AppHost.service;
    playPause = activity.findViewById(R.id.playPauseButton);
  }

  private String title() {
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
  }

  private String soundTitle(int index) {
    return activity.getResources().getStringArray(R.array.soundTitles)[index];
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Sends down, move and up events 30 ms apart at y = 500, with the move halfway between the two
   * points. A start to the right of the end is a left swipe.
   */
  private void swipe(float fromX, float toX) {
    View wallpaper = activity.findViewById(R.id.backgroundLayout);
    long down = SystemClock.uptimeMillis();
    wallpaper.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 500, 0));
    wallpaper.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
    wallpaper.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, 500, 0));
  }

  /** Robolectric routes no media button or controller command to the session: do the host's part. */
  private SoundPlayerService.MediaSessionCallback session() {
    // An inner-class instance bound to this service, as the session would receive it.
    return service.new MediaSessionCallback();
  }

  @Test
  public void playButtonPlaysWithNotificationAndPausesOnSecondPress() {
    playPause.performClick();

    assertTrue(service.isPlaying());
    assertTrue(AppHost.shows(playPause, R.drawable.pauseIcon));
    Notification notification = shadowOf(service).getLastForegroundNotification();
    assertEquals(soundTitle(0), notification.extras.getString(Notification.EXTRA_TITLE));
    // While playing, the notification has four actions and the second one reads Pause.
    assertEquals(4, notification.actions.length);
    assertEquals("Pause", notification.actions[1].title);

    playPause.performClick();

    assertFalse(service.isPlaying());
    assertTrue(AppHost.shows(playPause, R.drawable.playIcon));
  }

  @Test
  public void nextAndPreviousButtonsWrapAndSwitchAPlayingSound() {
    playPause.performClick();

    // Going back from 0 wraps to the last index, 2. Because the sound was playing, the service
    // switches to that sound too.
    activity.previousSound(null);
    assertEquals(2, activity.soundIndex);
    assertEquals(soundTitle(2), title());
    assertEquals(3, AppHost.wallpaperNumber(activity));
    assertTrue(service.isPlaying());
    assertEquals(2, service.getCurrentIndex());

    activity.nextSound(null);
    assertEquals(0, activity.soundIndex);
    assertEquals(1, AppHost.wallpaperNumber(activity));
    assertEquals(0, service.getCurrentIndex());
  }

  @Test
  public void changeOfAPausedSoundOnlyStopsIt() {
    // While paused, only the screen changes: the service stays at index 0 and does not start.
    activity.nextSound(null);

    assertEquals(1, activity.soundIndex);
    assertFalse(service.isPlaying());
    assertEquals(0, service.getCurrentIndex());
  }

  @Test
  public void swipesOnTheWallpaperChangeTheSound() {
    swipe(400, 50);
    assertEquals(1, activity.soundIndex);
    assertEquals(2, AppHost.wallpaperNumber(activity));

    // Two right swipes go from 1 to 0 and then wrap to 2.
    swipe(50, 400);
    swipe(50, 400);
    assertEquals(2, activity.soundIndex);
    assertEquals(soundTitle(2), title());
  }

  @Test
  public void interstitialIsAskedForOnTheFirstChangeAndEveryNth() {
    int every = activity.getResources().getInteger(R.integer.interstitialEveryNthChange);
    int asked = 0;
    // A change asks for an interstitial when it is the first or a multiple of every. For example,
    // with every = 4, changes 1, 4 and 8 ask, giving 3. The count is 3 for any every of at least
    // 2.
    for (int change = 1; change <= 2 * every; change++) {
      ShadowLog.clear();
      activity.nextSound(null);
      boolean wanted = change == 1 || change % every == 0;
      boolean shown = ShadowLog.getLogsForTag("ZDNPLX_ADS").stream().anyMatch(log -> log.msg.equals("displayInterstitial"));
      assertEquals("change " + change, wanted, shown);
      asked += shown ? 1 : 0;
    }
    assertEquals(3, asked);
  }

  @Test
  public void soundPickedFromTheList() {
    activity.openButton(null);
    AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
    // Picks position 2; the dialog closes and the screen moves to sound 2.
    list.getListView().performItemClick(null, 2, 2);

    assertFalse(list.isShowing());
    assertEquals(2, activity.soundIndex);
    assertEquals(soundTitle(2), title());
  }

  @Test
  public void shuffleToggleRestartsPlaybackWithTheNewSetting() {
    playPause.performClick();
    // The tests pair shuffle on with a looping player and shuffle off with a non-looping one.
    // Toggling restarts playback with the new setting.
    assertTrue(service.isLooping());

    View button = findShuffle();
    button.performClick();

    assertTrue(AppHost.shows(button, R.drawable.shuffleOffIcon));
    assertEquals(activity.getString(R.string.shuffleOffMessage), ShadowToast.getTextOfLatestToast());
    assertTrue(service.isPlaying());
    assertFalse(service.isLooping());

    button.performClick();
    assertTrue(AppHost.shows(button, R.drawable.shuffleOnIcon));
    assertEquals(activity.getString(R.string.shuffleOnMessage), ShadowToast.getTextOfLatestToast());
    assertTrue(service.isLooping());
  }

  private View findShuffle() {
    ArrayList<View> found = new ArrayList<>();
    // The shuffle button has no id used here, so it is found by its text.
    activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.shuffleButton), View.FIND_VIEWS_WITH_TEXT);
    return found.get(0);
  }

  @Test
  public void volumeBarSetsTheMusicStreamVolume() {
    AudioManager audioManager = (AudioManager) activity.getSystemService(AudioManager.class);
    SeekBar volume = activity.findViewById(R.id.volumeSeekBar);
    // The bar's range is the music stream's full range.
    assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());

    volume.setProgress(3);

    assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test
  public void adjustVolumeClampsAndFadesToMinVolumeWithoutAPlayer() {
    playPause.performClick();
    // +10 is clamped to maxVolume. The next step, −40 giving 60, shows the maximum is 100, and
    // −200 is clamped to minVolume.
    service.adjustVolume(10);
    assertEquals(service.maxVolume, service.volume);
    service.adjustVolume(-40);
    assertEquals(60, service.volume);
    service.adjustVolume(-200);
    assertEquals(service.minVolume, service.volume);

    service.adjustVolume(50);
    service.stopPlayback();
    // With no player after stopPlayback, any decrease sets the volume straight to minVolume
    // instead of subtracting 5.
    service.adjustVolume(-5);
    assertEquals(service.minVolume, service.volume);
  }

  @Test
  public void focusLossPausesAndGainResumesOnlyWhatTheLossPaused() {
    // The listener of the service's most recent focus request.
    AudioManager.OnAudioFocusChangeListener focus = shadowOf(activity.getSystemService(AudioManager.class))
            .getLastAudioFocusRequest().listener;
    playPause.performClick();

    // A transient loss pauses playback and a later full loss keeps it paused. Gain then resumes,
    // because the pause came from a focus loss.
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    assertFalse(service.isPlaying());
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    assertFalse(service.isPlaying());
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    assertTrue(service.isPlaying());
    assertTrue(AppHost.shows(playPause, R.drawable.pauseIcon));

    // After a pause by the user, gaining focus does not resume playback.
    playPause.performClick();
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    assertFalse(service.isPlaying());
  }

  @Test
  public void becomingNoisyPauses() {
    playPause.performClick();

    activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    idle();

    assertFalse(service.isPlaying());
    assertTrue(AppHost.shows(playPause, R.drawable.playIcon));
  }

  @Test
  public void mediaButtonsDriveTheServiceAndTheScreenFollows() {
    // Each command is followed by idle() so the screen's update from the service can run.
    session().onPlay();
    idle();
    assertTrue(service.isPlaying());
    assertTrue(AppHost.shows(playPause, R.drawable.pauseIcon));

    session().onSkipToNext();
    idle();
    assertEquals(1, service.getCurrentIndex());
    assertEquals(soundTitle(1), title());
    assertEquals(2, AppHost.wallpaperNumber(activity));

    // Two steps back from 1 go to 0 and then wrap to 2.
    session().onSkipToPrevious();
    idle();
    session().onSkipToPrevious();
    idle();
    assertEquals(2, service.getCurrentIndex());
    assertEquals(soundTitle(2), title());
    assertTrue(service.isPlaying());

    session().onPause();
    idle();
    assertFalse(service.isPlaying());
    assertTrue(AppHost.shows(playPause, R.drawable.playIcon));

    session().onPlay();
    idle();
    session().onStop();
    idle();
    assertFalse(service.isPlaying());
    assertTrue(AppHost.shows(playPause, R.drawable.playIcon));
  }

  @Test
  public void finishedTrackMovesOnAndTheScreenFollows() {
    // Turning shuffle off stops looping, so the 10-second media from AppHost ends within the 11
    // seconds idled and playback moves to index 1.
    findShuffle().performClick();
    playPause.performClick();

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

    assertEquals(1, service.getCurrentIndex());
    assertTrue(service.isPlaying());
    assertEquals(1, activity.soundIndex);
    assertEquals(soundTitle(1), title());
  }

  @Test
  public void wallpaperBroadcastOutOfRangeChangesNothing() {
    // Position 7 is outside the sound list, so the update is ignored. Going back afterwards gives
    // 2, which shows the index stayed at 0.
    Intent update = new Intent("com.garvevik.audiosoundsprojects.WALLPAPER_UPDATE_EVENT")
            .putExtra(BaseDrawerActivity.wallpaperPositionKey, 7);
    activity.sendOrderedBroadcast(update, null);
    idle();

    assertEquals(0, activity.soundIndex);
    assertEquals(1, AppHost.wallpaperNumber(activity));
    activity.previousSound(null);
    assertEquals(soundTitle(2), title());
  }

  @Test
  public void resumeTakesIndexShuffleAndIconFromTheService() {
    // The track is changed in the service alone. Resuming the screen copies the index, the playing
    // icon and shuffle state from the service.
    service.playTrack(2, false);

    controller.pause().resume();

    assertEquals(2, activity.soundIndex);
    assertEquals(soundTitle(2), title());
    assertEquals(3, AppHost.wallpaperNumber(activity));
    assertTrue(AppHost.shows(playPause, R.drawable.pauseIcon));
    // The screen took shuffle off from the service, so one click turns it on and the player loops.
    findShuffle().performClick();
    assertTrue(service.isLooping());
  }

  @Test
  public void leavingTheScreenStopsPlaybackAndSavesTheSound() {
    activity.nextSound(null);
    playPause.performClick();

    // Destroying the screen stops playback and saves index 1. The default of −1 shows whether
    // anything was saved.
    controller.pause().stop().destroy();

    assertFalse(service.isPlaying());
    assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity)
            .getInt(BaseDrawerActivity.soundPositionKey, -1));
  }
}
