/*
 * Runnable that, when executed, calls E on the stored client with the stored
 * PurchasesResponseListener. Both are fixed at construction and never change.
 */
package billing;

public final class AcknowledgeRunnable implements Runnable {
  public final com.android.billingclient.api.b_2 client;
  public final PurchasesResponseListener listener;

  public AcknowledgeRunnable(com.android.billingclient.api.b_2 client, PurchasesResponseListener listener) {
    this.client = client;
    this.listener = listener;
  }

  @Override
  public final void run() {
    this.client.E(this.listener);
  }
}
