/*
 * Handles a tap on a push system notification. A logged-out user is sent to LoginActivity. For a
 * logged-in user, the notification's orderId may be recorded in OrderIdDao and passed to
 * IndentActivity, which is then opened.
 */
package com.nordevia.ui.main;

import android.content.Intent;

import com.alibaba.sdk.android.push.MiPushSystemNotificationActivity;
import com.nordevia.db.dao.OrderIdDao;
import com.nordevia.util.UIUtils;
import com.nordevia.util.UserUtil;

import java.util.List;
import java.util.Map;

public class MiPushActivity extends MiPushSystemNotificationActivity {

    private OrderIdDao orderDao;

    /**
     * 消息打开事件，可在这里处理相关业务
     *
     * @param title 标题
     * @param summary 摘要
     * @param extMap 扩展内容
     */
    @Override
    protected void onMiPushSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        // The DAO is created lazily on first use and reused for later notifications opened in this
        // instance.
        if (orderDao == null) {
            orderDao = new OrderIdDao(MiPushActivity.this);
        }
        String orderId = extMap.get("orderId");

        if (!UserUtil.isUserLogin()) {
            Intent i = new Intent(MiPushActivity.this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            List<String> list = orderDao.findAll();
            // The id is stored and handed to IndentActivity only when UIUtils.juadgeOrder accepts
            // it against the ids already stored. IndentActivity is opened in either case.
            if (UIUtils.juadgeOrder(orderId, list)) {
                // 继续添加
                orderDao.addOrder(orderId);
                list = orderDao.findAll();
                // Keeps at most five stored ids: when an add makes six, the entry at index 5 in
                // findAll's order is deleted.
                if (list.size() > 5) {
                    // 需要删除一个。
                    orderDao.delete(list.get(5));
                }

                IndentActivity.acceptOrders2(orderId);
                IndentActivity.showNextButton();
            }
            Intent i = new Intent(MiPushActivity.this, IndentActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        }

    }
}
