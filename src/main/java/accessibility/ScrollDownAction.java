package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/** Gives access to the platform's {@code ACTION_SCROLL_DOWN} accessibility action. */
public final class ScrollDownAction {

  /**
   * Returns the shared platform constant, so every caller gets the same instance.
   */
  public static AccessibilityNodeInfo.AccessibilityAction getAction() {
    return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;
  }
}
