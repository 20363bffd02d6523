/*
 * Walks driver registration through its three steps in RegistActivity under Robolectric. Entries
 * are typed with focus changes, and values pass between steps through UserSPManager. The server
 * stub supplies phone codes and the driver table. The camera, gallery and brand picker are played
 * by hand: the test reads each started intent, writes or picks a file, and feeds the result back
 * with receiveResult. saveDriver and the other preference writes let a test skip straight to a
 * later step, and submitLosingTheNetwork cuts the server address in the middle of the four photo
 * uploads.
 */
package com.nordevia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cr.http.HttpRequestUtil;
import com.cr.util.SDUtil;
import com.nordevia.common.AppRunData;
import com.nordevia.common.Parameters;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.main.CarBrandActivity;
import com.nordevia.ui.main.IndentActivity;
import com.nordevia.ui.main.LoginActivity;
import com.nordevia.ui.main.UseCameraActivity;
import com.nordevia.ui.register.RegistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration 1/3 driver, 2/3 car (brand picker), 3/3 photos and submission. */
public class RegisterTest extends AppTestBase {

	/** Types text into a field and moves the focus off it, which runs the field's check. */
	static void enter(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		// The field must hold focus first, because clearFocus on an unfocused view reports no
		// focus change and the check would not run.
		field.requestFocus();
		field.setText(text);
		field.clearFocus();
	}

	static boolean shown(Activity a, int id) {
		// isShown is true only when the view and all of its ancestors are visible, so a hidden
		// parent step counts as not shown.
		return a.findViewById(id).isShown();
	}

