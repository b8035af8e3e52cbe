/*
 * Callable that holds a client and two strings and, when called, returns the result of the
 * client's S method applied to them in order.
 */
package billing;

import java.util.concurrent.Callable;

public final class PairCallable implements Callable {
  public final com.android.billingclient.api.b_2 client;
  public final String first;
  public final String second;

  public PairCallable(com.android.billingclient.api.b_2 client, String first, String second) {
    this.client = client;
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object call() throws Exception {
    return this.client.S(first, second);
  }
}
