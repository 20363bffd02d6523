/*
 * Runs a driver's home screen. It loads the day's income and today's and tomorrow's order lists,
 * then the driver profile for the side drawer, and also drives a pop-up panel that offers pending
 * orders for acceptance. On resume it checks the stored sign and then calls getHomeData, whose
 * result chains into setlectDriverInfo and then inflateView. Pending order ids live in OrderIdDao.
 * getOrderDetail or acceptOrders2 fetches one through getOrderInfo, which posts ACCPTE_ORDER so
 * that acceptOrders fills the panel and starts a one-second DAO_JI_SHI countdown on MyHandler.
 * Static panel views, the store, the current model and orderId are shared so that the static entry
 * points can drive the panel from outside the activity.
 */
package com.nordevia.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.DateUtil;
import com.cr.util.ImageLoadUtil;
import com.cr.util.QiniuUtil;
import com.cr.util.StringUtil;
import com.cr.util.ToastUtil;
import com.cr.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.common.Messages;
import com.nordevia.db.dao.OrderIdDao;
import com.nordevia.http.CommonHttp;
import com.nordevia.model.HomeModel;
import com.nordevia.model.JpushModel;
import com.nordevia.model.MyOrders;
import com.nordevia.model.SystemNoticeModel;
import com.nordevia.model.WXLoginUserInfo;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.map.RouteActivity;
import com.nordevia.util.SingUtil;
import com.nordevia.util.UIUtils;
import com.nordevia.util.UserUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页
 */
