/*
 * Robolectric tests of the app's prompts and premium state: whether app start creates the open-app
 * ad manager, the rating prompt tied to a control launch count, the remove-ads paths to the
 * purchase screen, a purchase reported by the store, and the remove-ads suggestion after some
 * days. Every test reads and writes the default shared preferences, and purchases go through the
 * static PurchaseHelper flag for the premium product id, which unpaid() clears after each test.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.helper.admob.aoa.PurchaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
  private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
  private final String premium = app.getString(R.string.premiumProductId);

  /**
   * The purchased flag is set through a static call, so clearing it after each test keeps one
   * test's purchase out of the next.
   */
  @After
  public void unpaid() {
    PurchaseHelper.setPurchased(premium, false);
  }

  /**
   * Fails on a dialog that is not showing or has another title; with no dialog shown at all,
   * getLatestAlertDialog gives null and the call on it throws.
   */
  private AlertDialog dialogTitled(int titleId) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(app.getString(titleId), shadowOf(dialog).getTitle().toString());
    return dialog;
  }

  private void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // Runs the work the click posted to the main looper, so the caller's assertions see its
    // effects.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Takes a "premiumForever" entry as the sign that the purchase screen ran, then removes it, so
   * the next check in the same test starts with no entry.
   */
  private boolean purchaseScreenShown() {
    boolean shown = preferences.contains("premiumForever");
    preferences.edit().remove("premiumForever").commit();
    return shown;
  }

  @Test
  public void appStartCreatesTheOpenAppAdManagerOnlyWithoutPremium() throws Exception {
    // The field is static, hence get and set with a null target; each onCreate below starts from
    // null so that a non-null value can only come from that call.
    Field manager = MyApplication.class.getDeclaredField("appOpenManager");
    manager.setAccessible(true);
    manager.set(null, null);
    app.onCreate();
    assertNotNull(manager.get(null));

    manager.set(null, null);
    preferences.edit().putBoolean("premiumForever", true).commit();
    app.onCreate();
    assertNull(manager.get(null));

    // The field is still null from the step above; this case tests that the helper's purchase
    // alone, with the preference false, also keeps the manager from being created.
    preferences.edit().putBoolean("premiumForever", false).commit();
    PurchaseHelper.setPurchased(premium, true);
    app.onCreate();
    assertNull(manager.get(null));
  }

  @Test
  public void ratingPromptOnTheControlLaunchMovesOn30WithLaterOrCancel() {
    // The count goes from 4 to 6 over the two launches below; only the second shows the prompt,
    // and Later sets the control launch to that launch's count plus 30, 5 + 30 = 35.
    preferences.edit().putInt("LAUNCH_NUMBER", 4).commit();
    ActivityController<MainActivity> controller = AppHost.launch();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    controller.pause().stop().destroy();

    controller = AppHost.launch();
    click(dialogTitled(R.string.launchDialogTitle), DialogInterface.BUTTON_NEGATIVE);
    controller.pause().stop().destroy();
    assertEquals(6, preferences.getInt("LAUNCH_NUMBER", 0));
    assertEquals(35, preferences.getInt("CONTROL_LAUNCH_NUMBER", 0));

    // A count of 35 meets the new control launch, so the prompt shows again, and cancelling moves
    // it on like Later: 35 + 30 = 65.
    preferences.edit().putInt("LAUNCH_NUMBER", 35).commit();
    controller = AppHost.launch();
    dialogTitled(R.string.launchDialogTitle).cancel();
    // The cancel's own work is posted, so the looper must run before the activity is torn down.
    shadowOf(Looper.getMainLooper()).idle();
    controller.pause().stop().destroy();
    assertEquals(65, preferences.getInt("CONTROL_LAUNCH_NUMBER", 0));
  }

  @Test
  public void ratingPromptYesOpensTheStorePage() {
    // A count of 5 with no stored control launch shows the prompt on this very launch; Yes must
    // start a view of the store prefix plus the package name.
    preferences.edit().putInt("LAUNCH_NUMBER", 5).commit();
    MainActivity activity = AppHost.launch().get();

    click(dialogTitled(R.string.launchDialogTitle), DialogInterface.BUTTON_POSITIVE);

    assertEquals(app.getString(R.string.marketUrlPrefix) + app.getPackageName(),
            shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void removeAdsItemsLeadToThePurchaseScreenWhichStaysUnpaid() {
    // Three routes must each reach the purchase screen: the options item through its confirmation
    // dialog, the drawer item, and the purchase option; the check clears its mark after each one,
    // so every assert tests its own route.
    MainActivity activity = AppHost.launch().get();
    NavigationView drawer = activity.findViewById(R.id.navigationView);

    AppHost.chooseOption(activity, R.id.removeAdsItem);
    click(dialogTitled(R.string.removeAdsTitle), DialogInterface.BUTTON_POSITIVE);
    assertTrue(purchaseScreenShown());
    drawer.getMenu().performIdentifierAction(R.id.removeAdsMenuItem, 0);
    assertTrue(purchaseScreenShown());
    AppHost.chooseOption(activity, R.id.purchaseItem);
    assertTrue(purchaseScreenShown());

    // None of these routes buys anything, so ads stay and the drawer item stays visible.
    assertFalse(activity.isAdFree());
    assertTrue(drawer.getMenu().findItem(R.id.removeAdsMenuItem).isVisible());
  }

  @Test
  public void purchaseReportedByTheStoreHidesTheAdsAndTheRemoveAdsItem() {
    MainActivity activity = AppHost.launch().get();
    // Lets what the launch posted to the main looper within one second run before the store
    // reports the purchase.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    PurchaseHelper.setPurchased(premium, true);

    AppHost.chooseOption(activity, R.id.purchaseItem);

    assertTrue(preferences.getBoolean("premiumForever", false));
    assertTrue(activity.isAdFree());
    assertFalse(((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().findItem(R.id.removeAdsMenuItem).isVisible());
    assertEquals(View.GONE, activity.findViewById(R.id.facebookContainer).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.applovinContainer).getVisibility());
  }

  @Test
  public void removeAdsSuggestionAfterSomeDaysLeadsToThePurchaseScreen() {
    int days = app.getResources().getInteger(R.integer.removeAdsSuggestionDays);
    // days * 86_400_000L is computed as a long, so large day counts do not overflow; exactly the
    // set number of days since the first launch shows nothing yet, and one more day brings the
    // toast and the suggestion dialog.
    preferences.edit().putLong(BaseDrawerActivity.firstLaunchDateKey, System.currentTimeMillis() - days * 86_400_000L).commit();
    ActivityController<MainActivity> controller = AppHost.launch();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    controller.pause().stop().destroy();

    preferences.edit().putLong(BaseDrawerActivity.firstLaunchDateKey, System.currentTimeMillis() - (days + 1) * 86_400_000L).commit();
    AppHost.launch();
    assertNotNull(ShadowToast.getTextOfLatestToast());
    click(dialogTitled(R.string.suggestionTitle), DialogInterface.BUTTON_POSITIVE);
    assertTrue(purchaseScreenShown());
    // Accepting the suggestion must record its date as now, within a minute.
    assertTrue(System.currentTimeMillis() - preferences.getLong(BaseDrawerActivity.lastSuggestionDateKey, 0) < 60_000);
  }
}
