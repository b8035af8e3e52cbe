/*
 * Callable that asks the client's static U for a ListResult for the stored type and hands its
 * result and list to the listener unchanged. The list may therefore be null, as ListResult allows.
 * The call returns null.
 */
package billing;

import java.util.concurrent.Callable;

public final class QueryPurchasesCallable implements Callable {
  public final com.android.billingclient.api.b_2 client;
  public final String type;
  public final PurchaseHistoryListener listener;

  public QueryPurchasesCallable(com.android.billingclient.api.b_2 client, String type, PurchaseHistoryListener listener) {
    this.client = client;
    this.type = type;
    this.listener = listener;
  }

  @Override
  public final Object call() throws Exception {
    ListResult list = com.android.billingclient.api.b_2.U(client, this.type);
    this.listener.onPurchaseHistoryResponse(list.getResult(), list.getList());
    return null;
  }
}
