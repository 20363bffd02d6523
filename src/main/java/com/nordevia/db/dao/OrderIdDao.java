/*
 * Keeps a local list of order ids in the SQLite orders table reached through OrderdbHelper. Every
 * method opens its own database handle and closes it before returning, so no connection is shared
 * between calls, and findFirst yields null when the table is empty.
 */
package com.nordevia.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordevia.db.OrderdbHelper;

import java.util.ArrayList;
import java.util.List;

public class OrderIdDao {
	
	private OrderdbHelper helper;
	
	public OrderIdDao(Context context){
		this.helper = new OrderdbHelper(context);
	}
	
	public void addOrder(String id){
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("insert into orders (orderId) values (?)",new Object[]{id});
			db.close();
		}
	
	public void delete(String orderId){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from orders where orderId=?",new Object[]{orderId});
		db.close();
	}
	
	
	public List<String> findAll(){
		 List<String> orders = new ArrayList<String>();
		SQLiteDatabase db =  helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select orderId from orders", null);
		while(cursor.moveToNext()){
			String orderId = cursor.getString(0);
			// Inserting at index 0 reverses the query's row order: rows a, b, c come back as [c,
			// b, a].
			orders.add(0, orderId);
		}
		cursor.close();
		db.close();
		return orders;
	}
	
	public String findFirst(){
		String orderId = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select orderId from orders", null);
		if(cursor.moveToFirst()){
			orderId = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return orderId;
	}
}
