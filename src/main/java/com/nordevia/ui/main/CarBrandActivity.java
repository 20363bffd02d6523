/*
 * Lets the user drill down from brand to series to type in one list. level records which of the
 * three is shown, and ids holds the database ids in the same order as the visible names. On first
 * use the bundled car_bst.json is loaded into the database through CarBSTDao. Picking a type, or a
 * series that has no types, finishes with RESULT_OK carrying the brand, series and type names and
 * the type id. Backing out past the brand list finishes with RESULT_CANCELED.
 */
package com.nordevia.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nordevia.BaseActivity;
import com.nordevia.R;
import com.nordevia.model.CarBrand;
import com.nordevia.model.CarBstInfo;
import com.nordevia.model.CarSeries;
import com.nordevia.model.CarType;
import com.nordevia.ui.carbrand.CarBSTDao;
import com.nordevia.ui.carbrand.CarBst;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择车辆品牌 → 车系 → 车款，结果交回 CarInfoFragment（请求码 50）
 */
public class CarBrandActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private CarBSTDao dao;
    private ListView carList;
    private TextView title;
    /** 0 品牌，1 车系，2 车款 */
    private int level;
    private String brandId, brandName, seriesId, seriesName;
    /**
     * Kept parallel to the adapter's names, so ids.get(position) is the id of the tapped row.
     * showLevel clears and refills both together.
     */
    private List<String> ids = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_brand);
        findViewById(R.id.toBack).setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        carList = (ListView) findViewById(R.id.carList);
        carList.setOnItemClickListener(this);
        dao = CarBSTDao.getInstance(this);
        // An empty brand list under parent "0" is taken to mean the database has not been filled
        // yet.
        if (dao.findAll("0").isEmpty()) {
            fillData();
        }
        showLevel(0);
    }

    /** 第一次使用时把 assets/car_bst.json 写入数据库 */
    private void fillData() {
        try {
            InputStreamReader reader = new InputStreamReader(getAssets().open("car_bst.json"), "UTF-8");
            CarBst carBst = new Gson().fromJson(reader, CarBst.class);
            reader.close();
            // Rows are added in file order with their Id, Pid, Name, A_Store and ImageURL
            // unchanged.
            for (CarBstInfo info : carBst.allList) {
                dao.add(info.Id, info.Pid, info.Name, info.A_Store, info.ImageURL);
            }
        } catch (Exception e) {
            // A read or parse error is printed and the import stops. Rows added before the error
            // stay in the database, and showLevel lists whatever is there.
            e.printStackTrace();
        }
    }

    private void showLevel(int newLevel) {
        level = newLevel;
        ids.clear();
        List<String> names = new ArrayList<String>();
        // Brands are the rows under parent "0". Series are looked up by brandId and types by
        // seriesId, both set in onItemClick before the level changes.
        if (level == 0) {
            title.setText("选择品牌");
            for (CarBrand brand : dao.findAll("0")) {
                ids.add(brand.getId());
                names.add(brand.getName());
            }
        } else if (level == 1) {
            title.setText(brandName);
            for (CarSeries series : dao.findAllSeries(brandId)) {
                ids.add(series.getId());
                names.add(series.getName());
            }
        } else {
            title.setText(seriesName);
            for (CarType type : dao.findAllCarType(seriesId)) {
                ids.add(type.getId());
                names.add(type.getName());
            }
        }
        carList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The name comes from the adapter and the id comes from ids at the same position.
        String name = (String) parent.getItemAtPosition(position);
        if (level == 0) {
            brandId = ids.get(position);
            brandName = name;
            showLevel(1);
        } else if (level == 1) {
            seriesId = ids.get(position);
            seriesName = name;
            showLevel(2);
            // After showLevel(2), ids holds the types of the chosen series. If it is empty, the
            // choice finishes at once with "" for both the type name and the type id.
            if (ids.isEmpty()) {
                choose("", "");
            }
        } else {
            choose(name, ids.get(position));
        }
    }

    private void choose(String typeName, String typeId) {
        Intent data = new Intent();
        // Example: a chosen brand and series whose type list is empty return both names, with ""
        // in carTypeName and car_type_id.
        data.putExtra("carBrandName", brandName);
        data.putExtra("carSeriesName", seriesName);
        data.putExtra("carTypeName", typeName);
        data.putExtra("car_type_id", typeId);
        setResult(RESULT_OK, data);
        closeActivity();
    }

    /** 回到上一级；在品牌页离开时交回"没选" */
    private void back() {
        // Going up from series or type just redraws the parent list. The earlier brandId or
        // seriesId stays set until the next tap overwrites it.
        if (level > 0) {
            showLevel(level - 1);
        } else {
            // The cancel result carries carBrandName set to the literal "没选" rather than leaving
            // it absent.
            setResult(RESULT_CANCELED, new Intent().putExtra("carBrandName", "没选"));
            closeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // System back follows the same level-by-level path as toBack instead of closing at once.
        back();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toBack) {
            back();
        }
    }
}