	/** Taps a button and lets the fragment transaction it commits run. */
	static void tapNext(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void next(Activity a, int id, String toast) {
		// Used where a step must refuse: the tap's latest toast has to equal the expected message.
		a.findViewById(id).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static RegistActivity registration(String extra) {
		Intent intent = new Intent();
		// With null, the intent carries no extra and the phone and code fields are shown;
		// otherwise the extra's name doubles as its value.
		if (extra != null) intent.putExtra(extra, extra);
		return open(RegistActivity.class, intent);
	}

	@Test
	public void driverInfoChecksEachFieldThenOpensCarInfo() {
		LoginActivity login = launch();
		LoginTest.logInWith(login, "13912345610", null);
		// Login moves on only after its request completes, so the test waits for the started
		// activity before following it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		RegistActivity r = follow(login, RegistActivity.class);
		assertEquals("司机注册（1/3）", text(r, R.id.titleText));
		assertFalse(shown(r, R.id.driverNumber));
		next(r, R.id.driverInfoNext, "请输入真实姓名");
		// A one-character name shows the tip and the error mark, while 王小明 hides the tip and shows
		// the check mark.
		enter(r, R.id.driverName, "张");
		assertTrue(shown(r, R.id.tipDriverName) && shown(r, R.id.nameImage) && !shown(r, R.id.icon_right_name));
		enter(r, R.id.driverName, "王小明");
		assertTrue(!shown(r, R.id.tipDriverName) && shown(r, R.id.icon_right_name));
		// Fourteen digits are refused; the 18-character number ending in X is accepted.
		enter(r, R.id.driverCard, "11010119900101");
		assertTrue(shown(r, R.id.tipDriverCard));
		next(r, R.id.driverInfoNext, "请输入正确的身份证号码");
		enter(r, R.id.driverCard, "11010119900101123X");
		assertTrue(shown(r, R.id.icon_right_card));
		// A lone space counts as an invalid licence number.
		enter(r, R.id.driverprovide, " ");
		assertTrue(shown(r, R.id.tipDriverProvide));
		next(r, R.id.driverInfoNext, "请输入正确的驾驶证号码");
		enter(r, R.id.driverprovide, "110100201001");
		next(r, R.id.driverInfoNext, "请选择领证日期");
		// Tapping the date field opens the picker, and tapping the picker closes it and fills the
		// date.
		r.findViewById(R.id.driverdate).performClick();
		assertTrue(shown(r, R.id.datePickerP));
		r.findViewById(R.id.datePickerP).performClick();
		assertTrue(!shown(r, R.id.datePickerP) && shown(r, R.id.icon_right_date));
		tapNext(r, R.id.driverInfoNext);
		assertEquals("司机注册（2/3）", text(r, R.id.titleText));
		assertTrue(shown(r, R.id.carInfoNext) && !shown(r, R.id.driverInfoNext));
		// Moving on to step 2 saves every step-1 value under these preference keys; the date is
		// kept as the text shown, such as 2010年1月1日.
		assertEquals("王小明", UserSPManager.getVlaueByKey("name"));
		assertEquals("11010119900101123X", UserSPManager.getVlaueByKey("idcard"));
		assertEquals("13912345610", UserSPManager.getVlaueByKey("phone"));
		assertEquals("110100201001", UserSPManager.getVlaueByKey("archivesNumber"));
		assertEquals(text(r, R.id.driverdate), UserSPManager.getVlaueByKey("getLicenseDate"));
		assertTrue(text(r, R.id.driverdate).matches("\\d{4}年\\d{1,2}月\\d{1,2}日"));
	}

	/** Registration not after a phone login: the phone is checked with the server, which sends the code. */
	@Test
	public void driverInfoWithoutPhoneLoginAsksTheServerForTheCode() {
		RegistActivity r = registration(null);
		assertTrue(shown(r, R.id.driverNumber) && shown(r, R.id.phoneCode));
		// Ten digits show the tip and hide the get-code button; eleven digits show it.
		enter(r, R.id.driverNumber, "1380013800");
		assertTrue(shown(r, R.id.tipdriverNumber) && !shown(r, R.id.getCode));
		enter(r, R.id.driverNumber, "13800138000");
		assertTrue(!shown(r, R.id.tipdriverNumber) && shown(r, R.id.getCode));
		r.findViewById(R.id.getCode).performClick();
		// The server stub reports 13800138000 as already registered.
		waitForToast("该手机号已被注册");
		String phone = "13912345611";
		enter(r, R.id.driverNumber, phone);
		r.findViewById(R.id.getCode).performClick();
		// The stored code appears only after the server answers, and the button then counts down
		// from 60s.
		waitFor(() -> !UserSPManager.getVlaueByKey("phoneCode").isEmpty());
		assertEquals("60s", text(r, R.id.getCode));
		String code = BackendServer.table("codes").stream().filter(c -> phone.equals(c.get("phone"))).findFirst().get().get("code");
		// The server's code with an extra digit appended is refused.
		enter(r, R.id.phoneCode, code + "1");
		assertTrue(shown(r, R.id.tipcode) && !shown(r, R.id.icon_right_code));
		enter(r, R.id.phoneCode, code);
		assertTrue(!shown(r, R.id.tipcode) && shown(r, R.id.icon_right_code));
	}

	/**
	 * Stores valid step-1 values so a test can pass step 1 with a single tap; phone 13912345612 is
	 * the number later checked on the submitted driver.
	 */
	static void saveDriver() {
		for (String[] kv : new String[][] {{"name", "王小明"}, {"idcard", "11010119900101123X"}, {"phone", "13912345612"},
				{"archivesNumber", "110100201001"}, {"getLicenseDate", "2010年1月1日"}}) {
			UserSPManager.saveVlaueByKey(kv[0], kv[1]);
		}
	}

	/** Picks brand, series and type in the picker (or leaves it) and hands the answer back. */
	static void pickBrand(RegistActivity r, int... rows) {
		r.findViewById(R.id.carBrand).performClick();
		// The brand field starts the picker for a result, so its intent is taken and the picker is
		// opened as its own activity.
		Intent asked = shadowOf(r).getNextStartedActivity();
		CarBrandActivity picker = open(CarBrandActivity.class, asked);
		ListView list = (ListView) picker.findViewById(R.id.carList);
		for (int row : rows) {
			// Rows are tapped in order: brand, then series, then type, each tap moving the list
			// one level down.
			list.performItemClick(null, row, row);
		}
		if (rows.length == 0) {
			assertEquals("奥迪", list.getItemAtPosition(0));
			// With no rows the first brand must be 奥迪, and back leaves without a choice.
			picker.findViewById(R.id.toBack).performClick();
		}
		assertTrue(picker.isFinishing());
		// Whatever the picker set, or did not set, is handed back to the registration screen as
		// the answer.
		shadowOf(r).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void carInfoTakesTheBrandFromThePickerThenOpensPhotos() {
		saveDriver();
		RegistActivity r = registration(Parameters.NO_REGIST_PHONE);
		tapNext(r, R.id.driverInfoNext);
		assertEquals("司机注册（2/3）", text(r, R.id.titleText));
		// An empty plate shows the tip, and step 2 then refuses with the plate message.
		enter(r, R.id.carNumberText, "");
		assertTrue(shown(r, R.id.tipCarNumber));
		next(r, R.id.carInfoNext, "请输入正确的车牌号码");
		enter(r, R.id.carNumberText, "京C11111");
		enter(r, R.id.carColor, "白色");
		assertTrue(shown(r, R.id.icon_right_carnumber) && shown(r, R.id.icon_right_color));
		next(r, R.id.carInfoNext, "请选择车辆品牌");
		pickBrand(r);
		// Leaving the picker keeps the hint text, so step 2 still refuses for the brand.
		assertEquals("请输入车辆型号", text(r, R.id.carBrand));
		next(r, R.id.carInfoNext, "请选择车辆品牌");
		pickBrand(r, 1, 0, 1); // 宝马 3系 325Li M运动套装
		assertEquals("宝马-3系-325Li M运动套装", text(r, R.id.carBrand));
		assertTrue(shown(r, R.id.icon_right_brand));
		next(r, R.id.carInfoNext, "请填写车辆所有人");
		enter(r, R.id.carMaster, "王小明");
		tapNext(r, R.id.carInfoNext);
		assertEquals("司机注册（3/3）", text(r, R.id.titleText));
		assertEquals("京C11111", UserSPManager.getVlaueByKey("vehiclePlateNumber"));
		assertEquals("宝马-3系-325Li M运动套装", UserSPManager.getVlaueByKey("brand"));
		assertEquals("王小明", UserSPManager.getVlaueByKey("owner"));
	}

	/** Back on the screen (from another app or the picker) what was typed or picked stays; recreated, it starts again. */
	@Test
	public void registrationKeepsEntriesOnResumeAndStartsAgainWhenRecreated() {
		saveDriver();
		UserSPManager.saveVlaueByKey("color", "黑色");
		UserSPManager.saveVlaueByKey("brand", "奥迪-A4L-2.0T 时尚型");
		// The preferences hold 黑色 and a brand, so step 2 opens with those filled in.
		ActivityController<RegistActivity> c = Robolectric.buildActivity(RegistActivity.class,
				new Intent().putExtra(Parameters.NO_REGIST_PHONE, Parameters.NO_REGIST_PHONE)).setup();
		RegistActivity r = c.get();
		enter(r, R.id.driverName, "李小明");
		// A pause and resume must keep the typed 李小明 and not reload the saved name.
		c.pause().resume();
		assertEquals("李小明", text(r, R.id.driverName));
		tapNext(r, R.id.driverInfoNext);
		assertEquals("奥迪-A4L-2.0T 时尚型", text(r, R.id.carBrand));
		pickBrand(r, 1, 0, 1);
		c.pause().resume();
		assertEquals("宝马-3系-325Li M运动套装", text(r, R.id.carBrand));
		// Recreating resets the screen to step 1, with a single child in its content; the saved
		// values still let tapNext pass.
		r = c.recreate().get();
		assertEquals(1, ((ViewGroup) r.findViewById(R.id.content)).getChildCount());
		tapNext(r, R.id.driverInfoNext);
		assertTrue(shown(r, R.id.carInfoNext) && !shown(r, R.id.driverInfoNext));
	}

	static File photo(String path, int width) throws Exception {
		// Writes a width-by-60 JPEG; the width marks which photo a stored file came from in
		// storedWidth.
		File file = new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The run plays the camera: writes the photo where it was asked to and answers RESULT_OK. */
	static File camera(Activity from, int width) throws Exception {
		// The screen must just have started an image capture that names its output file through
		// EXTRA_OUTPUT.
		Intent capture = shadowOf(from).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File file = photo(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), width);
		// No result data is sent, since the app reads the file it named itself.
		shadowOf(from).receiveResult(capture, Activity.RESULT_OK, null);
		return file;
	}

	static void tap(Activity a, int frame, int how) throws Exception {
		Thread.sleep(2); // the app names its photo files by the millisecond
		a.findViewById(frame).performClick();
		assertTrue(shown(a, R.id.choosePhotoMethod));
		// how is R.id.takePhoto or R.id.choosePhoto in the chooser that the frame tap opens.
		a.findViewById(how).performClick();
	}

	static void gallery(RegistActivity r, int frame, int width) throws Exception {
		tap(r, frame, R.id.choosePhoto);
		Intent pick = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The file name includes the width, so each picked photo is a separate file in the app's
		// temp directory.
		File file = photo(SDUtil.getTempDir() + "/gallery" + width + ".jpg", width);
		shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** The frame shows a photo (not its placeholder) and a delete mark. */
	static boolean hasPhoto(RegistActivity r, int frame, int bottom) {
		ImageView image = (ImageView) r.findViewById(frame);
		// A loaded photo is shown at dip_150 pixels wide, and the delete mark below it must also
		// be visible.
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return shown != null && shown.getWidth() == r.getResources().getDimensionPixelSize(R.dimen.dip_150) && shown(r, bottom);
	}

	/** The width of the photo the storage serves at url. */
	static int storedWidth(String url) throws Exception {
		// Only the header is decoded, so outWidth gives the width without loading the pixels; a
		// stream that cannot be decoded leaves -1.
		try (InputStream in = new URL(HttpRequestUtil.resolveUrl(url)).openStream()) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, bounds);
			return bounds.outWidth;
		}
	}

	@Test
	public void photosAreTakenUploadedAndTheDriverIsSubmitted() throws Exception {
		saveDriver();
		// These are the step-2 values, plus the sign-in ids the submission sends.
		for (String[] kv : new String[][] {{"vehiclePlateNumber", "京C22222"}, {"color", "黑色"}, {"brand", "奥迪-A4L-2.0T 时尚型"},
				{"owner", "王小明"}, {"unionId", "union-new"}, {"openPlatformId", "open-new"}}) { // unionId as a WeChat sign-in keeps it
			UserSPManager.saveVlaueByKey(kv[0], kv[1]);
		}
		RegistActivity r = registration(Parameters.NO_REGIST_PHONE);
		tapNext(r, R.id.driverInfoNext);
		tapNext(r, R.id.carInfoNext);
		assertEquals("司机注册（3/3）", text(r, R.id.titleText));
		gallery(r, R.id.driverLicenseImg, 80);
		assertTrue(hasPhoto(r, R.id.driverLicenseImg, R.id.bootomDriverLicense));
		tap(r, R.id.driverPhotoImg, R.id.takePhoto);
		// The driver photo comes from the app's own camera request, 90 pixels wide.
		camera(r, 90);
		assertTrue(hasPhoto(r, R.id.driverPhotoImg, R.id.bootomDriverPhoto));
		// The third photo is still missing, so submission is refused.
		next(r, R.id.congimCommit, "请上传汽车行驶证");
		// With this device model the car licence photo goes through UseCameraActivity, which
		// itself asks the camera and returns the result.
		AppRunData.DEVICE_MODE = "SM-G9500";
		tap(r, R.id.carDriverPhoto, R.id.takePhoto);
		Intent asked = shadowOf(r).getNextStartedActivity();
		UseCameraActivity useCamera = open(UseCameraActivity.class, asked);
		camera(useCamera, 100);
		assertTrue(useCamera.isFinishing());
		shadowOf(r).receiveResult(asked, shadowOf(useCamera).getResultCode(), shadowOf(useCamera).getResultIntent());
		assertTrue(hasPhoto(r, R.id.carDriverPhoto, R.id.bootomCarDriverPhoto));
		gallery(r, R.id.carphotoImg, 110);
		assertTrue(hasPhoto(r, R.id.carphotoImg, R.id.bootomCarPhoto));
		// Deleting clears the frame, so the 110-wide photo is never uploaded and the 120-wide one
		// replaces it.
		r.findViewById(R.id.deleteCarphotoImg).performClick();
		assertFalse(hasPhoto(r, R.id.carphotoImg, R.id.bootomCarPhoto));
		next(r, R.id.congimCommit, "请上传车辆照片");
		gallery(r, R.id.carphotoImg, 120);
		// the server refuses (no phone, no WeChat), then the network goes after the photos: told, not left waiting
		UserSPManager.saveVlaueByKey("phone", "");
		UserSPManager.saveVlaueByKey("unionId", "");
		r.findViewById(R.id.congimCommit).performClick();
		waitForToast("缺少手机号码");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		UserSPManager.saveVlaueByKey("phone", "13912345612");
		UserSPManager.saveVlaueByKey("unionId", "union-new");
		submitLosingTheNetwork(r);
		waitForToast("请检查您的网络");
		// After a failed upload, neither the dialog nor the success view may remain.
		assertFalse(ShadowDialog.getLatestDialog().isShowing() || shown(r, R.id.commitSuccsee));
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, server.url());
		r.findViewById(R.id.congimCommit).performClick();
		waitFor(() -> shown(r, R.id.commitSuccsee));
		assertEquals("提交成功", text(r, R.id.titleText));
		Map<String, String> driver = BackendServer.table("drivers").stream()
				.filter(d -> "union-new".equals(d.get("unionId"))).findFirst().get();
		assertEquals("13912345612", driver.get("phone"));
		assertEquals("京C22222", driver.get("vehiclePlateNumber"));
		// A new registration is expected to be stored with status 0.
		assertEquals("0", driver.get("status"));
		// Each stored photo's width matches its source: 80 from the gallery, 90 from the camera,
		// 100 through UseCameraActivity, and 120 from the second gallery pick.
		assertEquals(80, storedWidth(driver.get("driverLicenseImg")));
		assertEquals(90, storedWidth(driver.get("personImg")));
		assertEquals(100, storedWidth(driver.get("drivingLicenseImg")));
		assertEquals(120, storedWidth(driver.get("vehicleImg")));
		// The new driver's id is saved locally, and 知道了 then leads to home.
		assertEquals(driver.get("driverId"), UserSPManager.getVlaueByKey(UserSPManager.DRIVERID));
		assertEquals("知道了", text(r, R.id.iKnow));
		r.findViewById(R.id.iKnow).performClick();
		assertEquals(IndentActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps submit and runs the screen until the fourth photo's upload has started, then takes the network away. */
	static void submitLosingTheNetwork(RegistActivity r) throws Exception {
		// Runs everything already queued first, so no earlier message is mistaken for part of this
		// submission.
		shadowOf(Looper.getMainLooper()).idle();
		// A set is used so that each upload's handler is counted once, however many of its
		// messages are seen.
		Set<Handler> uploads = new HashSet<>();
		r.findViewById(R.id.congimCommit).performClick();
		// The 1 ms sleep between passes lets the upload threads post to the main queue, and the
		// 10-second real-time limit fails the test rather than hanging it.
		for (long end = System.currentTimeMillis() + 10000; uploads.size() < 4; Thread.sleep(1)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The head of the main queue is read through its private field, without running it.
			Message next = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
			if (next != null && next.what == 2 && next.getTarget() != null && next.getTarget().getClass().getName().startsWith("com.loopj")) {
				uploads.add(next.getTarget()); // an upload's start
			}
			// Only a message already due is run, and none once four uploads have started.
			if (next != null && uploads.size() < 4 && next.getWhen() <= SystemClock.uptimeMillis()) {
				shadowOf(Looper.getMainLooper()).runOneTask(); // only the head, so no upload's start goes unseen
			}
		}
		// The remaining uploads and the submission now go to a port that refuses connections.
		System.setProperty(HttpRequestUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
	}
}
