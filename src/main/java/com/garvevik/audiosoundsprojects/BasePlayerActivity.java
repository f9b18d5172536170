package com.garvevik.audiosoundsprojects;

import android.view.MenuItem;

import com.helper.admob.aoa.PurchaseHelper;

/**
 * Player screen base: holds the current sound's index, asks the billing helper for the premium
 * product and starts the contact-ringtone flow of SoundSetterActivity from the options menu.
 */
public abstract class BasePlayerActivity extends SoundSetterActivity {

  /**
   * Zero-based index of the current sound, shared by its title, wallpaper dN and raw sound sN.
   */
  protected int soundIndex;

  /**
   * The billing helper's answer is kept as the premium state and saved under the key that
   * MyApplication reads at start.
   */
  @Override
  public void showPurchaseScreen() {
    purchased = PurchaseHelper.purchase(this, getString(R.string.premiumProductId));
    savePremiumStatus("premiumForever", purchased);
    hideAdsIfNeeded();
  }

  /**
   * No ad source beyond the three built-in networks.
   */
  @Override
  protected void initExtraAds() {
  }

  /**
   * Only the contact-ringtone item is handled here. Every other item goes on to
   * SoundSetterActivity.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.contactRingtoneItem) {
      // The picked contact gets the current sound; without the permissions the picker opens from
      // onRequestPermissionsResult.
      currentPosition = soundIndex;
      if (requestContactPermissions()) {
        pickContact();
      }
      // The item is consumed even while the permission request is still pending, so no later
      // handler sees it.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
