// Stand-in for the helper library's app actions: starts the store, share and mail intents.
package com.helper.admob.aoa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class AppActions {

  /** The app title this helper serves with rate and feedback. */
  public static final String supportedTitle = "Relaxing Sounds";

  private static final String storeUrl = "market://details?id=";

  /** Opens the store page of packageName, another app recommended by appTitle. */
  public static void openStoreItem(Activity activity, String appTitle, String packageName) {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl + packageName)));
  }

  public static void rateApp(Activity activity, String packageName) {
    openStoreItem(activity, null, packageName);
  }

  public static void shareApp(Activity activity, String appTitle, String packageName) {
    Intent share = new Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, appTitle)
            .putExtra(Intent.EXTRA_TEXT, appTitle + " " + storeUrl + packageName);
    activity.startActivity(Intent.createChooser(share, appTitle));
  }

  public static void sendFeedback(Activity activity, String email) {
    activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
  }
}
