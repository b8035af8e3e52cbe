package com.lansalio.fluenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalio.fluenz.activity.LoginActivity;
import com.lansalio.fluenz.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    private LoginActivity showLoginForm() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the intro video", () -> activity.findViewById(R.id.login_button) != null
                && activity.getFragmentManager().findFragmentByTag(LoginActivity.VIDEO_SCREEN) != null);
        activity.findViewById(R.id.login_button).performClick();
        waitFor("the login form", () -> activity.findViewById(R.id.email_field) != null);
        return activity;
    }

    private void logIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email_field)).setText(email);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void splashLeadsToTheIntroVideoAndItsLoginButtonToTheForm() throws Exception {
        LoginActivity activity = showLoginForm();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(LoginActivity.LOGIN_SCREEN));
    }

    @Test
    public void wrongPasswordShowsLoginFailed() throws Exception {
        LoginActivity activity = showLoginForm();
        logIn(activity, "ann@example.com", "wrong");
        waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
        TextView title = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_title);
        assertEquals(activity.getString(R.string.login_failed), title.getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginOpensTheMainMenuWithTheUsersLevels() throws Exception {
        LoginActivity login = showLoginForm();
        logIn(login, "ann@example.com", "secret1");
        Intent[] next = new Intent[1];
        waitFor("the main menu", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MenuActivity.class.getName(), next[0].getComponent().getClassName());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next[0]).setup().get();
        waitFor("the course list", () -> {
            ListView list = menu.findViewById(R.id.main_menu_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 2;
        });
        ListView list = menu.findViewById(R.id.main_menu_list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.append(texts(row)).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("Spanish"));
        assertTrue(shown.toString(), shown.toString().contains("French"));
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
