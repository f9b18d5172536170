package com.garvevik.audiosoundsprojects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app the way Android's launcher does, doing only the host's part that Robolectric
 * lacks: a real SoundPlayerService behind bindService, and media info for each raw sound.
 */
final class AppHost {

  static SoundPlayerService service;

  static ActivityController<MainActivity> launch() {
    Application app = RuntimeEnvironment.getApplication();
    String[] titles = app.getResources().getStringArray(R.array.soundTitles);
    // Raw sounds are s1..sN, one per title. Each is given a 10000 ms duration and no preparation
    // delay so MediaPlayer can prepare under Robolectric.
    for (int i = 1; i <= titles.length; i++) {
      int rawId = app.getResources().getIdentifier("s" + i, "raw", app.getPackageName());
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + rawId),
              new ShadowMediaPlayer.MediaInfo(10000, 0));
    }
    Intent bind = new Intent(app, SoundPlayerService.class);
    // The service is created before the activity so that the activity's bindService returns this
    // exact instance.
    service = Robolectric.buildService(SoundPlayerService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            new ComponentName(app, SoundPlayerService.class), service.onBind(bind));
    // The activity is started with the same intent the launcher would send.
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
    // Runs work posted during setup, such as the bind callback.
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  /** Picks an item of the options menu the screen shows. */
  static void chooseOption(MainActivity activity, int itemId) {
    ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Whether the view's background is the drawable drawableId. */
  static boolean shows(View view, int drawableId) {
    // Constant states are compared because getDrawable returns a new instance on every call.
    return view.getBackground().getConstantState() == view.getContext().getDrawable(drawableId).getConstantState();
  }

  /** The number N of the wallpaper dN that the screen shows, or 0 for none. */
  static int wallpaperNumber(MainActivity activity) {
    Drawable.ConstantState shown = activity.findViewById(R.id.backgroundLayout).getBackground().getConstantState();
    // The search stops at the first missing dN (id 0), so wallpapers must be numbered from d1
    // without gaps.
    for (int n = 1; ; n++) {
      int id = activity.getResources().getIdentifier("d" + n, "drawable", activity.getPackageName());
      if (id == 0 || activity.getDrawable(id).getConstantState() == shown) {
        return id == 0 ? 0 : n;
      }
    }
  }
}
