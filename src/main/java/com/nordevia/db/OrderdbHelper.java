/*
 * Opens orders.db at schema version 1 and creates a single-column orders table that holds order
 * ids as text of up to 50 characters.
 */
package com.nordevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存推送来、尚未处理的订单号：表 orders(orderId)
 */
public class OrderdbHelper extends SQLiteOpenHelper {

	public OrderdbHelper(Context context) {
		super(context, "orders.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The "if not exists" clause keeps onCreate harmless when the table is already present.
		db.execSQL("create table if not exists orders (orderId varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
