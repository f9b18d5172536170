/*
 * Robolectric tests of the navigation drawer. Each test first writes similarapps.json into the
 * external downloads folder and backdates the download time in preferences, then launches the app.
 * Together they check whether the file is used or downloaded again, which localized titles fill
 * the four similar-app items, when the default items stay, and which intents the drawer items
 * start. A DownloadManager completion broadcast stands in for a finished download.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

  /**
   * The drawer always has four similar-app items, which is why a file with fewer apps is rejected.
   */
  private static final int[] SIMILAR_ITEMS = {R.id.similarAppItem1, R.id.similarAppItem2, R.id.similarAppItem3, R.id.similarAppItem4};
  /**
   * Five apps, one more than the drawer can show.
   */
  private static final String FIVE_APPS = json("a", "b", "c", "d", "e");

  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
  private final File jsonFile = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "similarapps.json");
  private MainActivity activity;

  /** similarapps.json naming each package "App x" in English and "Programm x" in German, but e in English only. */
  private static String json(String... packages) {
    // For example, json("a") gives
    // {"similarapps":[{"package":"com.example.a","namesArray":[[{"lang":"en"},{"title":"App
    // a"}],[{"lang":"de"},{"title":"Programm a"}]]}]}. A comma is added only before the second and
    // later objects.
    StringBuilder apps = new StringBuilder();
    for (String name : packages) {
      apps.append(apps.length() == 0 ? "" : ",").append("{\"package\":\"com.example.").append(name)
              .append("\",\"namesArray\":[[{\"lang\":\"en\"},{\"title\":\"App ").append(name).append("\"}]")
              .append(name.equals("e") ? "" : ",[{\"lang\":\"de\"},{\"title\":\"Programm " + name + "\"}]").append("]}");
    }
    return "{\"similarapps\":[" + apps + "]}";
  }

  @Before
  public void mountStorage() {
    // Reports external storage as mounted so that the file in the external downloads folder can be
    // read.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  @After
  public void restoreLocale() {
    // Sets the default locale to English after every test, whatever it was before, so a German
    // test does not affect the next one.
    Locale.setDefault(Locale.ENGLISH);
  }

  private void saveJson(String json, long daysOld) throws Exception {
    Files.write(jsonFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    // Backdates the saved download time by daysOld days of 86,400,000 ms each; for example, 1
    // gives now − 86,400,000.
    preferences.edit().putLong(BaseDrawerActivity.jsonDownloadedKey, System.currentTimeMillis() - daysOld * 86_400_000L).commit();
  }

  private Menu drawer() {
    return ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
  }

  private Set<String> similarTitles() {
    Set<String> titles = new HashSet<>();
    for (int id : SIMILAR_ITEMS) {
      titles.add(drawer().findItem(id).getTitle().toString());
    }
    return titles;
  }

  private int downloads() {
    // Counts the requests enqueued with DownloadManager.
    return shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount();
  }

  private Intent choose(int itemId) {
    drawer().performIdentifierAction(itemId, 0);
    // Returns the intent the item started and removes it from the queue of started activities.
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void recentFileFillsTheDrawerAndEachItemOpensItsStorePage() throws Exception {
    saveJson(FIVE_APPS, 1);
    activity = AppHost.launch().get();

    // The test expects a file one day old to be fresh, so nothing is downloaded.
    assertEquals(0, downloads());
    Set<String> titles = similarTitles();
    assertEquals(4, titles.size());
    // Which four of the five apps appear is not fixed, so the test only checks that they are a
    // subset.
    assertTrue(new HashSet<>(Arrays.asList("App a", "App b", "App c", "App d", "App e")).containsAll(titles));
    for (int id : SIMILAR_ITEMS) {
      // Removes the "App " prefix, leaving the package letter.
      String app = drawer().findItem(id).getTitle().toString().substring(4);
      assertEquals("market://details?id=com.example." + app, choose(id).getDataString());
    }
  }

  @Test
  public void titlesFollowTheDeviceLanguageWithTheEnglishFallback() throws Exception {
    Locale.setDefault(Locale.GERMAN);
    // The device language is German. App e has no "de" entry, so it falls back to its English
    // title.
    saveJson(json("a", "b", "c", "e"), 0);
    activity = AppHost.launch().get();

    assertEquals(new HashSet<>(Arrays.asList("Programm a", "Programm b", "Programm c", "App e")), similarTitles());
  }

  @Test
  public void staleFileIsDownloadedAgainAndTheCompletionRebuildsTheDrawer() throws Exception {
    // One day past similarAppsFreshDays makes the file stale.
    saveJson(FIVE_APPS, app.getResources().getInteger(R.integer.similarAppsFreshDays) + 1);
    activity = AppHost.launch().get();

    assertEquals(1, downloads());
    // The stale file is deleted before the new download, and the drawer keeps its default titles
    // meanwhile.
    assertFalse(jsonFile.exists());
    assertTrue(similarTitles().contains(app.getString(R.string.similarAppTitle1)));

    // Writes the file and sends the completion broadcast, as a finished download would.
    Files.write(jsonFile.toPath(), FIVE_APPS.getBytes(StandardCharsets.UTF_8));
    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(similarTitles().iterator().next().startsWith("App "));
    // The completed download resets the saved download time to now, within a minute.
    assertTrue(System.currentTimeMillis() - preferences.getLong(BaseDrawerActivity.jsonDownloadedKey, 0) < 60_000);
  }

  @Test
  public void fewerThanFourAppsOrBrokenJsonKeepTheDefaultItems() throws Exception {
    Set<String> defaults = new HashSet<>(Arrays.asList(app.getString(R.string.similarAppTitle1), app.getString(R.string.similarAppTitle2),
            app.getString(R.string.similarAppTitle3), app.getString(R.string.similarAppTitle4)));
    // Three apps are fewer than the four items, so the defaults stay.
    saveJson(json("a", "b", "c"), 0);
    activity = AppHost.launch().get();
    assertEquals(defaults, similarTitles());
    assertEquals("market://details?id=" + app.getString(R.string.similarAppPackage1), choose(R.id.similarAppItem1).getDataString());

    // The first 60 characters are truncated JSON that cannot be parsed, so the defaults stay as
    // well.
    saveJson(FIVE_APPS.substring(0, 60), 0);
    activity = AppHost.launch().get();
    assertEquals(defaults, similarTitles());
  }

  @Test
  public void rateShareAndFeedbackOpenTheirIntents() {
    activity = AppHost.launch().get();

    assertEquals("market://details?id=" + app.getPackageName(), choose(R.id.rateItem).getDataString());
    Intent share = choose(R.id.shareItem);
    assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
    // The shared text ends with the app's own store link.
    assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=" + app.getPackageName()));
    assertEquals("mailto:" + app.getString(R.string.feedbackEmail), choose(R.id.feedbackItem).getDataString());
  }
}
