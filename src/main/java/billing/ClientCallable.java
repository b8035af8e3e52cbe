/*
 * Callable that captures a client and five arguments at construction. When called, it passes them
 * in the same order to the client's R method and returns whatever R returns. The field named
 * listener holds a BillingFlowParams.
 */
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class ClientCallable implements Callable {
  public final com.android.billingclient.api.b_2 client;
  public final int type;
  public final String packageName;
  public final String sku;
  public final com.android.billingclient.api.BillingFlowParams listener;
  public final Bundle extras;

  public ClientCallable(
      com.android.billingclient.api.b_2 client,
      int type,
      String packageName,
      String sku,
      com.android.billingclient.api.BillingFlowParams listener,
      Bundle extras) {
    this.client = client;
    this.type = type;
    this.packageName = packageName;
    this.sku = sku;
    this.listener = listener;
    this.extras = extras;
  }

  @Override
  public final Object call() throws Exception {
    return this.client.R(this.type, this.packageName, this.sku, this.listener, this.extras);
  }
}
