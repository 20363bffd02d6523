/*
 * Shows the logged-in driver's income and withdrawal records in a list with three tabs. getData
 * fetches the records once. When the reply's flag is 1, the data is parsed, split by incomeType
 * into inList ("1") and outList ("2"), and the adapter is attached. The tabs only repoint the
 * shared list field and refresh the adapter, which reads that field on every call, so switching
 * tabs sends no new request.
 */
package com.nordevia.ui.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.model.MyIncomeDetail;
import com.nordevia.util.UIUtils;
import com.nordevia.util.UserUtil;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyBillActivity extends BaseActivity implements View.OnClickListener {
    private TextView lineOne, lineTwo, lineThree;
    private ListView billClassify;
    Gson gson = new GsonBuilder().create();
    /**
     * allList holds every parsed record, inList those of type "1" and outList those of type "2".
     * list refers to whichever of them the adapter is showing and is not a copy.
     */
    List<MyIncomeDetail> allList = new ArrayList<MyIncomeDetail>();
    List<MyIncomeDetail> inList = new ArrayList<MyIncomeDetail>();
    List<MyIncomeDetail> outList = new ArrayList<MyIncomeDetail>();
    List<MyIncomeDetail> list = new ArrayList<MyIncomeDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill);
        initView();
        getData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("收支明细");
        findViewById(R.id.all).setOnClickListener(this);
        findViewById(R.id.out).setOnClickListener(this);
        findViewById(R.id.in).setOnClickListener(this);
        findViewById(R.id.toBack).setOnClickListener(this);
        lineOne = (TextView) findViewById(R.id.lineOne);
        lineTwo = (TextView) findViewById(R.id.lineTwo);
        lineThree = (TextView) findViewById(R.id.lineThree);
        billClassify = (ListView) findViewById(R.id.listBill);
    }

    /**
     * Puts the driverId and incomeType map, as a JSON string, into the single "data" parameter of
     * EncryptRequestParams.
     */
    private void getData() {
        Map<String, String> map = new HashMap();
        map.put("driverId", UserUtil.getLoginUID());
        map.put("incomeType", "");
        EncryptRequestParams params = new EncryptRequestParams();
        params.put("data", gson.toJson(map));
        HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/selectIncomeInfo", params.getRequestParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Only a flag of 1 fills the lists. Any other flag, a failed request,
                            // or an exception while reading or parsing leaves the screen without
                            // an adapter, and the exception is only printed.
                            if (response.getInt("flag") == 1) {
                                allList = gson.fromJson(response.getString("data"), type);
                                // The screen starts on the all tab by pointing list at allList.
                                list = allList;
                                // 计算收入支出表
                                getInAndOutList();
                                inflateView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

    /**
     * A null or empty allList leaves inList and outList as they were. Records whose type is
     * neither "1" nor "2" appear only under the all tab. For example, types 1, 2 and 3 give one
     * entry each in inList and outList and three in allList.
     */
    private void getInAndOutList(){
        if(allList!=null && allList.size()>0){
            for(int x=0;x<allList.size();x++){
                if("1".equals(allList.get(x).getIncomeType())){
                    inList.add(allList.get(x));
                }else if("2".equals(allList.get(x).getIncomeType())){
                    outList.add(allList.get(x));
                }
            }
        }
    }

    /**
     * Creates a new adapter over the shared list field. A null list, which Gson returns when the
     * data value is JSON null, leaves the ListView without an adapter.
     */
    private void inflateView() {
        if (list != null) {
            adapter = new MyAdapter();
            billClassify.setAdapter(adapter);
        }
    }

    /**
     * The TypeToken keeps the List element type, which erasure would otherwise lose, so Gson
     * builds each element as a MyIncomeDetail.
     */
    Type type = new TypeToken<List<MyIncomeDetail>>() {
    }.getType();

    private MyAdapter adapter;

    /**
     * Each tab shows one underline view, hides the other two and repoints list. Before the reply
     * arrives, adapter is null, so only the underline changes. The out tab selects outList (type
     * "2") and the in tab selects inList (type "1").
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.all:
            lineOne.setVisibility(View.VISIBLE);
            lineTwo.setVisibility(View.GONE);
            lineThree.setVisibility(View.GONE);
            list = allList;
            if (adapter != null)
                adapter.notifyDataSetChanged();
            break;
        case R.id.out:
            lineOne.setVisibility(View.GONE);
            lineTwo.setVisibility(View.VISIBLE);
            lineThree.setVisibility(View.GONE);
            list = outList;
            if (adapter != null)
                adapter.notifyDataSetChanged();
            break;
        case R.id.in:
            lineOne.setVisibility(View.GONE);
            lineTwo.setVisibility(View.GONE);
            lineThree.setVisibility(View.VISIBLE);
            list = inList;
            if (adapter != null)
                adapter.notifyDataSetChanged();
            break;
        case R.id.toBack:
            closeActivity();
            break;
        }
    }

    /**
     * Rows are read straight from the list field in getView. getItem and getItemId return the
     * fixed values null and 0.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView, with the ViewHolder kept in its tag, to avoid repeated findViewById
         * calls. A type "1" row shows the customer, order number and a time. If the formatted
         * amount starts with "-", it is shown as is with the reassignment time. Otherwise a "+" is
         * added in front and the service time is shown, so 20.00 becomes +20.00. A type "2" row
         * puts the withdrawal time in the name field, hides the order and time rows and uses
         * green.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(MyBillActivity.this, R.layout.bill_list_item, null);
                holder = new ViewHolder();
                holder.stateImage = (ImageView) convertView.findViewById(R.id.stateImage);
                holder.dingDanHao = (TextView) convertView.findViewById(R.id.dingDanHao);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.serviceTime = (TextView) convertView.findViewById(R.id.serviceTime);
                holder.bianHao = (LinearLayout) convertView.findViewById(R.id.bianHao);
                holder.time = (LinearLayout) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyIncomeDetail inCome = list.get(position);
            if ("1".equals(inCome.getIncomeType())) {
                holder.stateImage.setImageResource(R.mipmap.jie);
                holder.name.setText(inCome.getCustomerName());
                holder.dingDanHao.setText("订单编号：" + inCome.getOrderId());
                if("-".equals(UIUtils.getPrice(inCome.getMoney()).substring(0,1))){
                    holder.money.setText(UIUtils.getPrice(inCome.getMoney()));
                    holder.serviceTime.setText("改派时间："+inCome.getCreateTime());
                    holder.money.setTextColor(getResources().getColor(R.color.orange));
                }else{
                    holder.money.setText("+"+UIUtils.getPrice(inCome.getMoney()));
                    holder.serviceTime.setText("服务时间："+inCome.getUseTime());
                    holder.money.setTextColor(getResources().getColor(R.color.orange));
                }
                // Rows are recycled, so visibility is reset here: a view last used for a type "2"
                // row still has these two sections hidden.
                holder.bianHao.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.VISIBLE);
            } else if ("2".equals(inCome.getIncomeType())) {
                holder.stateImage.setImageResource(R.mipmap.ti);
                holder.name.setText("提现时间："+inCome.getCreateTime());
                holder.bianHao.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.money.setText(UIUtils.getPrice(inCome.getMoney()));
                holder.money.setTextColor(getResources().getColor(R.color.money_green));

            }

            return convertView;
        }
    }

    /**
     * Caches the child views of one bill row. It is stored as the row's tag and read back when the
     * row is recycled.
     */
    class ViewHolder {
        ImageView stateImage;
        TextView dingDanHao;
        TextView name;
        TextView money;
        TextView serviceTime;
        LinearLayout bianHao, time;
    }

}
