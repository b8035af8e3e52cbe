/*
 * Builds the log values that AnalyticsCallback receives.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.zzfa;
import com.google.android.gms.internal.play_billing.zzfb;
import com.google.android.gms.internal.play_billing.zzfe;
import com.google.android.gms.internal.play_billing.zzff;
import com.google.android.gms.internal.play_billing.zzfh;
import com.google.android.gms.internal.play_billing.zzfj;

public final class ProtoFactory {
  /**
   * Fills an inner zzfj item with the result's response code, debug message and apiEvent, attaches
   * it to the outer builder, then sets type there. For example, apiEvent 3 and type 5 put 3 on the
   * item and 5 on the outer value.
   */
  public static zzfb buildPurchaseLog(int apiEvent, int type, BillingResult result) {
    zzfa purchaseLogBuilder = zzfb.zzv();
    zzfh itemBuilder = zzfj.zzv();
    itemBuilder.zzj(result.getResponseCode());
    itemBuilder.zzi(result.getDebugMessage());
    itemBuilder.zzk(apiEvent);
    purchaseLogBuilder.zzi(itemBuilder);
    purchaseLogBuilder.zzk(type);
    return (zzfb) purchaseLogBuilder.zzc();
  }

  /**
   * Only type is set on the builder before zzc() is called.
   */
  public static zzff buildCountLog(int type) {
    zzfe countBuilder = zzff.zzv();
    countBuilder.zzj(type);
    return (zzff) countBuilder.zzc();
  }
}
