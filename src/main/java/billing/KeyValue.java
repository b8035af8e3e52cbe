/*
 * Immutable pair of a name and a value, either of which may be null.
 */
package billing;

import androidx.annotation.Nullable;

public final class KeyValue {
  @Nullable
  public final String name;
  @Nullable
  public final String value;

  public KeyValue(@Nullable String name, @Nullable String value) {
    this.name = name;
    this.value = value;
  }

  @Nullable
  public String getName() {
    return name;
  }

  @Nullable
  public String getValue() {
    return value;
  }
}
