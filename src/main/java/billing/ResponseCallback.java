/*
 * Public callback interface whose single method receives a non-null ResponseDetails.
 */
package billing;

import androidx.annotation.NonNull;

@PublicApi
public interface ResponseCallback {
  @PublicApi
  void onResponse(@NonNull ResponseDetails result);
}