public class IndentActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener
		 {
	private DrawerLayout myDrawerLayout;
	/**
	 * One Gson instance is shared by the instance and static methods, both to build request bodies
	 * and to parse responses.
	 */
	private static Gson gson = new GsonBuilder().create();
	/**
	 * Parses the driver profile JSON in setlectDriverInfoResult.
	 */
	static Type driverInfo = new TypeToken<WXLoginUserInfo>() {
	}.getType();
	/**
	 * Parses the order detail JSON into the static model in getOrderInfo.
	 */
	static Type pushType = new TypeToken<JpushModel>() {
	}.getType();
	
	/**
	 * Set to 1 between onResume and onPause and to 0 otherwise. acceptOrders2 acts only while it
	 * is 1.
	 */
	private static int isResume=0;
	// 抽屉控制
	private RelativeLayout leftMenu;
	private ImageView driverHeader;
	private TextView leftName;
	private TextView myMoney;
	private TextView money;
	private TextView todayIndent;
	private TextView completeIndent;
	private ListView myTask;
	private RelativeLayout noTask;
	private RelativeLayout driverStatus;
	private ImageView indentImage;
	private TextView howTask;
	private TextView howSystemNews;

	/**
	 * A single loading dialog, created lazily by getHomeData or jiedan and reused after that. It
	 * is dismissed by the result callbacks.
	 */
	private LoadingProgressDialog dialog;
	/**
	 * Stays null until setlectDriverInfoResult succeeds. inflateLeftView does nothing while it is
	 * null.
	 */
	private WXLoginUserInfo driverInfoModel;

	private TextView date;
	private TextView jieOrsong;
	private TextView seviceType;
	private TextView carType;
	/**
	 * Static so the static methods can read and toggle the panel. GONE means no order is on
	 * screen, and getHomeDataResult and acceptOrders2 use that to decide whether to load a stored
	 * order.
	 */
	private static RelativeLayout acceptOrder;
	private TextView howMuch;
	private TextView yuyueTime;
	private TextView upCarAddress;
	private TextView endAddress;
	/**
	 * The tag holds the displayed order id. Its text also works as state: onPause reads a label
	 * starting with "接单（" as a running countdown, and showNextButton reads "订单超时" as a timeout.
	 */
	private static TextView accept;
	private TextView howLong2;
	private static TextView nextOrder;
	private static ImageView closeAccept;

	
	/**
	 * Set to the instance handler in onCreate so static code such as getOrderInfo can post
	 * messages to it.
	 */
	private static MyHandler myHandler;

	/**
	 * Message codes for MyHandler. SLEEP_TIME loads the next stored order, CLOSE_TIME hides the
	 * panel, DAO_JI_SHI is a countdown tick and ACCPTE_ORDER shows a fetched order.
	 */
	private static final int SLEEP_TIME = 300;
	private static final int CLOSE_TIME = 400;
	private static final int DAO_JI_SHI = 200;
	private static final int ACCPTE_ORDER = 500;

	/**
	 * Seconds left on the countdown. It starts at 120 for a fresh order or at the value onPause
	 * saved for the same order.
	 */
	private static int time;
	/**
	 * The store of pending order ids. It is created on the first onResume, and showNextButton
	 * returns early while it is still null.
	 */
	private static OrderIdDao orderDao;
	/**
	 * Detail of the order last fetched by getOrderInfo. acceptOrders, the accept click and
	 * startRouteAvtivity2 all read it.
	 */
	private static JpushModel model;
	/**
	 * Id of the order shown in the panel, set by acceptOrders. The close, next and failure paths
	 * remove this id from the store.
	 */
	private static String orderId;
	/**
	 * Null until the first successful home request, and acceptOrders returns early until then. The
	 * list adapter and yesOrNoCanJieDan index into its today and tomorrow lists.
	 */
	HomeModel homeModel;
	Type homeModelType = new TypeToken<HomeModel>() {
	}.getType();

	/**
	 * A system notice banner, filled by loadSystemNoticeData and hidden by its close button.
	 */
	private RelativeLayout publicBroad;
	private TextView broadTitle;
	private TextView broadTime;
	private TextView publicBroadInfo;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indent);
		UIUtils.setWindowStatusBarColor(this, R.color.orange2);
		// The handler field is already built during construction. Copying it here lets static
		// paths such as getOrderInfo and showNextButton post to this activity's queue.
		myHandler = handler;
		initView();
		// Resets the monthly reassignment counter before any data loads.
		judageTime();
		
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The store is created once and reused on later resumes.
		if(orderDao==null){
			orderDao = new OrderIdDao(this);
		}
		
		// Finishes the login screen if it is still open, so back does not return to it.
		isResume=1;
		if (LoginActivity.activity != null) {
			LoginActivity.activity.finish();
		}
		// Timeout, success and failure paths detach this listener, so it is reattached each time
		// the screen comes back.
		if(accept!=null){
			accept.setOnClickListener(this);
		}
		// If UIUtils.juageSingTime accepts the saved sign time, home data loads at once. Otherwise
		// SingUtil refreshes the sign first and loads on success; on failure it only shows a
		// network toast and nothing loads.
		if (UIUtils.juageSingTime(
				UserSPManager.getLongValueByKey("singTime"),
				System.currentTimeMillis())) {
			getHomeData();
		} else {
			SingUtil.getSing(new SingUtil.GetSingInterface() {
				@Override
				public void sucess() {
					getHomeData();
				}

				@Override
				public void faild() {
					ToastUtil.shortShow("网络故障，请检查您的网络连接");
				}
			});
		}
		
		
	}

	private void getHomeData() {
		// Reuses the dialog if it exists, so repeated loads never stack dialogs.
		if (dialog == null) {
			dialog = LoadingProgressDialog.show(this, "正在加载...", true);
		} else {
			dialog.show();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("driverId", UserUtil.getLoginUID());
		map.put("sing", UserSPManager.getVlaueByKey("sing"));
		// The server expects the parameters as one JSON string under the "data" key.
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("data", gson.toJson(map));
		// The last argument names getHomeDataResult, the method that takes the response.
		new CommonHttp(this).postAsync(
				"http://203.0.113.1:8880/app/selectAndroidHomesInfo",
				jsonMap, "getHomeDataResult");
		
	}
	private void getHomeDataResult(boolean flag, String msg, String resultData,
			String methodName) {
		if (flag) {
			// The first successful parse here is what lets acceptOrders pass its homeModel check.
			homeModel = gson.fromJson(resultData, homeModelType);
			// When the panel is hidden, the first stored order is loaded now. Orders that arrived
			// before home data existed are shown at this point.
			if (acceptOrder.getVisibility() == View.GONE) {
				getOrderDetail();
			}
			// The notice id is saved before the banner is shown, so each notice pops up once. A
			// notice whose id equals the saved one is skipped.
			if (homeModel.getSystemNotice() != null
					&& !homeModel.getSystemNotice().getAutoId()
							.equals(UserSPManager.getVlaueByKey("systemNoticeAutoId"))) {
				UserSPManager.saveVlaueByKey("systemNoticeAutoId", homeModel
						.getSystemNotice().getAutoId());
				loadSystemNoticeData(homeModel.getSystemNotice());
			}
			// The driver request that follows dismisses the dialog. Only a failure here dismisses
			// it directly.
			setlectDriverInfo();
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * Keeps the stored month in YYYYMM form. When nothing is stored, or the stored month differs
	 * from the current one, reassignmentNumber is reset to 0 and the current month is saved, so
	 * the counter restarts each month.
	 */
	private void judageTime() {
		if (StringUtil.isBlank(UserSPManager
				.getVlaueByKey("reassignmentTime"))) {
			UserSPManager.saveIntVlaueByKey("reassignmentNumber", 0);
			UserSPManager.saveVlaueByKey("reassignmentTime",
					DateUtil.getTimeYYYYMM(System.currentTimeMillis()));
		} else {
			if (!DateUtil.getTimeYYYYMM(System.currentTimeMillis()).equals(
					UserSPManager.getVlaueByKey("reassignmentTime"))) {
				UserSPManager.saveIntVlaueByKey(
						"reassignmentNumber", 0);
				UserSPManager.saveVlaueByKey("reassignmentTime",
						DateUtil.getTimeYYYYMM(System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Called from outside after an order id has been stored. With two or more stored ids it swaps
	 * the close button for the next button. With one id, while the panel shows a timeout, it
	 * cancels the queued 3-second message and loads the order right away.
	 */
	public static void showNextButton() {

		if (orderDao == null) {// 首页尚未打开：打开时再显示已存的订单
			return;
		}
		if(orderDao.findAll().size()>1){
			if (nextOrder != null) {
				nextOrder.setVisibility(View.VISIBLE);
				closeAccept.setVisibility(View.GONE);
			}
		}else if(acceptOrder.getVisibility() == View.VISIBLE
				&&accept.getText().toString().equals("订单超时")
				&&models.size() == 1){
			myHandler.removeCallbacksAndMessages(null);
			getOrderDetail();
		}
	}

	private void setlectDriverInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends UserUtil.getUID as unionId, which differs from the driverId that getHomeData
		// sends.
		map.put("unionId",
				UserUtil.getUID());
		map.put("sing", UserSPManager.getVlaueByKey("sing"));
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("data", gson.toJson(map));
		new CommonHttp(this).postAsync(
				"http://203.0.113.1:8880/app/selectDriverInfo", jsonMap,
				"setlectDriverInfoResult");
	}

	private void setlectDriverInfoResult(boolean flag, String msg,
			String resultData, String methodName) {

		if (flag) {
			// inflateView fills both the order list and the drawer, and the dialog closes on
			// either branch.
			driverInfoModel = gson.fromJson(resultData, driverInfo);
			inflateView();
			dialog.dismiss();
		} else {
			dialog.dismiss();
		}

	}

	private void inflateLeftView() {
		if (driverInfoModel != null) {
			if (StringUtil.isNotBlank(driverInfoModel.getPersonImg())) {
				// The avatar loads only when its URL is not blank, compressed to a 40dip square
				// and drawn as a circle.
				int width = getResources()
						.getDimensionPixelSize(R.dimen.dip_40);
				ImageLoadUtil.loadCirImage(QiniuUtil
						.getCompressImageUrl(driverInfoModel.getPersonImg(),
								width, width), driverHeader, 0);
			}
			leftName.setText(driverInfoModel.getName());
			howTask.setText(driverInfoModel.getNotCompleteOrderNum());
			myMoney.setText(driverInfoModel.getDricverIncome());

			// The unread badge shows only for a count above zero.
			if (Integer.parseInt(driverInfoModel.getSystemMsgNum()) > 0) {
				howSystemNews.setVisibility(View.VISIBLE);
				howSystemNews.setText(driverInfoModel.getSystemMsgNum());
			} else {
				howSystemNews.setVisibility(View.GONE);
			}

			// Status "0" shows the driverStatus block and hides both the order list and the empty
			// view. It overrides the choice inflateView made just before.
			if ("0".equals(driverInfoModel.getStatus())) {
				driverStatus.setVisibility(View.VISIBLE);
				noTask.setVisibility(View.GONE);
				myTask.setVisibility(View.GONE);
			} else {
				driverStatus.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Refreshes the shared models snapshot and fetches the detail of its first id. An empty store
	 * does nothing and leaves the panel as it is.
	 */
	public static void getOrderDetail(){
		models = orderDao.findAll();
		if (models.size() > 0) {
			getOrderInfo(models.get(0));
		}
	}
	
	public void acceptOrders() {
		// Runs through the ACCPTE_ORDER message.
		if (homeModel == null) {// 首页数据未到：到达时 getHomeDataResult 再显示已存的订单
			return;
		}
		// Checks the new order's use time against the driver's active orders.
		if(yesOrNoCanJieDan(model.getUseTime())){
			// Resumes a countdown that was saved by onPause for the same order; otherwise it
			// starts from 120 s. For example, after a pause at 45 s on order A, reopening A
			// continues from 45, and the saved value resets to -1 so it is used only once.
			if(onPauseTime>0&&onPauseOrderId.equals(orderId)){
				time=onPauseTime;
				onPauseTime=-1;
				onPauseOrderId="";
			}else{
				time = 120;
			}
			// Clears pending ticks so that two countdowns never run at the same time.
			if(myHandler!=null){
				myHandler.removeCallbacksAndMessages(null);
			}
			setCustomNameAndCar(model);
			howMuch.setText("车费 " + UIUtils.getPrice(model.getPrice()) + "元");
			yuyueTime.setText("用车时间" + UIUtils.getTime(model.getUseTime()));
			upCarAddress.setText(model.getDuseLocationDetailAddress());
			endAddress.setText(model.getAuseLocationDetailAddress());
			howLong2.setText("距离 约" + UIUtils.getLength(model.getDiscount()) + "公里");
			accept.setText("接单（" + time + "秒)");
			orderId = model.getOrderId();
			accept.setTag(model.getOrderId());
			accept.setBackgroundResource(R.drawable.look_goods_tag_orange);
			acceptOrder.setVisibility(View.VISIBLE);
			acceptOrder.setOnClickListener(this);
			nextOrder.setOnClickListener(this);
			closeAccept.setOnClickListener(this);
			if (1 == model.getPatternType()) {
				seviceType.setText("接机");
				jieOrsong.setText("预约接机");
			} else {
				seviceType.setText("送机");
				jieOrsong.setText("预约送机");
			}
			// With more than one stored id the next button shows; with exactly one, the close
			// button shows instead.
			if (models.size() > 1) {
				nextOrder.setVisibility(View.VISIBLE);
				closeAccept.setVisibility(View.GONE);
			} else if (models.size() == 1) {
				nextOrder.setVisibility(View.GONE);
				closeAccept.setVisibility(View.VISIBLE);
			}
			// The first tick comes one second later, and each tick then schedules the next.
			myHandler.sendEmptyMessageDelayed(DAO_JI_SHI, 1000);
		}else{
			// A conflicting order is dropped and the next stored one is fetched. This repeats
			// through the network until an order fits or the store is empty.
			orderDao.delete(models.get(0));
			getOrderDetail();
		}
	}

	private void setCustomNameAndCar(JpushModel model) {
		// Vehicle type codes 1, 2, 3 and 5 have labels. Any other value leaves the previous text
		// in place.
		switch (model.getVehicleType()) {
		case 1:
			carType.setText("经济型");
			break;
		case 2:
			carType.setText("舒适型");
			break;
		case 3:
			carType.setText("豪华型");
			break;
		case 5:
			carType.setText("商务型");
			break;
		default:
			break;
		}

	}

	/**
	 * Shows the given order, which need not be the first stored one, but only while the screen is
	 * resumed and no order is already on the panel.
	 */
	public static void acceptOrders2(String orderId) {
		if (isResume == 1) {
			if (acceptOrder.getVisibility() == View.GONE) {
				models = orderDao.findAll();
				getOrderInfo(orderId);
			}
		}
		
	}

	/**
	 * Snapshot of the stored order ids, refreshed after loads and deletions. Its size decides
	 * whether the next or the close button shows.
	 */
	private static List<String> models;

	/**
	 * Flattens two lists into rows. Position 0 is the today header, 1..T are today's orders, T+1
	 * is the tomorrow header and the rest are tomorrow's orders, where T is the size of today's
	 * list.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getItemViewType(int position) {
			int viewType = 0;// 今日/明日标题
			// Rows 0 and T+1 are headers, and every other row is an order.
			if (position != homeModel.getTodayOrders().size() + 1
					&& position != 0) {
				viewType = 1;// 订单
			}
			return viewType;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			// With no tomorrow orders the tomorrow header row is dropped. For example, T=2 and M=3
			// give 7 rows, while T=2 and M=0 give 3.
			if(homeModel.getTomorrowOrders().size() > 0){
				return homeModel.getTodayOrders().size()
						+ homeModel.getTomorrowOrders().size() + 2;
			}else{
				return homeModel.getTodayOrders().size()
						+ homeModel.getTomorrowOrders().size() + 1;
			}
			
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A new row is inflated every time; convertView is never reused.
			if (getItemViewType(position) == 1) {
				view = View.inflate(getApplicationContext(),
						R.layout.my_indent_list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.state = (ImageView) view.findViewById(R.id.state);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.hangBan = (TextView) view.findViewById(R.id.hangBan);
				holder.date = (TextView) view.findViewById(R.id.date);
				holder.dingDanBianHao = (TextView) view
						.findViewById(R.id.dingDanBianHao);
				holder.cutLineHigth = (TextView) view
						.findViewById(R.id.cutLineHigth);
				// Hides the divider under the last today row, just above the tomorrow header.
				if (position == homeModel.getTodayOrders().size()) {
					holder.cutLineHigth.setVisibility(View.GONE);
				} else {
					holder.cutLineHigth.setVisibility(View.VISIBLE);
				}
				// Today rows map position to index position-1. Tomorrow rows use position-2-T, so
				// with T=2, position 4 gives index 0.
				if (position <= homeModel.getTodayOrders().size()) {
					MyOrders order = homeModel.getTodayOrders()
							.get(position - 1);
					// Pattern type 1 gets the pickup icon, and any other value gets the send icon.
					if ("1".equals("" + order.getPatternType())) {
						holder.state.setImageResource(R.mipmap.jie);
					} else {
						holder.state.setImageResource(R.mipmap.icon_send);
					}
					// A blank flight number shows the placeholder message. Otherwise the flight
					// number is joined with the formatted use time.
					if (StringUtil.isBlank(order.getFilghtNumber())) {
						holder.hangBan.setText(Messages.NO_PLANE_INFO);
					} else {
						holder.hangBan.setText(order.getFilghtNumber()
								+ UIUtils.getTime3(order.getUseTime()));
					}
					holder.name.setText(order.getCustomerName());
					holder.date.setText("车费：￥" + order.getPrice() + "（一口价）");
					getDriverOrderStatus(order.getOrderStatus(),holder.dingDanBianHao,order.getStatus());
					// onItemClick reads the order back from this tag.
					view.setTag(order);
				} else {
					MyOrders order = homeModel.getTomorrowOrders().get(
							position - 2 - homeModel.getTodayOrders().size());
					if ("1".equals("" + order.getPatternType())) {
						holder.state.setImageResource(R.mipmap.jie);
					} else {
						holder.state.setImageResource(R.mipmap.icon_send);
					}
					if (StringUtil.isBlank(order.getFilghtNumber())) {
						holder.hangBan.setText(Messages.NO_PLANE_INFO);
					} else {
						holder.hangBan.setText(order.getFilghtNumber()
								+ UIUtils.getTime3(order.getUseTime()));
					}

					holder.name.setText(order.getCustomerName());
					holder.date.setText("车费：￥" + order.getPrice() + "（一口价）");
					getDriverOrderStatus(order.getOrderStatus(),holder.dingDanBianHao,order.getStatus());
					view.setTag(order);
				}

			} else {
				view = View.inflate(getApplicationContext(),
						R.layout.my_indent_list_item_toomrrow, null);
				TextView todayOrTommrrow = (TextView) view
						.findViewById(R.id.todayOrTommrrow);
				// Position 0 is the today header, and the only other header position is
				// tomorrow's.
				if (position == 0) {
					todayOrTommrrow.setText("今日任务");
				} else {
					todayOrTommrrow.setText("明日任务");
				}
			}
			return view;
		}

	}

	static class ViewHolder {
		ImageView state;
		TextView name;
		TextView hangBan;
		TextView date;
		TextView dingDanBianHao;
		TextView cutLineHigth;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the screen as not resumed, so acceptOrders2 ignores new orders.
		isResume=0;
		// Stops the countdown and any queued SLEEP_TIME or CLOSE_TIME message.
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		// A label starting with "接单（" means the countdown was running. Its seconds and order id
		// are saved for acceptOrders to resume.
		if(acceptOrder.getVisibility() == View.VISIBLE
				&&("接单（").equals(accept.getText().toString().substring(0, 3))){
			onPauseTime = time;
			onPauseOrderId = orderId;
		}else{
			onPauseTime = -1;
			onPauseOrderId = "";
		}
		
		// The panel is hidden while paused, and getHomeDataResult reloads a stored order after the
		// next resume.
		if (acceptOrder.getVisibility() == View.VISIBLE) {
			acceptOrder.setVisibility(View.GONE);
		}
		if (myDrawerLayout.isDrawerOpen(leftMenu)) {
			myDrawerLayout.closeDrawers();
		}
	}
	/**
	 * -1 means no countdown was saved.
	 */
	private int onPauseTime = -1;
	private String onPauseOrderId = "";

	private void initView() {
		// 左侧抽屉
		myDrawerLayout = (DrawerLayout) findViewById(R.id.myDrawerLayout);
		leftMenu = (RelativeLayout) findViewById(R.id.leftMenu);
		driverHeader = (ImageView) findViewById(R.id.driverHeader);
		leftName = (TextView) findViewById(R.id.leftName);
		money = (TextView) findViewById(R.id.money);
		todayIndent = (TextView) findViewById(R.id.todayIndent);
		completeIndent = (TextView) findViewById(R.id.completeIndent);
		myTask = (ListView) findViewById(R.id.myTask);
		// Both of these entries open MyIndentActivity, as the indent entry and leftThree also do
		// in onClick.
		findViewById(R.id.todayYuyue).setOnClickListener(this);
		findViewById(R.id.complete).setOnClickListener(this);
		indentImage = (ImageView) findViewById(R.id.indentImage);
		noTask = (RelativeLayout) findViewById(R.id.noTask);
		driverStatus = (RelativeLayout) findViewById(R.id.driverStatus);
		myMoney = (TextView) findViewById(R.id.myMoney);
		myMoney.setOnClickListener(this);// 余额进入钱包
		howTask = (TextView) findViewById(R.id.howTask);
		howSystemNews = (TextView) findViewById(R.id.howSystemNews);
		findViewById(R.id.mine).setOnClickListener(this);

		findViewById(R.id.indent).setOnClickListener(this);
		findViewById(R.id.callCenter).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);

		findViewById(R.id.leftOne).setOnClickListener(this);
		findViewById(R.id.leftTwo).setOnClickListener(this);
		findViewById(R.id.leftThree).setOnClickListener(this);
		findViewById(R.id.leftFour).setOnClickListener(this);
		findViewById(R.id.leftFive).setOnClickListener(this);
		findViewById(R.id.tuiChuLogin).setOnClickListener(this);

		// 接单与送单
		date = (TextView) findViewById(R.id.date);
		jieOrsong = (TextView) findViewById(R.id.jieOrsong);
		seviceType = (TextView) findViewById(R.id.seviceType);// 用车类型
		carType = (TextView) findViewById(R.id.carType);// 车辆型号
		acceptOrder = (RelativeLayout) findViewById(R.id.acceptOrder);
		howMuch = (TextView) findViewById(R.id.howMuch);
		yuyueTime = (TextView) findViewById(R.id.yuyueTime);
		upCarAddress = (TextView) findViewById(R.id.upCarAddress);
		endAddress = (TextView) findViewById(R.id.endAddress);
		accept = (TextView) findViewById(R.id.accept);
		howLong2 = (TextView) findViewById(R.id.howLong2);
		accept.setOnClickListener(this);
		nextOrder = (TextView) findViewById(R.id.nextOrder);
		// The click listener goes on closeAccept before the field is assigned; both refer to the
		// same view.
		findViewById(R.id.closeAccept).setOnClickListener(this);
		closeAccept = (ImageView) findViewById(R.id.closeAccept);
		findViewById(R.id.tipRoute).setOnClickListener(this);

		publicBroad = (RelativeLayout) findViewById(R.id.publicBroad);
		publicBroad.setOnClickListener(this);
		findViewById(R.id.closePublicBroad).setOnClickListener(this);
		broadTitle = (TextView) findViewById(R.id.broadTitle);
		broadTime = (TextView) findViewById(R.id.time);
		publicBroadInfo = (TextView) findViewById(R.id.publicBroadInfo);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position != homeModel.getTodayOrders().size() + 1) {// 不是明日任务标题
			if (position != 0) {// 不是今日任务标题

				MyOrders orders = (MyOrders) view.getTag();
				// Orders with status "0" or order status 5, 6 or 7, shown as completed or failed
				// in the list, open CarFareActivity. All other orders open OrderDetailActivity
				// with the order itself.
				if ("0".equals(orders.getStatus())
						|| "6".equals(orders.getOrderStatus())
						|| "7".equals(orders.getOrderStatus())
						|| "5".equals(orders.getOrderStatus())) {
					startOrderComplete(orders.getOrderId());
				} else {
					Intent intent = new Intent();
					intent.setClass(this, OrderDetailActivity.class);
					intent.putExtra(OrderDetailActivity.ORDER, orders);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intentTo(intent);
				}
			}
		}
	}

	private void startOrderComplete(String orderId) {
		Intent intent = new Intent();
		intent.setClass(this, CarFareActivity.class);
		intent.putExtra("orderId", orderId);
		// Passes the fixed flag value "4" to CarFareActivity.
		intent.putExtra("flag", "4");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentTo(intent);

	}
	
	private void getDriverOrderStatus(String status,TextView textStatus,String ctripOrderStatus){
		// Codes 2, 3 and 4 all display as in progress. An unknown code leaves the layout's own
		// text.
		switch (status) {
		case "1":
			textStatus.setText("未开始");
			textStatus.setTextColor(getResources().getColor(
					R.color.cut_line_gray2));
			break;
		case "4":
			textStatus.setText("正在进行中");
			textStatus.setTextColor(getResources().getColor(
					R.color.orange));
			break;
		case "2":
			textStatus.setText("正在进行中");
			textStatus.setTextColor(getResources().getColor(
					R.color.orange));
			break;
		case "3":
			textStatus.setText("正在进行中");
			textStatus.setTextColor(getResources().getColor(
					R.color.orange));
			break;
		case "5": //行程完成
			textStatus.setText("已完成");
			textStatus.setTextColor(getResources().getColor(
					R.color.money_green));
			break;
		case "6": //司机取消
			textStatus.setText("订单失败（司机取消）");
			textStatus.setTextColor(getResources().getColor(
					R.color.orange));
			break;
		case "7"://乘客取消
			textStatus.setText("订单失败（乘客取消）");
			textStatus.setTextColor(getResources().getColor(
					R.color.orange));
			break;
		default:
			break;
		}
		// A status "0" replaces whatever label the switch set with the passenger-cancelled text.
		if("0".equals(ctripOrderStatus)){
			textStatus.setText("订单失败（乘客取消）");
			textStatus.setTextColor(getResources().getColor(
					R.color.orange));
		}
	}

	private void inflateView() {
		money.setText(homeModel.getTodayIncomes().getTodayIncom());
		todayIndent
				.setText(homeModel.getTodayIncomes().getPrepareOrderNum());
		completeIndent.setText(homeModel.getTodayIncomes()
				.getCompleteOrderNum());
		// A new adapter is set on every load, so the rows always reflect the latest homeModel.
		if ((homeModel.getTodayOrders().size() + homeModel.getTomorrowOrders().size()) > 0) {// 有
			myTask.setVisibility(View.VISIBLE);
			myTask.setAdapter(new MyAdapter());
			myTask.setOnItemClickListener(this);
			noTask.setVisibility(View.GONE);
		} else {
			myTask.setVisibility(View.GONE);
			noTask.setVisibility(View.VISIBLE);
		}
		// The drawer is filled last so that its status check can override the list visibility
		// chosen above.
		inflateLeftView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine:
			myDrawerLayout.openDrawer(leftMenu);
			break;
		case R.id.indent:
			Intent intent3 = new Intent();
			intent3.setClass(this,MyIndentActivity.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(intent3);
			break;
		case R.id.callCenter:
			Intent intent = new Intent();
			intent.setClass(this, NeedHelpActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(intent);
			break;
		case R.id.todayYuyue:
			Intent intent2 = new Intent();
			intent2.setClass(this, MyIndentActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(intent2);
			break;
		case R.id.complete:
			Intent intent4 = new Intent();
			intent4.setClass(this,
					MyIndentActivity.class);
			intent4.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(intent4);
			break;
		case R.id.closePublicBroad:
			publicBroad.setVisibility(View.GONE);
			break;
		case R.id.tipRoute:
			startRouteAvtivity2();
			break;
		case R.id.accept:// 接单
			// The countdown stops before anything else, so a tick cannot time out the order while
			// it is being accepted.
			handler.removeCallbacksAndMessages(null);
			String orderId = (String) v.getTag();
			// Runs the time-conflict check again before sending. A conflicting order is removed
			// and the next one is loaded instead of being sent.
			if (ACCEPT_TAG == 0) {
				if(yesOrNoCanJieDan(model.getUseTime())){
				accept.setText("正在接单");
				jiedan(orderId);
				if(handler!=null){
					handler.removeCallbacksAndMessages(null);
				}
				}else{
					orderDao.delete(orderId);
					getOrderDetail();
				}
			} else {
				// Removes the order unless UIUtils.juadgeOrder returns true for it. It then loads
				// the next stored order or hides the panel and refreshes the driver data, and
				// resets the tag either way.
				if (!UIUtils.juadgeOrder(orderId, orderDao.findAll())) {
					orderDao.delete(orderId);
				}
				models = orderDao.findAll();
				if (models.size() > 0) {
					getOrderDetail();
					ACCEPT_TAG = 0;
				} else {
					acceptOrder.setVisibility(View.GONE);
					setlectDriverInfo();
					ACCEPT_TAG = 0;
				}
			}

			break;
		case R.id.closeAccept:
			// Closes the panel and removes only the shown order. Other stored ids stay and are
			// offered later.
			acceptOrder.setVisibility(View.GONE);
			if (!UIUtils.juadgeOrder(IndentActivity.orderId, models)) {
				orderDao.delete(IndentActivity.orderId);
			}
			accept.setOnClickListener(this);
			if(handler!=null){
				handler.removeCallbacksAndMessages(null);
			}
			break;
		case R.id.nextOrder:
			accept.setOnClickListener(this);
			// Both branches load the first stored order. The only difference is whether the
			// current one is removed first.
			if (!UIUtils.juadgeOrder(IndentActivity.orderId, orderDao.findAll())) {
				orderDao.delete(IndentActivity.orderId);
				getOrderDetail();
			}else{
				getOrderDetail();
			}

			break;
		case R.id.leftOne:
			Intent intent41 = new Intent();
			intent41.setClass(this, DriverInfoActivity.class);
			intent41.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(intent41);
			break;
		case R.id.leftTwo:
			Intent intent42 = new Intent();
			intent42.setClass(this,
					MyPerformanceActivity.class);
			intent42.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(intent42);
			break;
		case R.id.myMoney:
			Intent wallet = new Intent();
			wallet.setClass(this, WXTiXianActivity.class);
			wallet.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(wallet);
			break;
		case R.id.leftThree:
			Intent intent43 = new Intent();
			intent43.setClass(this,
					MyIndentActivity.class);
			intent43.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(intent43);
			break;
		case R.id.leftFour:
			Intent intent44 = new Intent();
			intent44.setClass(this,
					SystemNewsActivity.class);
			intent44.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(intent44);
			break;
		case R.id.setting:
			Intent intent45 = new Intent();
			intent45.setClass(this, SettingActivity.class);
			intent45.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(intent45);
			break;
		case R.id.leftFive:
			Intent intent46 = new Intent();
			intent46.setClass(this, FeedBackActivity.class);
			intent46.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(intent46);
			break;
		case R.id.tuiChuLogin:
			// Clears the countdown and the saved login before opening the login screen and closing
			// this one.
			time=0;
			UserSPManager.ClearLogin();
			Intent intent47 = new Intent();
			intent47.setClass(this, LoginActivity.class);
			intent47.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentTo(intent47);
			closeActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Treats today's and tomorrow's orders as one index range. With T=2, i=3 reads tomorrow index
	 * 1. It returns false at the first order that fails UIUtils.judageTime against the new time,
	 * unless that order has order status 5, 6 or 7 or status "0". Empty lists return true.
	 */
	public boolean yesOrNoCanJieDan(String time){
		boolean flag = true;
		for (int i = 0; i < homeModel.getTodayOrders().size()+homeModel.getTomorrowOrders().size(); i++) {
			if(i<homeModel.getTodayOrders().size()){
				if(!UIUtils.judageTime(time,homeModel.getTodayOrders().get(i).getUseTime())
						&&!"6".equals(homeModel.getTodayOrders().get(i).getOrderStatus())
						&&!"7".equals(homeModel.getTodayOrders().get(i).getOrderStatus())
						&&!"5".equals(homeModel.getTodayOrders().get(i).getOrderStatus())
						&&!"0".equals(homeModel.getTodayOrders().get(i).getStatus())){
					flag = false;
					break;
				}
			}else{
					if(!UIUtils.judageTime(time,homeModel.getTomorrowOrders().get(i-homeModel.getTodayOrders().size()).getUseTime())
							&&!"6".equals(homeModel.getTomorrowOrders().get(i-homeModel.getTodayOrders().size()).getOrderStatus())
							&&!"7".equals(homeModel.getTomorrowOrders().get(i-homeModel.getTodayOrders().size()).getOrderStatus())
							&&!"5".equals(homeModel.getTomorrowOrders().get(i-homeModel.getTodayOrders().size()).getOrderStatus())
							&&!"0".equals(homeModel.getTomorrowOrders().get(i-homeModel.getTodayOrders().size()).getStatus())){
						flag = false;
						break;
					}
			}
		}
		return flag;
	}

	private void jiedan(final String orderId) {
		if (dialog == null) {
			dialog = LoadingProgressDialog.show(this, "正在加载...", true);
		} else {
			dialog.show();
		}
		// Order status "1" is sent with the driver, the order and the sign, as an encrypted "data"
		// parameter.
		Map<String, String> map = new HashMap<String, String>();
		map.put("driverId", UserUtil.getLoginUID());
		map.put("orderId", orderId);
		map.put("orderStatus", "1");
		map.put("sing", UserSPManager.getVlaueByKey("sing"));
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("data", gson.toJson(map));
		HttpRequestUtil.requestFromURL(
				"http://203.0.113.1:8880/app/updateOrderAccept",
				params.getRequestParams(), new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A flag of 1 means the accept went through. The order leaves the
							// store, the buttons are disabled, and after 3 s SLEEP_TIME loads the
							// next order or CLOSE_TIME hides the panel. getHomeData then refreshes
							// the lists.
							if (1 == response.getInt("flag")) {
								if(handler!=null){
									handler.removeCallbacksAndMessages(null);
								}
								if(!UIUtils.juadgeOrder(orderId, orderDao.findAll())){
									orderDao.delete(orderId);
									models = orderDao.findAll();
								}
								accept.setText("接单成功");
								nextOrder.setOnClickListener(null);
								accept.setBackgroundResource(R.drawable.common_circle_background_bule);
								accept.setOnClickListener(null);
								closeAccept.setOnClickListener(null);
								if (models.size() > 0) {
									handler.sendEmptyMessageDelayed(SLEEP_TIME, 3000);
									if (models.size() == 1) {
										nextOrder.setVisibility(View.GONE);
										closeAccept.setVisibility(View.VISIBLE);
									} else {
										nextOrder.setVisibility(View.GONE);
										closeAccept.setVisibility(View.VISIBLE);
									}
								} else {
									handler.sendEmptyMessageDelayed(CLOSE_TIME,
											3000);
								}
								getHomeData();
								
							} else {
								// Any other flag shows the order as taken by someone else and
								// schedules the same 3-second next-or-close step based on the
								// remaining count.
								if(!UIUtils.juadgeOrder(orderId, orderDao.findAll())){
									orderDao.delete(orderId);
								}
								models = orderDao.findAll();
								accept.setText("订单被抢");
								nextOrder.setOnClickListener(null);
								accept.setOnClickListener(null);
								accept.setBackgroundResource(R.drawable.common_circle_background_orange);
								if(handler!=null){
									handler.removeCallbacksAndMessages(null);
								}
								if (models.size() > 1) {
									nextOrder.setVisibility(View.VISIBLE);
									handler.sendEmptyMessageDelayed(SLEEP_TIME, 3000);
								} else if (models.size() == 1) {
									handler.sendEmptyMessageDelayed(SLEEP_TIME, 3000);
									nextOrder.setVisibility(View.GONE);
									closeAccept.setVisibility(View.VISIBLE);
								} else {
									nextOrder.setVisibility(View.GONE);
									closeAccept.setVisibility(View.VISIBLE);
									handler.sendEmptyMessageDelayed(CLOSE_TIME,
											3000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();

					}

					// This failure overload and the one after it take the JSON and the string
					// error bodies. Both close the dialog and show the failed state.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						dialog.dismiss();
						setAcceptFailedLayout();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						dialog.dismiss();
						setAcceptFailedLayout();
					}
				});

	}

	private void setAcceptFailedLayout() {
		
		// Works on the static orderId of the shown order, not on the id passed to jiedan. Every
		// change here happens only when UIUtils.juadgeOrder returns false.
		if(!UIUtils.juadgeOrder(orderId, orderDao.findAll())){
			orderDao.delete(orderId);
			models = orderDao.findAll();
			accept.setText("接单失败");
			accept.setOnClickListener(null);
			accept.setBackgroundResource(R.drawable.common_circle_background_orange);
			if(handler!=null){
				handler.removeCallbacksAndMessages(null);
			}
			nextOrder.setOnClickListener(null);
			// As in the other result paths, stored orders mean the next one loads after 3 s, and
			// an empty store means the panel closes after 3 s.
			if(models.size()>1){
				nextOrder.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(SLEEP_TIME, 3000);
			}else if(models.size() == 1){
				handler.sendEmptyMessageDelayed(SLEEP_TIME, 3000);
				nextOrder.setVisibility(View.GONE);
			}else{
				nextOrder.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(CLOSE_TIME, 3000);
			}
		}
	
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the back press before the activity does.
		if (myDrawerLayout.isDrawerOpen(leftMenu)) {
			myDrawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}


	/**
	 * 跳转到导航界面
	 */
	private void startRouteAvtivity2() {
		String startJindDu = model.getDuseLocationLongitude();
		String startWeidDu = model.getDuseLocationLatitude();
		String endJindDu = model.getAuseLocationLongitude();
		String endWeidDu = model.getAuseLocationLatitude();
		String startAddress = model.getDuseLocationDetailAddress();
		String endAddress = model.getAuseLocationDetailAddress();
		String orderId = model.getOrderId();
		String phone = model.getCustomerMobile();

		// Navigation opens only when all four coordinates of the shown order are non-blank;
		// otherwise the tap does nothing.
		if (startJindDu == null || !StringUtil.isNotBlank(startJindDu)
				|| startWeidDu == null || !StringUtil.isNotBlank(startWeidDu)
				|| endJindDu == null || !StringUtil.isNotBlank(endJindDu)
				|| endWeidDu == null || !StringUtil.isNotBlank(endWeidDu)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, RouteActivity.class);
		intent.putExtra(RouteActivity.START_JING_DU, startJindDu);
		intent.putExtra(RouteActivity.START_WEI_DU, startWeidDu);
		intent.putExtra(RouteActivity.END_JING_DU, endJindDu);
		intent.putExtra(RouteActivity.END_WEI_DU, endWeidDu);
		intent.putExtra(RouteActivity.ORDER_ID, orderId);
		intent.putExtra(RouteActivity.SYART_ADRESS, startAddress);
		intent.putExtra(RouteActivity.END_ADRESS, endAddress);
		intent.putExtra(RouteActivity.CUSTOM_PHONE, phone);
		// Adds the extra "isJieDan" = "yes" to the RouteActivity intent.
		intent.putExtra("isJieDan", "yes");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentTo(intent);
	}

	private void loadSystemNoticeData(SystemNoticeModel noticeModel) {
		broadTitle.setText(noticeModel.getNoticeTitle());
		broadTime.setText(noticeModel.getMsgTime());
		publicBroadInfo.setText(noticeModel.getNoticeContent());
		publicBroad.setVisibility(View.VISIBLE);
	}

	/**
	 * Read by the accept click to choose its branch. Both the timeout path and that click reset it
	 * to 0.
	 */
	private static int ACCEPT_TAG = 0;
	/**
	 * Built as a field of the activity, so it handles messages on the main thread. myHandler is
	 * this same object once onCreate has run.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DAO_JI_SHI:
				// Counts down once per second and shows each value down to 0. For example, time 1
				// becomes 0 and displays 0 s, and the next tick reaches -1 and times the order
				// out.
				time--;
				if (time >= 0) {
					
					accept.setText("接单（" + time + "秒)");
					myHandler.sendEmptyMessageDelayed(DAO_JI_SHI, 1000);
				} else {
					// On timeout the order is removed from the store. The label shows the timeout,
					// and after 3 s the next stored order loads or the panel closes.
					myHandler.removeCallbacksAndMessages(null);
					String id = (String) accept.getTag();
					if(!UIUtils.juadgeOrder(id, orderDao.findAll())){
						orderDao.delete(id);
						models = orderDao.findAll();
					}
					if(models.size()>0){
						accept.setText("订单超时");
						accept.setOnClickListener(null);
						accept.setBackgroundResource(R.drawable.common_circle_background_orange);
						IndentActivity.this.handler.sendEmptyMessageDelayed(SLEEP_TIME, 3000);
					}else{
						accept.setText("订单超时");
						accept.setOnClickListener(null);
						accept.setBackgroundResource(R.drawable.common_circle_background_orange);
						myHandler.sendEmptyMessageDelayed(CLOSE_TIME, 3000);
					}
					
					ACCEPT_TAG = 0;
				}
				break;
			case SLEEP_TIME:
				// Reattaches the accept listener and clears the queue before loading the first
				// stored order.
				accept.setOnClickListener(IndentActivity.this);
				handler.removeCallbacksAndMessages(null);
				getOrderDetail();
				break;
			case CLOSE_TIME:
				// Hides the panel and reattaches the accept listener for the next order that
				// arrives.
				acceptOrder.setVisibility(View.GONE);
				accept.setOnClickListener(IndentActivity.this);
				break;
			case ACCPTE_ORDER:
				acceptOrders();
				break;
			}
		}
	}

	private MyHandler handler = new MyHandler();

	/**
	 * Static so that showNextButton and acceptOrders2 can call it without an instance. Only a flag
	 * of 1 stores the parsed order and posts ACCPTE_ORDER with no delay. Any other reply, or a
	 * failure, leaves the panel unchanged.
	 */
	private static void getOrderInfo(String orderId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", orderId);
		map.put("sing", UserSPManager.getVlaueByKey("sing"));
		EncryptRequestParams params = new EncryptRequestParams();
		params.put("data", gson.toJson(map));
		HttpRequestUtil.requestFromURL("http://203.0.113.1:8880/app/selectOrderDetail"
				,
				params.getRequestParams(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getInt("flag") == 1) {
								model = gson.fromJson(response.getString("data"), pushType);
								myHandler.sendEmptyMessageDelayed(ACCPTE_ORDER,0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

}
