package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/** Gives access to the platform's {@code ACTION_PAGE_LEFT} accessibility action. */
public final class PageLeftAction {
  /**
   * Returns the shared platform constant; no new action object is built.
   */
  public static AccessibilityNodeInfo.AccessibilityAction getAction() {
    return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT;
  }
}
