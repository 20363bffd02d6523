/*
 * Builds a vertical list with one padded, clickable TextView for each fixed city, and stores the
 * chosen city as text. A click stores the tapped view's text and recolours every child. The
 * highlight is found by comparing text, not by index, so every child must be a TextView.
 */
package com.nordevia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 服务城市选择：几个固定城市，点一下即选中（选中的为橙色）
 */
public class CityPicker extends LinearLayout implements View.OnClickListener {

	private static final String[] CITIES = {"北京", "上海", "广州", "深圳", "成都"};

	/**
	 * Starts at the first city, so a value is returned even before any click.
	 */
	private String city_string = CITIES[0];

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Ten density-independent pixels converted to pixels for this screen.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		for (String city : CITIES) {
			TextView item = new TextView(context);
			item.setText(city);
			item.setGravity(Gravity.CENTER);
			item.setPadding(pad, pad, pad, pad);
			item.setOnClickListener(this);
			addView(item);
		}
		showSelected();
	}

	@Override
	public void onClick(View v) {
		city_string = ((TextView) v).getText().toString();
		showSelected();
	}

	private void showSelected() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView item = (TextView) getChildAt(i);
			item.setTextColor(city_string.equals(item.getText().toString()) ? Color.rgb(0xFF, 0x8C, 0x00) : Color.DKGRAY);
		}
	}

	/** 当前选中的城市 */
	public String getCity_string() {
		return city_string;
	}
}
