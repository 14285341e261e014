/*
 * Opens the local database holding one table, local_report, which stores event records by ad IDs
 * and event type. Android calls onCreate the first time and onUpgrade when DB_VERSION rises.
 */
package com.lanveria.boyaaad.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 广告本地数据库: 保存上报失败的展示/点击记录, 下次初始化时补报
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "lanveria_ad.db";
	/**
	 * Raising this number makes Android call onUpgrade on existing installs.
	 */
	private static final int DB_VERSION = 1;

	public static final String TABLE_REPORT = "local_report";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id AUTOINCREMENT gives rows increasing IDs in insertion order; LocalEventDao relies on
		// this to read and delete oldest first.
		db.execSQL("CREATE TABLE " + TABLE_REPORT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "adcampaign_id TEXT, adgroup_id TEXT, adset_id TEXT, event_type TEXT, event_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table, so every stored record is lost on a version bump.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORT);
		onCreate(db);
	}
}
