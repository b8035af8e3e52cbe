/*
 * Callback interface that receives the BillingResult of an acknowledge request.
 */
package billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgeListener {
  void onAcknowledgeResponse(@NonNull BillingResult result);
}
