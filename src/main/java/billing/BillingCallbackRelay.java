/*
 * Relays billing callbacks into static native methods. Each listener method flattens its
 * BillingResult into a response code and debug message, turns any list into a typed array, and
 * calls one native method. The handle fixed at construction goes along with most calls.
 * onPurchasesUpdated calls j without it, and onBillingServiceDisconnected calls e with no
 * arguments. The no-argument constructor sets handle to 0.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.Collections;
import java.util.List;

public final class BillingCallbackRelay implements AcknowledgeListener, BillingStateListener, ConsumeListener, PurchaseHistoryListener, PurchasesResponseListener, PurchasesUpdatedListener, SkuDetailsListener {
   public final long handle;

   public BillingCallbackRelay() {
      handle = 0L;
   }

   @Override
   public final void onPurchasesResponse(BillingResult result, List<PurchaseData> purchasesList) {
      // The array is sized to the list, so toArray fills it in place. purchasesList must be
      // non-null here because size() is called on it directly.
      PurchaseData[] array = new PurchaseData[purchasesList.size()];
      purchasesList.toArray(array);
      k(result.getResponseCode(), result.getDebugMessage(), array, handle);
   }

   @Override
   public final void onAcknowledgeResponse(BillingResult result) {
      d(result.getResponseCode(), result.getDebugMessage(), handle);
   }

   @Override
   public final void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryData> list) {
      // A null history list is replaced by an empty one, so i receives a zero-length array rather
      // than null.
      if (list == null) {
         list = Collections.emptyList();
      }

      PurchaseHistoryData[] array = new PurchaseHistoryData[list.size()];
      list.toArray(array);
      i(result.getResponseCode(), result.getDebugMessage(), array, handle);
   }

   @Override
   public final void onBillingServiceDisconnected() {
      e();
   }

   @Override
   public final void onBillingSetupFinished(BillingResult result) {
      f(result.getResponseCode(), result.getDebugMessage(), handle);
   }

   @Override
   public final void onConsumeResponse(BillingResult result, String purchaseToken) {
      g(result.getResponseCode(), result.getDebugMessage(), purchaseToken, handle);
   }

   @Override
   public final void onPurchasesUpdated(BillingResult result, List<PurchaseData> list) {
      // This uses the same null-to-empty substitution as onPurchaseHistoryResponse. j is then
      // called without the handle.
      if (list == null) {
         list = Collections.emptyList();
      }

      PurchaseData[] array = new PurchaseData[list.size()];
      list.toArray(array);
      j(result.getResponseCode(), result.getDebugMessage(), array);
   }

   @Override
   public final void onSkuDetailsResponse(BillingResult result, List<SkuData> list) {
      // The same null-to-empty substitution means l is always given an array.
      if (list == null) {
         list = Collections.emptyList();
      }

      SkuData[] array = new SkuData[list.size()];
      list.toArray(array);
      l(result.getResponseCode(), result.getDebugMessage(), array, handle);
   }

   /**
    * Binds the relay to a caller-supplied handle. The value is passed unchanged to d, f, g, i, k
    * and l.
    */
   public BillingCallbackRelay(long handle) {
      this.handle = handle;
   }

   public static native void d(
           int responseCode,
           String debugMessage,
           long handle
   );

   public static native void e();

   public static native void f(
           int responseCode,
           String debugMessage,
           long handle
   );

   public static native void g(
           int responseCode,
           String debugMessage,
           String purchaseToken,
           long handle
   );

   public static native void i(
           int responseCode,
           String debugMessage,
           PurchaseHistoryData[] records,
           long handle
   );

   public static native void j(
           int responseCode,
           String debugMessage,
           PurchaseData[] purchases
   );

   public static native void k(
           int responseCode,
           String debugMessage,
           PurchaseData[] purchases,
           long handle
   );

   public static native void l(
           int responseCode,
           String debugMessage,
           SkuData[] details,
           long handle
   );

   public static native void h(int responseCode, String debugMessage, long handle);
}
