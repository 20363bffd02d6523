package com.nordevia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cr.http.HttpRequestUtil;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.main.LoginActivity;
import com.nordevia.util.QiniuFileUpload;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric (through its Application class) against the server stub in stubs/backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;

	@Before
	public void startServerAndClearPreferences() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, server.url());
		// UserSPManager keeps the preferences of the first Application it met: start each test empty
		Field field = UserSPManager.class.getDeclaredField("spLogin");
		field.setAccessible(true);
		((SharedPreferences) field.get(null)).edit().clear().commit();
	}

	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void restoreClock() {
		TimeZone.setDefault(ZONE);
	}

	/**
	 * The app and the server read the local day and hour through the default time zone: shift it so that
	 * the local time now is the given weekday (Calendar.MONDAY ..) and hour, whatever the real day is.
	 */
	protected static void setLocalTime(int dayOfWeek, int hour, int minute) {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Calendar now = Calendar.getInstance();
		Calendar wanted = (Calendar) now.clone();
		wanted.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		wanted.set(Calendar.HOUR_OF_DAY, hour);
		wanted.set(Calendar.MINUTE, minute);
		TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - now.getTimeInMillis()), "test"));
	}

	/** What login keeps of a driver of the server's, with a fresh sing. */
	protected static void logIn(String driverId) {
		UserSPManager.saveVlaueByKey(UserSPManager.DRIVERID, driverId);
		for (java.util.Map<String, String> driver : BackendServer.table("drivers")) {
			if (driverId.equals(driver.get("driverId"))) {
				UserSPManager.saveVlaueByKey(UserSPManager.UNIONID, driver.get("unionId"));
				UserSPManager.saveVlaueByKey(UserSPManager.DRIVERSTATUS, driver.get("status"));
			}
		}
		UserSPManager.saveVlaueByKey("sing", "test-sing");
		UserSPManager.saveLongVlaueByKey("singTime", System.currentTimeMillis());
	}

	/** The launcher, its permissions granted (else their request is the next started activity). */
	protected static LoginActivity launch() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Stores a photo as the app does (QiniuFileUpload to the server stub); returns the name it got. */
	protected static String uploadPhoto(String folder) {
		String[] photo = new String[1];
		new QiniuFileUpload(folder, new File[] {new File("src/main/res/mipmap/jie.png")}, new QiniuFileUpload.UploadHandler() {
			public void onSuccess(String[] names) {
				photo[0] = names[0];
			}

			public void onFailure() {
			}
		}).startUpload();
		waitFor(() -> photo[0] != null);
		return photo[0];
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that the given one started last, as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	/** Runs the main looper until the condition holds (responses of AsyncHttpClient arrive there). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every visible text on the screen, one a line. */
	public static String screenText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof EditText && ((EditText) view).getHint() != null) {
			out.append('[').append(((EditText) view).getHint()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
