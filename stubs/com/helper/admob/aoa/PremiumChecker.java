// Stand-in for the helper library's premium check: a key is premium once the billing stand-in
// reports it bought, which only a test's own call can make happen.
package com.helper.admob.aoa;

public final class PremiumChecker {

  public static boolean isPremium(String purchaseKey) {
    return PurchaseHelper.isPurchased(purchaseKey);
  }
}
