/*
 * Base activity that shows banner and interstitial ads from three networks and binds to the sound
 * player service. onCreate sizes the banner container, schedules ad setup 500 ms later and starts
 * the bind. For banners, an AdMob failure loads the Facebook banner, and a Facebook error loads
 * the AppLovin banner. Interstitials chain the same way, and closing or finishing any of them
 * reloads AdMob so it is tried first next time. Subclasses supply isAdFree and initExtraAds, and
 * every load path checks isAdFree.
 */
package com.garvevik.audiosoundsprojects;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TimingLogger;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.List;

/**
 * Subclasses decide ad-free status through isAdFree and add further networks in initExtraAds,
 * which runs last in initAds.
 */
public abstract class AbstractAdsActivity extends AppCompatActivity {

  /**
   * SharedPreferences
   */
  protected SharedPreferences preferences;

  /**
   * Ads state
   */
  protected boolean adsEnabled = false;

  /**
   * Sound service
   */
  protected boolean serviceBound = false;
  /**
   * Stays null until onServiceConnected fires, so callers should check serviceBound before using
   * it.
   */
  protected SoundPlayerService soundService;

  /**
   * Debug
   */
  public TimingLogger timingLogger;

  /**
   * AdMob
   */
  private com.google.android.gms.ads.AdView bannerAdView;
  protected com.google.android.gms.ads.InterstitialAd adMobInterstitial;
  /**
   * Built once in initAdMob and reused for every AdMob banner and interstitial load, including
   * reloads from the listeners below, so it is null until initAds has run.
   */
  private AdRequest adRequest;

  /**
   * Facebook
   */
  private AdView facebookBanner;
  protected InterstitialAd facebookInterstitial;

  /**
   * AppLovin
   */
  private AppLovinAdView applovinBanner;
  protected AppLovinInterstitialAdDialog applovinInterstitialDialog;
  /**
   * Filled by applovinInterstitialListener.adReceived and handed to showAndRender in
   * displayInterstitial.
   */
  protected AppLovinAd applovinInterstitialAd;

  /**
   * Kept in a field so onDestroy can cancel the delayed setup if the activity ends within 500 ms.
   */
  private Runnable initRunnable;
  protected Handler handler = new Handler();
  /**
   * Holds the Facebook banner; assigned in initFacebookAds, so it is null before initAds and
   * hideAdsIfNeeded checks for that.
   */
  private LinearLayout bannerContainer;
  /**
   * Holds the AppLovin banner; assigned in initAppLovin and null until then.
   */
  private LinearLayout applovinBannerContainer;

  /**
   * onCreate
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    clearContentView();

    /**
     * Read shared preferences
     */
    preferences = PreferenceManager.getDefaultSharedPreferences(this);

    // Each addSplit below marks the end of one onCreate stage under this logger.
    timingLogger = new TimingLogger("ZDNPLX_Displayed", "onCreate");
    timingLogger.addSplit("AbstractAdsActivity start");

    /**
     * Banner
     */
    setupBannerHeight();
    timingLogger.addSplit("Ads setupAdholderLayout");

    // Ad SDK setup and the first loads are deferred off onCreate by posting to the main-thread
    // handler.
    initRunnable = () -> initAds();
    // Initialize and load the ads after a 0.5 second delay
    handler.postDelayed(initRunnable, 500);
    timingLogger.addSplit("Ads initializeAdLibs");

