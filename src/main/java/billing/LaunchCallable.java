/*
 * Callable that stores a client, a Bundle, an Activity and a ResultReceiver, and on call() passes
 * them to the client's c0. It returns null, so its Future carries only completion or c0's
 * exception.
 */
package billing;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.concurrent.Callable;

public final class LaunchCallable implements Callable {
  public final com.android.billingclient.api.b_2 client;
  public final Bundle extras;
  public final Activity activity;
  public final ResultReceiver resultReceiver;

  public LaunchCallable(com.android.billingclient.api.b_2 client, Bundle extras, Activity activity, ResultReceiver resultReceiver) {
    this.client = client;
    this.extras = extras;
    this.activity = activity;
    this.resultReceiver = resultReceiver;
  }

  @Override
  public final Object call() throws Exception {
    client.c0(this.extras, this.activity, this.resultReceiver);
    return null;
  }
}
