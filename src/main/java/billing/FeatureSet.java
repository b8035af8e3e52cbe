/*
 * Collects integer feature codes through a builder and exposes them as a list. FeatureType has
 * source retention, so its constants exist only at compile time.
 */
package billing;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FeatureSet {
  @Retention(RetentionPolicy.SOURCE)
  public @interface FeatureType {
    int FEATURE_NONE = 0;
    int FEATURE_SUBSCRIPTIONS = 2;
  }

  public final ArrayList features;

  public FeatureSet(Set features) {
    Set set = features;
    // The builder's HashSet keeps one entry per code, so calling addSubscriptions twice still
    // yields a single 2. The copy into a new ArrayList takes the HashSet's iteration order, not
    // the order in which codes were added.
    this.features = new ArrayList(Collections.unmodifiableList(new ArrayList(set)));
  }

  public final ArrayList getFeatures() {
    return this.features;
  }

  @NonNull
  public static FeatureSetBuilder newBuilder() {
    return new FeatureSetBuilder();
  }

  public static final class FeatureSetBuilder {
    public final Set features;

    public FeatureSetBuilder() {
      this.features = new HashSet();
    }

    @NonNull
    public final FeatureSetBuilder addFeature(int feature) {
      this.features.add(feature);
      return this;
    }

    @NonNull
    public final FeatureSetBuilder addSubscriptions() {
      // This adds 2, the same value as FEATURE_SUBSCRIPTIONS, so it matches addFeature(2).
      this.features.add(2);
      return this;
    }

    @NonNull
    public final FeatureSet build() {
      return new FeatureSet(this.features);
    }
  }
}