    /**
     * Register to play sound service
     */
    Intent intent = new Intent(this, SoundPlayerService.class);
    // Binding is asynchronous, so soundService is still null when onCreate returns.
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    timingLogger.addSplit("Ads bindService");

  }


  /**
   * initializeAdLibs configures the SDKs before any request. initAdMob then builds adRequest and
   * starts the first loads. The Facebook and AppLovin views are created after it in the same call,
   * so they already exist when the asynchronous AdMob failure callbacks use them.
   */
  private void initAds() {
    initializeAdLibs();
    initAdMob();
    initFacebookAds();
    initAppLovin();
    initExtraAds();
  }

  protected abstract void initExtraAds();

  protected ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
      // The cast only holds for the in-process binder that SoundPlayerService returns.
      SoundPlayerService.LocalBinder binder = (SoundPlayerService.LocalBinder) service;
      soundService = binder.getService();
      serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      // Only the flag is cleared; soundService keeps its last reference.
      serviceBound = false;
    }
  };

  @Override
  public void onDestroy() {
    // Removes the pending initAds so it cannot run against a destroyed activity.
    handler.removeCallbacks(initRunnable);

    if (bannerAdView != null) {
      bannerAdView.destroy();
    }
    if (facebookBanner != null) {
      facebookBanner.destroy();
    }
    if (facebookInterstitial != null) {
      facebookInterstitial.destroy();
    }
    if (applovinBanner != null) {
      applovinBanner.destroy();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Re-checks isAdFree on every resume, so banners are hidden as soon as the subclass reports
    // ad-free.
    hideAdsIfNeeded();
  }


  /**
   * AdMob Banner
   */
  private com.google.android.gms.ads.AdSize computeAdSize() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    // Converts pixels to dp for the adaptive size, e.g. 1080 px at density 2.625 gives 411 dp.
    int adWidth = (int) (widthPixels / density);

    // Ad size for the screen width in dp
    return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  com.google.android.gms.ads.AdListener admobBannerListener = new com.google.android.gms.ads.AdListener() {
    @Override
    public void onAdLoaded() {
      Log.d("ZDNPLX_ADS", "AdMob banner onAdLoaded");
      // AdMob won, so both fallback containers are collapsed.
      bannerContainer.setVisibility(View.GONE);
      applovinBannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
      Log.d("ZDNPLX_ADS", "AdMob banner onAdFailedToLoad, error = " + error);
      // First banner fallback: the Facebook banner is loaded, and its container is shown unless
      // ad-free.
      facebookBanner.loadAd();

      bannerContainer.setVisibility(isAdFree() ? View.GONE : View.VISIBLE);
      applovinBannerContainer.setVisibility(View.GONE);
    }
  };

  private void loadAdmobBanner() {
    com.google.android.gms.ads.AdSize adSize = computeAdSize();

    bannerAdView.setAdSize(adSize);
    bannerAdView.loadAd(adRequest);
  }

  /**
   * AdMob Interstitial
   */
  com.google.android.gms.ads.AdListener admobInterstitialListener = new com.google.android.gms.ads.AdListener() {
    @Override
    public void onAdLoaded() {
      Log.d("ZDNPLX_ADS", "AdMob interstitial onAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
      Log.d("ZDNPLX_ADS", "AdMob interstitial onAdFailedToLoad, error = " + error);

      // First interstitial fallback: Facebook is loaded only when AdMob has none.
      if (!isAdFree()) {
        // Load facebook interstitial if admob didnt load
        facebookInterstitial.loadAd();
      }
    }

    @Override
    public void onAdOpened() {
      Log.d("ZDNPLX_ADS", "AdMob interstitial onAdOpened");
    }

    @Override
    public void onAdClosed() {
      Log.d("ZDNPLX_ADS", "AdMob interstitial onAdClosed");
      // Preloads the next AdMob interstitial right after this one closes, reusing the shared
      // adRequest.
      adMobInterstitial.loadAd(adRequest);
    }
  };

  private void showAdmobInterstitial() {
    Log.d("ZDNPLX_ADS", "showAdmobInterstitial");
    adMobInterstitial.show();
  }

  /**
   * Facebook banner
   */
  AdListener facebookBannerListener = new AdListener() {

    @Override
    public void onError(Ad ad, AdError adError) {
      Log.d("ZDNPLX_ADS", "FB banner onError: " + adError.getErrorMessage());
      // Second banner fallback: the Facebook container collapses and the AppLovin banner is
      // requested instead.
      bannerContainer.setVisibility(View.GONE);

      applovinBanner.loadNextAd();
      applovinBannerContainer.setVisibility(isAdFree() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAdLoaded(Ad ad) {
      Log.d("ZDNPLX_ADS", "FB banner onAdLoaded");
    }

    @Override
    public void onAdClicked(Ad ad) {
      Log.d("ZDNPLX_ADS", "FB banner onAdClicked");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
      Log.d("ZDNPLX_ADS", "FB banner onLoggingImpression");
    }
  };

  /**
   * Facebook interstitial
   */
  InterstitialAdListener facebookInterstitialListener = new InterstitialAdListener() {

    @Override
    public void onError(Ad ad, AdError error) {
      Log.d("ZDNPLX_ADS", "FB interstitial onError: " + error.getErrorMessage());
      if (!isAdFree()) {
        // Second interstitial fallback: the AppLovin ad arrives through
        // applovinInterstitialListener, which stores it for displayInterstitial.
        AppLovinSdk.getInstance(AbstractAdsActivity.this)
                .getAdService()
                .loadNextAd(AppLovinAdSize.INTERSTITIAL, applovinInterstitialListener);
      }
    }

    @Override
    public void onAdLoaded(Ad ad) {
      Log.d("ZDNPLX_ADS", "FB interstitial onAdLoaded");
    }


    /**
     * On interstitial close reload the AdMob interstitial
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
      Log.d("ZDNPLX_ADS", "FB FULL onInterstitialDismissed");
      // Reloading AdMob after a Facebook interstitial puts AdMob back at the head of the chain.
      if (!isAdFree()) {
        // Preload ads after showing
        adMobInterstitial.loadAd(adRequest);
      }
    }

    @Override
    public void onAdClicked(Ad ad) {
      Log.d("ZDNPLX_ADS", "FB interstitial onAdClicked");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
      Log.d("ZDNPLX_ADS", "FB interstitial onLoggingImpression");
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
      Log.d("ZDNPLX_ADS", "FB interstitial onInterstitialDisplayed");
    }
  };

  /**
   * Applovin banner
   */
  AppLovinAdLoadListener applovinBannerListener = new AppLovinAdLoadListener() {
    @Override
    public void adReceived(AppLovinAd ad) {
      Log.d("ZDNPLX_ADS", "Applovin banner load");
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
      if (errorCode == AppLovinErrorCodes.NO_FILL) {
        // AppLovin did not have an ad to show for this user
        Log.d("ZDNPLX_ADS", "Applovin banner no-fill: No ads are currently available for this device/country");
      } else {
        // The ad load failed with error code errorCode - inspect the error codes for additional information
        Log.d("ZDNPLX_ADS", "Applovin banner error load code = " + errorCode);
      }
      // Last banner in the chain, so on failure its container collapses and no banner remains.
      applovinBannerContainer.setVisibility(View.GONE);
    }
  };

  /**
   * Applovin interstitial
   */
  AppLovinAdLoadListener applovinInterstitialListener = new AppLovinAdLoadListener() {
    @Override
    public void adReceived(AppLovinAd ad) {
      Log.d("ZDNPLX_ADS", "Applovin Interstitial adReceived");
      // Replaces any earlier ad; this is the ad that displayInterstitial shows next.
      applovinInterstitialAd = ad;
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
      if (errorCode == AppLovinErrorCodes.NO_FILL) {
        // AppLovin did not have an ad to show for this user
        Log.d("ZDNPLX_ADS", "Applovin Interstitial no-fill: No ads are currently available for this device/country");
      } else {
        // The ad load failed with error code errorCode - inspect the error codes for additional information
        Log.d("ZDNPLX_ADS", "Applovin Interstitial error load code = " + errorCode);
      }
    }
  };

  public AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
      Log.d("ZDNPLX_ADS", "Applovin Interstitial video play start");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
      Log.d("ZDNPLX_ADS", "Applovin Interstitial video play end");
      // Preloads AdMob after the AppLovin video. Unlike the Facebook dismiss path, this reload
      // does not check isAdFree.
      adMobInterstitial.loadAd(adRequest);
    }
  };


  /**
   * Show adfree or not
   */
  public abstract boolean isAdFree();

  /**
   * Show interstitial if ads are loaded
   */
  public void displayInterstitial() {
    Log.d("ZDNPLX_ADS", "displayInterstitial");

    // Ad-free users never see an interstitial, whatever has been loaded.
    if (isAdFree()) {
      return;
    }

    /**
     * First check AdMob if that didn't load check Facebook
     */
    if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
      showAdmobInterstitial();
    }
    /**
     * Facebook
     */
    else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
      // An invalidated Facebook ad is skipped without falling through to AppLovin, because the
      // else-if chain ends here.
      if (!facebookInterstitial.isAdInvalidated()) {
        facebookInterstitial.show();
      }
    }
    /**
     *  Applovin
     */
    else if (applovinInterstitialDialog != null && applovinInterstitialDialog.isAdReadyToDisplay()) {
      // Shows the ad stored by the last adReceived callback.
      applovinInterstitialDialog.showAndRender(applovinInterstitialAd);
      Log.d("ZDNPLX_ADS", "AppLovin Interstitial show");
    }
  }

  /**
   * Clear the content view
   */
  public void clearContentView() {
    setContentView(0);
  }

  /**
   * Initialize the ad SDKs when ads are enabled
   */
  protected void initializeAdLibs() {
    Log.d("ZDNPLX_ADS", "inside initializeAdLibs");
    // adsEnabled defaults to false and gates only this SDK configuration; the init methods that
    // build views and start loads run either way.
    if (adsEnabled) {
      Log.d("ZDNPLX_ADS", "START initializeAdLibs");

      List<String> testDeviceIds = Arrays.asList(
              getString(StringIds.ads_test_one),
              getString(StringIds.ads_test_one_second));

      // Applied before any AdMob request is built in initAdMob, so all AdMob requests from this
      // activity use this configuration.
      MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());

      AppLovinSdk.initializeSdk(this);
      // The AppLovin mute setting comes from a boolean resource.
      AppLovinSdk.getInstance(this).getSettings().setMuted(getResources().getBoolean(BoolIds.adsAppLovinMuted));
    }
  }

  protected void setupBannerHeight() {
    RelativeLayout adContainer = findViewById(ViewIds.adContainer);
    // Gives the container the adaptive banner's height before any ad loads, so the layout does not
    // jump when the banner arrives.
    adContainer.getLayoutParams().height = computeAdSize().getHeightInPixels(this);
    adContainer.requestLayout();
    Log.d("ZDNPLX_ADS", "SMART_BANNER height = " + computeAdSize().getHeightInPixels(this));
  }

  /**
   * AdMob both interstitial and banner
   */
  protected void initAdMob() {
    // The only place adRequest is assigned.
    adRequest = new AdRequest.Builder().build();

    /**
     * Load Banner
     */
    RelativeLayout adContainer = findViewById(ViewIds.adContainer);
    bannerAdView = new com.google.android.gms.ads.AdView(this);

    bannerAdView.setAdUnitId(getString(StringIds.adsAdmobBanner));
    adContainer.addView(bannerAdView);
    // INVISIBLE rather than GONE keeps the reserved banner height in the container.
    bannerAdView.setVisibility(isAdFree() ? View.INVISIBLE : View.VISIBLE);
    bannerAdView.setAdListener(admobBannerListener);

    // With ad-free on, no AdMob banner request is made, so the banner fallback chain never starts
    // from here.
    if (!isAdFree()) {
      loadAdmobBanner();
    }

    /**
     * Load Interstitial
     */
    adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
    adMobInterstitial.setAdUnitId(getResources().getString(StringIds.adsAdmobFull));
    adMobInterstitial.setAdListener(admobInterstitialListener);

    if (!isAdFree()) {
      adMobInterstitial.loadAd(adRequest);
    }
  }

  protected void initAppLovin() {
    // The AppLovin banner is only created here; it is loaded solely from the Facebook banner error
    // path.
    applovinBanner = new AppLovinAdView(AppLovinAdSize.BANNER, this);
    applovinBanner.setAdLoadListener(applovinBannerListener);
    applovinBannerContainer = findViewById(ViewIds.applovinContainer);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    applovinBannerContainer.addView(applovinBanner, params);


    // Only the dialog is created here; its ad is requested after a Facebook interstitial error.
    applovinInterstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
    applovinInterstitialDialog.setAdVideoPlaybackListener(videoPlaybackListener);
  }

  /**
   * Facebook
   */
  protected void initFacebookAds() {
    // A boolean resource picks the 90 dp or 50 dp Facebook banner height.
    facebookBanner = new AdView(this, getResources().getString(StringIds.adsFacebookBanner), getResources().getBoolean(BoolIds.adsHugeBanner) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
    facebookBanner.setAdListener(facebookBannerListener);
    bannerContainer = findViewById(ViewIds.facebookContainer);
    bannerContainer.addView(facebookBanner);
    // The container is shown before any Facebook banner loads, since loadAd is called only when
    // the AdMob banner fails.
    bannerContainer.setVisibility(isAdFree() ? View.GONE : View.VISIBLE);

    facebookInterstitial = new InterstitialAd(this, getResources().getString(StringIds.adsFacebookFull));
    // Not loaded here; the Facebook interstitial loads only after an AdMob interstitial failure.
    facebookInterstitial.setAdListener(facebookInterstitialListener);
  }

  /**
   * Hide the banners when ad free
   */
  protected void hideAdsIfNeeded() {
    // Only hides the banners; nothing here shows them again when isAdFree turns false.
    if (isAdFree()) {
      if (bannerAdView != null) {
        bannerAdView.setVisibility(View.INVISIBLE);
      }
      if (bannerContainer != null) {
        bannerContainer.setVisibility(View.GONE);
      }
      if (applovinBannerContainer != null) {
        applovinBannerContainer.setVisibility(View.GONE);
      }
    }
  }
}
