/*
 * Callback interface for billing connection events: setup completion with its result, and
 * disconnection.
 */
package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

public interface BillingStateListener {
  void onBillingServiceDisconnected();

  void onBillingSetupFinished(@NonNull BillingResult result);
}
