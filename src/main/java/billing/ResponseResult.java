/*
 * Immutable pairing of a BillingResult with a separate int response code, which the constructor
 * takes independently of the result's own code.
 */
package billing;

import com.android.billingclient.api.BillingResult;

public final class ResponseResult {
  public final BillingResult result;
  public final int responseCode;

  public ResponseResult(BillingResult result, int responseCode) {
    this.result = result;
    this.responseCode = responseCode;
  }

  public final BillingResult getResult() {
    return result;
  }

  public final int getResponseCode() {
    return responseCode;
  }
}
