// Stand-in for the helper library's billing client. No store is reached here, so nothing is paid:
// only a test's own call to setPurchased makes a product count as bought.
package com.helper.admob.aoa;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class PurchaseHelper {

  private static final Set<String> purchasedProducts = new HashSet<>();

  public static boolean isPurchased(String productId) {
    return purchasedProducts.contains(productId);
  }

  /** Asks the store to buy productId and answers whether it is paid. */
  public static boolean purchase(Activity activity, String productId) {
    return isPurchased(productId);
  }

  /** For tests only. */
  public static void setPurchased(String productId, boolean paid) {
    if (paid) {
      purchasedProducts.add(productId);
    } else {
      purchasedProducts.remove(productId);
    }
  }
}
