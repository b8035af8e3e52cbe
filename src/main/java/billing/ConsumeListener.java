/*
 * Callback interface that receives a consume request's BillingResult together with the purchase
 * token it concerned.
 */
package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

public interface ConsumeListener {
  void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken);
}
