/*
 * Runnable that holds a client and a BillingResult and, when run, passes the result to the
 * client's A method.
 */
package billing;

import com.android.billingclient.api.BillingResult;

public final class SetupRunnable implements Runnable {
  public final com.android.billingclient.api.b_2 client;
  public final BillingResult result;

  public SetupRunnable(com.android.billingclient.api.b_2 client, BillingResult result) {
    this.client = client;
    this.result = result;
  }

  @Override
  public final void run() {
    this.client.A(this.result);
  }
}
