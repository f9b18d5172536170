// Stand-in for the helper library's open-app ad manager (no ad network here: it shows no ad).
package com.helper.admob.aoa;

import android.app.Application;

public class AppOpenManager {

  public AppOpenManager(Application application) {
  }
}
