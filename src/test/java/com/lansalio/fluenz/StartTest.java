package com.lansalio.fluenz;

import static org.junit.Assert.assertNotNull;

import com.lansalio.fluenz.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    @Test
    public void splashLeadsToTheIntroVideo() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        waitFor("the intro video", () -> activity.getFragmentManager().findFragmentByTag(LoginActivity.VIDEO_SCREEN) != null);
        assertNotNull(activity.findViewById(R.id.try_button));
    }
}
