/*
 * Callback interface that receives a BillingResult and a non-null list of f_2 values.
 */
package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchasesListener {
  void onPurchasesResponse(@NonNull BillingResult result, @NonNull List<com.android.billingclient.api.f_2> purchases);
}
