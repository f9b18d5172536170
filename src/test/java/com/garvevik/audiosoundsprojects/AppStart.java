/*
 * Starts MainActivity through AppHost and prints the app name, toolbar title, wallpaper, service
 * binding and the visible drawer and options items. It makes no assertion, so it only fails if the
 * launch or a lookup throws.
 */
package com.garvevik.audiosoundsprojects;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README): launches MainActivity with the real service bound
 * and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() {
    MainActivity activity = AppHost.launch().get();
    Toolbar toolbar = activity.findViewById(R.id.toolbar);
    int wallpaper = AppHost.wallpaperNumber(activity);
    System.out.println("== " + activity.getString(R.string.appName) + " ==");
    System.out.println("title:     " + toolbar.getTitle());
    // Wallpaper dN belongs to sound sN, so its title is at index N−1; for example, d1 gives
    // soundTitles[0].
    System.out.println("wallpaper: d" + wallpaper + ", the wallpaper of sound s" + wallpaper + " \""
            + activity.getResources().getStringArray(R.array.soundTitles)[wallpaper - 1] + "\"");
    System.out.println("service:   " + (activity.serviceBound ? "SoundPlayerService bound" : "not bound"));
    print("drawer", ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu());
    print("options", toolbar.getMenu());
  }

  private static void print(String name, Menu menu) {
    System.out.println(name + ":");
    for (int i = 0; i < menu.size(); i++) {
      // Hidden items are left out, so the printout matches what a user sees.
      if (menu.getItem(i).isVisible()) {
        System.out.println("  - " + menu.getItem(i).getTitle());
      }
    }
  }
}
