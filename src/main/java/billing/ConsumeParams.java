/*
 * Holds a purchase token and builds it through ConsumeParamsBuilder. The builder's build() copies
 * purchaseToken in through the static setToken and throws IllegalArgumentException if
 * setPurchaseToken was never called with a non-null value. An instance made with the public
 * constructor keeps a null token until setToken is called on it.
 */
package billing;

import androidx.annotation.NonNull;

public final class ConsumeParams {
  public String token;

  public ConsumeParams() {

  }

  @NonNull
  public static ConsumeParamsBuilder newBuilder() {
    return new ConsumeParamsBuilder();
  }

  public static void setToken(ConsumeParams params, String token) {
    params.token = token;
  }

  @NonNull
  public final String getToken() {
    return this.token;
  }

  public static final class ConsumeParamsBuilder {
    public String purchaseToken;

    public ConsumeParamsBuilder() {

    }

    @NonNull
    public final ConsumeParamsBuilder setPurchaseToken(@NonNull String purchaseToken) {
      this.purchaseToken = purchaseToken;
      return this;
    }

    @NonNull
    public final ConsumeParams build() {
      if (this.purchaseToken != null) {
        ConsumeParams consumeParams = new ConsumeParams();
        ConsumeParams.setToken(consumeParams, this.purchaseToken);
        return consumeParams;
      }

      throw new IllegalArgumentException("Purchase token must be set");
    }
  }
}
