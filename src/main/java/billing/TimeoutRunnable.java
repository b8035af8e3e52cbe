/*
 * Cancels a Future that is still pending when this runs, then runs an optional follow-up Runnable.
 */
package billing;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.concurrent.Future;

public final class TimeoutRunnable implements Runnable {
  public final Future future;
  public final Runnable onTimeout;

  public TimeoutRunnable(Future future, Runnable onTimeout) {
    this.future = future;
    this.onTimeout = onTimeout;
  }

  @Override
  public final void run() {
    Future _future = this.future;
    Runnable _onTimeout = this.onTimeout;
    // A future that has already completed or been cancelled is left alone, and onTimeout is
    // skipped. cancel(true) may interrupt a running task, and a null onTimeout is allowed.
    if (!_future.isDone() && !_future.isCancelled()) {
      _future.cancel(true);
      zzb.zzj("BillingClient", "Async task is taking too long, cancel it!");
      if (_onTimeout != null) {
        _onTimeout.run();
      }

    }
  }
}
