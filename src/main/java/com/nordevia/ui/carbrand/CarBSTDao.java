/*
 * Stores and reads rows of the car_bst table through one shared CarBSTOpenHelper, reached via the
 * getInstance singleton. Every method opens the database, does one insert, delete, update or
 * query, and closes it before returning, so no connection stays open between calls. The three find
 * methods run the same Pid filter over car_bst and differ only in which model type each row
 * becomes, so brands, series and types share one table keyed by parent id.
 */
package com.nordevia.ui.carbrand;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordevia.model.CarBrand;
import com.nordevia.model.CarSeries;
import com.nordevia.model.CarType;

import java.util.ArrayList;

public class CarBSTDao {

	/**
	 * Created lazily by getInstance; the Context passed on the first call is the only one used,
	 * and later ones are ignored.
	 */
	private static CarBSTDao sInstance = null;

	private CarBSTOpenHelper mHelper;

	private CarBSTDao(Context ctx) {
		mHelper = new CarBSTOpenHelper(ctx);
	}

	/**
	 * Checks twice, outside and inside the class lock, so concurrent first calls build a single
	 * instance while later calls skip the lock entirely.
	 */
	public static CarBSTDao getInstance(Context ctx) {
		if (null == sInstance) {
			synchronized (CarBSTDao.class) {
				if (null == sInstance) {
					sInstance = new CarBSTDao(ctx);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Id is the table's primary key, so inserting an existing Id makes SQLiteDatabase.insert
	 * return -1 and leaves the stored row as it was; the result is not checked here.
	 */
	public void add(String Id, String Pid, String Name, String A_Store,
			String ImageURL) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Id", Id);
		values.put("Pid", Pid);
		values.put("Name", Name);
		values.put("AStore", A_Store);
		values.put("ImageURL", ImageURL);
		db.insert("car_bst", null, values);
		db.close();
	}

	/**
	 * Removes the row whose Id equals number; an unknown Id deletes nothing.
	 */
	public void delete(String number) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.delete("car_bst", "Id=?", new String[] { number });
		db.close();
	}

	public void update(String number, int mode) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mode", mode);
		db.update("bst", values, "number=?",
				new String[] { number });
		db.close();
	}

	/**
	 * Returns an empty list when no row has this Pid. AStore is written by add but not read back
	 * here.
	 */
	public ArrayList<CarBrand> findAll(String pid) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db
				.query("car_bst", new String[] { "Id", "Pid", "Name",
						"ImageURL" }, "Pid=?", new String[] { pid }, null,
						null, null);
		ArrayList<CarBrand> list = new ArrayList<CarBrand>();
		while (cursor.moveToNext()) {
			String Id = cursor.getString(cursor.getColumnIndex("Id"));
			String Pid = cursor.getString(cursor.getColumnIndex("Pid"));
			String Name = cursor.getString(cursor.getColumnIndex("Name"));
			String ImageURL = cursor.getString(cursor.getColumnIndex("ImageURL"));
			CarBrand info = new CarBrand( Name);
			info.setId(Id);
			info.setName(Name);
			info.setPid(Pid);
			info.setImageURL(ImageURL);
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Same Pid query as findAll without ImageURL, turning each row of the same table into a
	 * CarSeries.
	 */
	public ArrayList<CarSeries> findAllSeries(String pid) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db
				.query("car_bst", new String[] { "Id", "Pid", "Name"}, "Pid=?",
						new String[] { pid }, null,
						null, null);
		ArrayList<CarSeries> list = new ArrayList<CarSeries>();
		while (cursor.moveToNext()) {
			String Id = cursor.getString(cursor.getColumnIndex("Id"));
			String Pid = cursor.getString(cursor.getColumnIndex("Pid"));
			String Name = cursor.getString(cursor.getColumnIndex("Name"));
			CarSeries info = new CarSeries( Name);
			info.setId(Id);
			info.setName(Name);
			info.setPid(Pid);
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

	public ArrayList<CarType> findAllCarType(String pid) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db
				.query("car_bst", new String[] { "Id", "Pid", "Name"}, "Pid=?",
						new String[] { pid }, null,
						null, null);
		ArrayList<CarType> list = new ArrayList<CarType>();
		while (cursor.moveToNext()) {
			String Id = cursor.getString(cursor.getColumnIndex("Id"));
			String Pid = cursor.getString(cursor.getColumnIndex("Pid"));
			String Name = cursor.getString(cursor.getColumnIndex("Name"));
			CarType info = new CarType(Name);
			info.setId(Id);
			info.setName(Name);
			info.setPid(Pid);
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

}
