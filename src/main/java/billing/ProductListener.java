/*
 * Callback interface whose single method receives a non-null e_2 value.
 */
package billing;

import androidx.annotation.NonNull;

public interface ProductListener {
  void onUpdate(@NonNull com.android.billingclient.api.e_2 information);
}
