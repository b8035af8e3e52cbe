package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/** Gives access to the platform's {@code ACTION_SET_PROGRESS} accessibility action. */
public final class SetProgressAction {
  /**
   * Returns the shared platform constant, so every caller gets the same instance.
   */
  public static AccessibilityNodeInfo.AccessibilityAction getAction() {
    return AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS;
  }
}
