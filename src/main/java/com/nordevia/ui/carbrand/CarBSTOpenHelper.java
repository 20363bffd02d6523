/*
 * Opens the local database file bst.db at schema version 1 and creates the car_bst table the first
 * time it is opened.
 */
package com.nordevia.ui.carbrand;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CarBSTOpenHelper extends SQLiteOpenHelper {

	public static final  String TABLE_BST ="car_bst";
	public CarBSTOpenHelper(Context context) {
		super(context, "bst.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Id is declared PRIMARY KEY, which is why duplicate Ids are rejected on insert; "if not
		// exists" lets the statement run even when the table is already present.
		String sql = "create table if not exists "+TABLE_BST+"("
				+ "Id varchar(50) PRIMARY KEY ,"
				+ "Pid varchar(50) ,"
                + "Name varchar(50) ,"
				+ "AStore varchar(10),"
                + "ImageURL varchar(100)"
				+ ");";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
