/*
 * Robolectric tests of the ads and the sleep timer on a MainActivity started through AppHost. The
 * ad tests follow the fallback order through the visible banner container and the ZDNPLX_ADS log,
 * and check that a premium user triggers no ad request. The timer tests drive the time picker and
 * read the countdown from the toolbar title. Premium state is set through
 * PurchaseHelper.setPurchased and reset after each test.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.helper.admob.aoa.PurchaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsAndTimerTest {

  /**
   * The same product id that BasePlayerActivity passes to PurchaseHelper.purchase.
   */
  private final String premium = RuntimeEnvironment.getApplication().getString(R.string.premiumProductId);
  private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
  private MainActivity activity;

  /**
   * Undoes setPurchased(premium, true) so that the next launch starts unpaid.
   */
  @After
  public void unpaid() {
    PurchaseHelper.setPurchased(premium, false);
  }

  /**
   * Facebook is checked first, so if both containers are visible the result is "Facebook"; if
   * neither is, it is "none".
   */
  private String visibleBanner() {
    return activity.findViewById(R.id.facebookContainer).getVisibility() == View.VISIBLE ? "Facebook"
            : activity.findViewById(R.id.applovinContainer).getVisibility() == View.VISIBLE ? "AppLovin" : "none";
  }

  private List<String> adLogs() {
    // Splitting at the first comma or colon keeps only the event name, so a message of the form
    // "X: detail" is compared as "X".
    return ShadowLog.getLogsForTag("ZDNPLX_ADS").stream().map(log -> log.msg.split("[,:]")[0]).collect(Collectors.toList());
  }

  @Test
  public void bannerAndInterstitialFallBackFromAdMobToFacebookToAppLovin() {
    activity = AppHost.launch().get();
    ShadowLog.clear();
    long adsStart = SystemClock.uptimeMillis() + 500;
    List<String> banners = new ArrayList<>();
    // getNextScheduledTaskTime is zero when the queue is empty, which ends the loop. Running one
    // task at a time up to 500 ms past the start makes each banner state visible, where idle()
    // would jump straight to the last one.
    for (long next; (next = looper.getNextScheduledTaskTime().toMillis()) > 0 && next <= adsStart; ) {
      looper.runOneTask();
      // Only changes are recorded, so the list is the sequence of distinct banner states.
      if (banners.isEmpty() || !banners.get(banners.size() - 1).equals(visibleBanner())) {
        banners.add(visibleBanner());
      }
    }

    assertEquals(List.of("Facebook", "AppLovin", "none"), banners);
    // Runs the remaining tasks so that the interstitial callbacks write their log lines.
    looper.idle();
    List<String> logs = adLogs();
    assertTrue(logs.indexOf("AdMob interstitial onAdFailedToLoad") < logs.indexOf("FB interstitial onError"));
    assertTrue(logs.indexOf("FB interstitial onError") < logs.indexOf("Applovin Interstitial no-fill"));
    // Because AdMob's entry must exist, a missing later entry (indexOf −1) makes the ordering
    // checks above fail instead of passing.
    assertTrue(logs.indexOf("AdMob interstitial onAdFailedToLoad") >= 0);
  }

  @Test
  public void adFreeUserSendsNoAdRequest() {
    PurchaseHelper.setPurchased(premium, true);
    activity = AppHost.launch().get();
    ShadowLog.clear();
    looper.idleFor(Duration.ofSeconds(1));
    activity.nextSound(null);

    // Every network logs one of these on a failed request. None of them appearing means no request
    // was sent.
    assertFalse(adLogs().stream().anyMatch(log -> log.contains("onAdFailedToLoad") || log.contains("onError")));
    assertEquals("none", visibleBanner());
    ViewGroup adContainer = activity.findViewById(R.id.adContainer);
    // The test expects the container's last child to stay invisible for a premium user.
    assertEquals(View.INVISIBLE, adContainer.getChildAt(adContainer.getChildCount() - 1).getVisibility());
  }

  private String title() {
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
  }

  /**
   * The test expects the option R.id.removeAdsItem to open a TimePickerDialog. The chosen button
   * confirms or cancels, and idle() runs the resulting callbacks.
   */
  private TimePickerDialog setTimer(int hour, int minute, int button) {
    AppHost.chooseOption(activity, R.id.removeAdsItem);
    TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
    dialog.updateTime(hour, minute);
    dialog.getButton(button).performClick();
    looper.idle();
    return dialog;
  }

  @Test
  public void sleepTimerCountsDownThenFadesOutStopsPlaybackAndCloses() throws Exception {
    PurchaseHelper.setPurchased(premium, true);
    activity = AppHost.launch().get();
    activity.findViewById(R.id.playPauseButton).performClick();

    setTimer(0, 1, DialogInterface.BUTTON_POSITIVE);
    // Right after a one-minute timer is confirmed, the title already shows one second less. Thirty
    // seconds later it shows 29.
    assertEquals("Timer:  00:00:59", title());
    looper.idleFor(Duration.ofSeconds(30));
    assertEquals("Timer:  00:00:29", title());
    looper.idleFor(Duration.ofSeconds(31));
    // Idling the main looper alone is not enough to finish the fade, so the test polls in real
    // time for up to 10 seconds (100 waits of 100 ms).
    for (int wait = 0; wait < 100 && !activity.isFinishing(); wait++) {
      Thread.sleep(100);
    }

    assertTrue(activity.isFinishing());
    assertFalse(AppHost.service.isPlaying());
    // The fade ends with the volume at the service's floor.
    assertEquals(AppHost.service.minVolume, AppHost.service.volume);
  }

  @Test
  public void leavingTheScreenCancelsTheSleepTimer() {
    PurchaseHelper.setPurchased(premium, true);
    ActivityController<MainActivity> controller = AppHost.launch();
    activity = controller.get();
    setTimer(0, 1, DialogInterface.BUTTON_POSITIVE);

    controller.pause().stop().destroy();
    // The title stays at 59 seconds, so the destroyed screen's countdown no longer ticks.
    looper.idleFor(Duration.ofSeconds(30));

    assertEquals("Timer:  00:00:59", title());
  }

  @Test
  public void zeroTimeOrTheNegativeButtonCancelsTheSleepTimer() {
    PurchaseHelper.setPurchased(premium, true);
    activity = AppHost.launch().get();

    setTimer(0, 1, DialogInterface.BUTTON_POSITIVE);
    // Confirming a time of 0:00 cancels the timer. The title reads 00:00:00 and stays that way for
    // two minutes, with no finish.
    setTimer(0, 0, DialogInterface.BUTTON_POSITIVE);
    assertEquals("00:00:00", title());
    looper.idleFor(Duration.ofMinutes(2));
    assertEquals("00:00:00", title());

    setTimer(0, 1, DialogInterface.BUTTON_POSITIVE);
    // The negative button cancels the timer and restores the title of sound 0.
    setTimer(0, 1, DialogInterface.BUTTON_NEGATIVE);
    looper.idleFor(Duration.ofMinutes(2));
    assertEquals(activity.getResources().getStringArray(R.array.soundTitles)[0], title());
    assertFalse(activity.isFinishing());
  }
}
