/*
 * Callable that queries through the client's static G with the stored type and the constant 9,
 * then reports the outcome to the listener. The call itself returns null.
 */
package billing;

import com.google.android.gms.internal.play_billing.zzu;

import java.util.concurrent.Callable;

public final class QueryCallable implements Callable {
  public final com.android.billingclient.api.b_2 client;
  public final String type;
  public final PurchasesResponseListener listener;

  public QueryCallable(com.android.billingclient.api.b_2 client, String type, PurchasesResponseListener listener) {
    this.client = client;
    this.type = type;
    this.listener = listener;
  }

  @Override
  public final Object call() throws Exception {
    PurchasesResult result = com.android.billingclient.api.b_2.G(this.client, this.type, 9);
    // A null purchase list is never passed on; zzu.zzk() goes to the listener in its place.
    if (result.getPurchases() != null) {
      this.listener.onPurchasesResponse(result.getResult(), result.getPurchases());
    } else {
      this.listener.onPurchasesResponse(result.getResult(), zzu.zzk());
    }

    return null;
  }
}
