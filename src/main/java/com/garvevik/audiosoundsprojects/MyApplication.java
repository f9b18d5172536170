/*
 * Application startup initializes the mobile ads SDK, applies the configured ad mute setting and
 * creates the app-open ad manager only for users without premium.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.helper.admob.aoa.AppOpenManager;
import com.helper.admob.aoa.PurchaseHelper;

public class MyApplication extends Application {

    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, initializationStatus -> {});

        MobileAds.setAppMuted(getResources().getBoolean(R.bool.adsAdmobMuted));

        // open-app ads only for users without any premium purchase
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean premiumForever = preferences.getBoolean("premiumForever", false);
        boolean premiumSubscription = preferences.getBoolean("premiumSubscription", false);
        boolean premProductId = PurchaseHelper.isPurchased(getString(R.string.premiumProductId));
        // Premium means any of the stored lifetime or subscription flags, or a purchased premium
        // product; any one of these skips app-open ads.
        boolean noPremium = !(premiumForever || premiumSubscription || premProductId);
        if (noPremium) {
            appOpenManager = new AppOpenManager(this);
        }
    }
}
