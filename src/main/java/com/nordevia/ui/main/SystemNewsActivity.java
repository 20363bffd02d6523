/*
 * Loads the system notices for the logged-in driver into a list, showing an empty view when there
 * are none. onCreate first makes sure a current sing is stored. When UIUtils.juageSingTime returns
 * false for the saved singTime, it fetches a new one through SingUtil before requesting. getData
 * posts driverId and sing as one JSON string under data. CommonHttp then calls getDataResult by
 * name, which parses the JSON list and sets a fresh adapter.
 */
package com.nordevia.ui.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cr.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.http.CommonHttp;
import com.nordevia.model.SystemNoticeModel;
import com.nordevia.sp.UserSPManager;
import com.nordevia.util.SingUtil;
import com.nordevia.util.UIUtils;
import com.nordevia.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息：服务器发布的公告列表
 */
public class SystemNewsActivity extends BaseActivity implements View.OnClickListener {
	private ListView newsList;
	private List<SystemNoticeModel> notices = new ArrayList<SystemNoticeModel>();
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_news);
		((TextView) findViewById(R.id.title)).setText("系统消息");
		findViewById(R.id.toBack).setOnClickListener(this);
		newsList = (ListView) findViewById(R.id.newsList);
		// The noNews view shows while no adapter is set or the adapter has no rows, so it also
		// covers the time before the first reply.
		newsList.setEmptyView(findViewById(R.id.noNews));
		if (UIUtils.juageSingTime(UserSPManager.getLongValueByKey("singTime"), System.currentTimeMillis())) {
			getData();
		} else {
			SingUtil.getSing(new SingUtil.GetSingInterface() {
				@Override
				public void sucess() {
					getData();
				}

				@Override
				public void faild() {
					// If the sing fetch fails, the list is never requested and only a toast
					// appears.
					ToastUtil.shortShow("网络故障，请检查您的网络连接");
				}
			});
		}
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("driverId", UserUtil.getLoginUID());
		map.put("sing", UserSPManager.getVlaueByKey("sing"));
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		// All parameters travel as a single JSON string in the data entry, which is the only entry
		// CommonHttp copies into the request.
		jsonMap.put("data", gson.toJson(map));
		new CommonHttp(this).postAsync("http://203.0.113.10:8880/app/selectSystemNotices", jsonMap, "getDataResult");
	}

	/**
	 * CommonHttp calls this method reflectively under the name "getDataResult". Renaming it or
	 * changing its four parameters makes the lookup fail, and the failure is only logged.
	 */
	private void getDataResult(boolean flag, String msg, String resultData, String methodName) {
		if (flag) {
			List<SystemNoticeModel> list = gson.fromJson(resultData, new TypeToken<List<SystemNoticeModel>>() {
			}.getType());
			// Gson returns null for an empty or "null" body. Keeping the previous list in that
			// case means the adapter never reads from a null source.
			if (list != null) {
				notices = list;
			}
			// A new adapter is set after each successful load so the list redraws from the current
			// notices.
			newsList.setAdapter(new MyAdapter());
		} else {
			ToastUtil.shortShow("获取消息失败，请稍后重试");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toBack) {
			closeActivity();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id because notices carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a reused convertView is refilled with the notice at this
			// position.
			if (convertView == null) {
				convertView = View.inflate(SystemNewsActivity.this, R.layout.system_news_item, null);
			}
			SystemNoticeModel notice = notices.get(position);
			((TextView) convertView.findViewById(R.id.newsTitle)).setText(notice.getNoticeTitle());
			((TextView) convertView.findViewById(R.id.newsTime)).setText(notice.getMsgTime());
			((TextView) convertView.findViewById(R.id.newsContent)).setText(notice.getNoticeContent());
			return convertView;
		}
	}
}
