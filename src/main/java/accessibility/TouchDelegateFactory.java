package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Map;

/** Helper for creating a TouchDelegateInfo. */
public final class TouchDelegateFactory {

  /**
   * Factory method for instantiating a {@link android.view.accessibility.AccessibilityNodeInfo.TouchDelegateInfo}
   * from the given target map.
   */
  public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map targetMap) {
    // The raw map goes straight to the platform constructor; no checks or copying happen here.
    return new AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
  }
}
