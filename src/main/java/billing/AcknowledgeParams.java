/*
 * Holds a purchase token and builds it through AcknowledgeParamsBuilder. The builder's build()
 * copies purchaseToken in through the static setToken and throws IllegalArgumentException when
 * setPurchaseToken was never given a non-null value. An instance made with the public constructor
 * keeps a null token until setToken is called on it.
 */
package billing;

import androidx.annotation.NonNull;

public final class AcknowledgeParams {
  public String token;

  public AcknowledgeParams() {

  }

  @NonNull
  public static AcknowledgeParamsBuilder newBuilder() {
    return new AcknowledgeParamsBuilder();
  }

  public static void setToken(AcknowledgeParams params, String token) {
    params.token = token;
  }

  @NonNull
  public final String getToken() { return token; }

  public static final class AcknowledgeParamsBuilder {
    public String purchaseToken;

    public AcknowledgeParamsBuilder() {

    }

    @NonNull
    public final AcknowledgeParamsBuilder setPurchaseToken(@NonNull String purchaseToken) {
      this.purchaseToken = purchaseToken;
      return this;
    }

    @NonNull
    public final AcknowledgeParams build() {
      if (this.purchaseToken != null) {
        AcknowledgeParams acknowledgeParams = new AcknowledgeParams();
        AcknowledgeParams.setToken(acknowledgeParams, this.purchaseToken);
        return acknowledgeParams;
      }

      throw new IllegalArgumentException("Purchase token must be set");
    }
  }
}
