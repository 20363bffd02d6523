/*
 * Drives the login screen under Robolectric against the server stub, which records each code it
 * sends in its codes table. It covers the SMS countdown and its resend guard, phone login for
 * drivers in different server states, a WeChat sign-in that the entry screen refuses, and the
 * agreement screen. logInWith chains a driver's steps and reads back the code the app stored under
 * phoneCode once the server has answered.
 */
package com.nordevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nordevia.common.Messages;
import com.nordevia.common.Parameters;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.main.IndentActivity;
import com.nordevia.ui.main.LoginActivity;
import com.nordevia.ui.main.SevericeDealActivity;
import com.nordevia.ui.register.RegistActivity;
import com.nordevia.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS code, phone login, WeChat login and binding, driver agreement. */
public class LoginTest extends AppTestBase {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Counts the codes the server sent to this phone; a count of 1 proves that a tap during the
	 * countdown requested no second code.
	 */
	static long codesFor(String phone) {
		return BackendServer.table("codes").stream().filter(c -> phone.equals(c.get("phone"))).count();
	}

	/** Types the phone, asks for a code and types the one the server sent (or the given one). */
	static void logInWith(LoginActivity a, String phone, String code) {
		// Emptied first so that the wait below ends on this request's code, not on one left from
		// an earlier login.
		UserSPManager.saveVlaueByKey("phoneCode", "");
		type(a, R.id.userPhone, phone);
		a.findViewById(R.id.getCode).performClick();
		waitFor(() -> !UserSPManager.getVlaueByKey("phoneCode").isEmpty());
		// A null code means the correct one the app stored; any other is typed as given, for
		// example "x" to test rejection.
		type(a, R.id.phoneCode, code != null ? code : UserSPManager.getVlaueByKey("phoneCode"));
		a.findViewById(R.id.loginOrRegist).performClick();
	}

	@Test
	public void smsCodeCountsDownAndKeepsTheServersCode() {
		LoginActivity a = launch();
		// Ten digits are rejected with a toast before any request, and the button keeps its label.
		type(a, R.id.userPhone, "1391234567");
		a.findViewById(R.id.getCode).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals("点击获取", text(a, R.id.getCode));
		String phone = "13912345601";
		type(a, R.id.userPhone, phone);
		a.findViewById(R.id.getCode).performClick();
		// The countdown starts on the tap itself, before the server answers.
		assertEquals("60s", text(a, R.id.getCode));
		waitFor(() -> codesFor(phone) == 1 && !UserSPManager.getVlaueByKey("phoneCode").isEmpty());
		Map<String, String> sent = BackendServer.table("codes").stream().filter(c -> phone.equals(c.get("phone"))).findFirst().get();
		assertEquals(sent.get("code"), UserSPManager.getVlaueByKey("phoneCode"));
		// One second of the main looper ticks the countdown from 60s to 59s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59s", text(a, R.id.getCode));
		// A tap while counting changes nothing, as the unchanged label and the count of 1 below
		// confirm.
		a.findViewById(R.id.getCode).performClick();
		assertEquals("59s", text(a, R.id.getCode));
		// Another 61 seconds run the count past zero, and the button offers a new request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", text(a, R.id.getCode));
		assertEquals(1, codesFor(phone));
	}

	@Test
	public void phoneLoginLeadsEachDriverWhereTheServerSays() {
		// wrong code
		LoginActivity a = launch();
		logInWith(a, "13800138000", "x");
		assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// registered and bound: home, and the next start goes straight there
		type(a, R.id.phoneCode, UserSPManager.getVlaueByKey("phoneCode"));
		// The same screen, retried with the stored code, goes through.
		a.findViewById(R.id.loginOrRegist).performClick();
		// peek waits for the start without using it up; getNextStartedActivity then reads it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(IndentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("D1", UserSPManager.getVlaueByKey(UserSPManager.DRIVERID));
		// With the driver id kept, a new launch passes straight to home.
		LoginActivity again = launch();
		assertEquals(IndentActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// the test number needs no code; unknown to the server: registration without the phone rows
		UserSPManager.saveVlaueByKey(UserSPManager.DRIVERID, "");
		// Clearing the driver id above makes launch stop on the login screen again.
		LoginActivity b = launch();
		type(b, R.id.userPhone, "13000000000");
		b.findViewById(R.id.loginOrRegist).performClick();
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		RegistActivity r = follow(b, RegistActivity.class);
		// commitSuccsee is the bind panel: hidden here, and shown for the next driver.
		assertFalse(r.findViewById(R.id.commitSuccsee).isShown());
		assertFalse(r.findViewById(R.id.driverNumber).isShown());
		// registered without WeChat: the bind-WeChat panel
		LoginActivity c = launch();
		logInWith(c, "13700137000", null);
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		RegistActivity bind = follow(c, RegistActivity.class);
		assertTrue(bind.findViewById(R.id.commitSuccsee).isShown());
		assertEquals("绑定微信", text(bind, R.id.iKnow));
	}

	/** The stand-in answers as denied: the loading dialog closes and the driver is told. */
	@Test
	public void weChatSignInThatIsDeniedSaysSo() {
		LoginActivity a = launch();
		a.findViewById(R.id.wxLogin).performClick();
		// The dialog is a static field of LoginActivity, checked here while the entry screen opens
		// and again after it has answered.
		assertTrue(LoginActivity.loadingProgressDialog.isShowing());
		// The stored mode tells the entry screen whether a login or a binding asked for it:
		// WXLOGIN here, WX_BIND below.
		assertEquals(Parameters.WXLOGIN, UserSPManager.getVlaueByKey(Parameters.WX_BIND_OR_LOGIN));
		WXEntryActivity entry = follow(a, WXEntryActivity.class);
		assertFalse(LoginActivity.loadingProgressDialog.isShowing());
		assertEquals("微信授权未通过", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());

		// BING_WX_FORCE serves as both key and value; with it RegistActivity opens on the bind
		// panel.
		Intent bindIntent = new Intent().putExtra(Parameters.BING_WX_FORCE, Parameters.BING_WX_FORCE);
		RegistActivity r = open(RegistActivity.class, bindIntent);
		// Clears the toast left from the login half, so the assertion below can only match a toast
		// from this binding attempt.
		ShadowToast.reset();
		r.findViewById(R.id.iKnow).performClick();
		assertEquals(Parameters.WX_BIND, UserSPManager.getVlaueByKey(Parameters.WX_BIND_OR_LOGIN));
		follow(r, WXEntryActivity.class);
		assertEquals("微信授权未通过", ShadowToast.getTextOfLatestToast());
		// A denied binding leaves the bind panel up for another try.
		assertTrue(r.findViewById(R.id.commitSuccsee).isShown());
	}

	@Test
	public void agreementShowsTheAppsNameAndGoesBack() {
		LoginActivity a = launch();
		a.findViewById(R.id.driverDeal).performClick();
		SevericeDealActivity deal = follow(a, SevericeDealActivity.class);
		// The title is built from Messages.APP_NAME, so renaming the app changes it.
		assertEquals(Messages.APP_NAME + "司机使用协议", text(deal, R.id.title));
		deal.findViewById(R.id.toBack).performClick();
		assertTrue(deal.isFinishing());
	}
}
