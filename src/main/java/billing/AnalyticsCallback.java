/*
 * Callback interface with one method per logged value type; ProtoFactory builds values of the zzfb
 * and zzff kinds.
 */
package billing;

import com.google.android.gms.internal.play_billing.zzfb;
import com.google.android.gms.internal.play_billing.zzff;
import com.google.android.gms.internal.play_billing.zzgd;

public interface AnalyticsCallback {
  void onAnalyticsLogged(zzfb log);

  void onProductLogged(zzff apiEvent);

  void onEventLogged(zzgd event);
}
