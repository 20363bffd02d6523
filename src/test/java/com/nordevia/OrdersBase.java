package com.nordevia;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevia.ui.main.IndentActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the order tests: a driver of their own, orders, pushes, the way in to home. */
public abstract class OrdersBase extends AppTestBase {

	/** The driver the test made (see driver()). */
	protected static String me;

	/** Calls the server stub as the app does. */
	protected static JsonObject api(String name, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/app/" + name).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("data=" + URLEncoder.encode(json, "UTF-8")).getBytes(UTF_8));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), UTF_8)).getAsJsonObject();
	}

	/** Registers a new driver with a stored photo, sets the status and logs in as that driver. */
	protected static Map<String, String> driver(String status) throws Exception {
		me = api("updateDriverInfo", "{unionId:'u" + System.nanoTime() + "',name:'刘测试',personImg:'" + uploadPhoto("b") + "'}")
				.getAsJsonObject("data").get("driverId").getAsString();
		Map<String, String> d = BackendServer.table("drivers").stream().filter(r -> me.equals(r.get("driverId"))).findFirst().get();
		d.put("status", status);
		logIn(me);
		return d;
	}

	/** A new order of the driver ("" = free), at day (from today) and time "HH:mm"; more fields as pairs. */
	protected static String order(String driverId, int day, String time, Object... fields) {
		Map<String, Object> f = new HashMap<>(Map.of("driverId", driverId, "day", day, "time", time, "price", "128.00",
				"discount", "32500", "customerName", "王先生", "customerMobile", "13911112222", "filghtNumber", "CA1501",
				"patternType", 1, "vehicleType", 2));
		f.putAll(Map.of("duseLocationDetailAddress", "首都机场T3", "duseLocationLongitude", "116.6152", "duseLocationLatitude",
				"40.0524", "auseLocationDetailAddress", "建国路88号", "auseLocationLongitude", "116.4690",
				"auseLocationLatitude", "39.9087"));
		for (int i = 0; i < fields.length; i += 2) {
			f.put((String) fields[i], fields[i + 1]);
		}
		return BackendServer.addOrder(f);
	}

	/** The launcher, logged in: goes on to home; waits until home has its data. */
	protected static IndentActivity home() throws Exception {
		fresh();
		IndentActivity home = follow(launch(), IndentActivity.class);
		waitFor(() -> text(home, R.id.leftName).length() > 0);
		return home;
	}

	/** As in a new process, home has not run yet (statics outlive a test's app and files here). */
	protected static void fresh() throws Exception {
		for (String name : new String[] {"orderDao", "isResume"}) {
			Field field = IndentActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, "isResume".equals(name) ? 0 : null);
		}
	}

	/** The push service delivers a new order's notification. */
	protected static void push(String orderId) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE)
				.putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_NOTIFICATION)
				.putExtra(MessageReceiver.EXTRA_SUMMARY, "新订单").putExtra("orderId", orderId));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
