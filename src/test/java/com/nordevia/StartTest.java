/*
 * Starts LoginActivity under Robolectric and checks that the application is a DriverApplication
 * held in AppRunData.mContext, and that the code button's text and both login buttons show.
 */
package com.nordevia;

import com.nordevia.common.AppRunData;
import com.nordevia.ui.main.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensThroughTheApplicationClass() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DriverApplication);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(RuntimeEnvironment.getApplication(), AppRunData.mContext);
		assertEquals("点击获取", text(activity, R.id.getCode));
		// isShown is true only when the view and all its parents are visible and attached after
		// setup().
		assertTrue(activity.findViewById(R.id.loginOrRegist).isShown());
		assertTrue(activity.findViewById(R.id.wxLogin).isShown());
	}
}
