/*
 * Checks that a launch starts on the saved sound: index 2 in preferences gives wallpaper d3, the
 * service bound, and the activity holding AppHost's service instance.
 */
package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  @Test
  public void launcherShowsSavedSoundsWallpaperWithServiceBound() {
    // The saved index is zero-based, so 2 maps to wallpaper d3.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putInt(BaseDrawerActivity.soundPositionKey, 2).commit();

    MainActivity activity = AppHost.launch().get();

    assertEquals(3, AppHost.wallpaperNumber(activity));
    assertTrue(activity.serviceBound);
    assertSame(AppHost.service, activity.soundService);
  }
}
