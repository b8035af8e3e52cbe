package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/** Gives access to the platform's {@code ACTION_IME_ENTER} accessibility action. */
public final class ImeEnterAction {

  /**
   * Returns the shared platform constant; no new action object is built.
   */
  public static AccessibilityNodeInfo.AccessibilityAction getAction() {
    return AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER;
  }
}
