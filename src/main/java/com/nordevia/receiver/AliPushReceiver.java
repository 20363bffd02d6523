/*
 * Handles push callbacks. When a notification arrives, its orderId is checked against the ids kept
 * by OrderIdDao. A new id is stored, the store is trimmed, and IndentActivity accepts the order
 * and shows its next button. Without a logged-in user, both arrival and opening go to
 * LoginActivity, and the other callbacks only log.
 */
package com.nordevia.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.nordevia.db.dao.OrderIdDao;
import com.nordevia.ui.main.IndentActivity;
import com.nordevia.ui.main.LoginActivity;
import com.nordevia.util.UserUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AliPushReceiver extends MessageReceiver {
	// 消息接收部分的LOG_TAG
	public static final String REC_TAG = "receiver";
	/**
	 * Created lazily on the first notification, because building it needs a Context.
	 */
	private OrderIdDao orderDao;

	@Override
	public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
			Log.e("nnn", summary);
		if (orderDao == null) {
			orderDao = new OrderIdDao(context);
		}
		//查询数据库中的orderID开始判断
		String orderId = extraMap.get("orderId");
		if(!UserUtil.isUserLogin()){
			//回到登陆界面重新登陆
			Intent i = new Intent(context, LoginActivity.class);
			// NEW_TASK is required to start an activity from a non-activity context such as a
			// receiver, and CLEAR_TOP drops any activities above an existing LoginActivity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}else{
			//在登陆状态之下判断
			List<String> list = orderDao.findAll();
			// A repeated push for an order that is already stored does nothing.
			if (juadgeOrder(orderId, list)) {
				orderDao.addOrder(orderId);
				list = orderDao.findAll();
				// With six ids the query yields a..f, findAll returns [f, e, d, c, b, a], and
				// get(5) is a, the row the query returned first; one row is removed per new id.
				if(list.size() > 5){
					orderDao.delete(list.get(5));
				}
				IndentActivity.acceptOrders2(orderId);
				IndentActivity.showNextButton();
			}
		}
	}
	
	
	//判断是否存在数据库中
	private boolean juadgeOrder(String orderId,List<String> list){
		// Returns true when orderId matches no stored id, and an empty list gives true.
		boolean flag = true;
		for(int i = 0;i<list.size();i++){
			if(orderId.equals(list.get(i))){
				flag = false;
				break;
			}
		}
		return flag;
	}

	@Override
	protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
		Log.i(REC_TAG, "onNotificationReceivedInApp \uFF1A  : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
	}

	@Override
	public void onMessage(Context context, CPushMessage cPushMessage) {
		try {
			Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle());
			JSONObject json = new JSONObject(cPushMessage.getContent());
			// Content that is not JSON, or that lacks an int flag, throws, and the catch only logs
			// it.
			json.getInt("flag");
		} catch (Exception e) {
			Log.i(REC_TAG, e.toString());
		}

	}

	@Override
	public void onNotificationOpened(Context context, String title, String summary, String extraMap) {

		if(!UserUtil.isUserLogin()){
			//回到登陆界面重新登陆
			Intent i = new Intent(context, LoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}else {
			Intent i = new Intent(context, IndentActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}

	@Override
	public void onNotificationRemoved(Context context, String messageId) {
		Log.i(REC_TAG, "onNotificationRemoved "+"\uff1a" + " " + messageId);
	}


	@Override
	protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
		Log.i(REC_TAG, "onNotificationClickedWithNoAction \uff1a  : " + title + " : " + summary + " : " + extraMap);
	}
}
