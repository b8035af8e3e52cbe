/*
 * Immutable pairing of a BillingResult with a list that may be null; the constructor takes the
 * result first.
 */
package billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class ListResult {
  public final List list;
  public final BillingResult result;

  public ListResult(BillingResult result, @Nullable List list) {
    this.list = list;
    this.result = result;
  }

  public final BillingResult getResult() {
    return result;
  }

  public final List getList() {
    return list;
  }
}
