/*
 * Reads, inserts and trims local_report rows by event type. Reading and deleting both order by
 * _id, so a caller can read all rows of one type, report them, then delete that many.
 * AUTOINCREMENT gives rows inserted in between higher IDs, so the delete removes exactly the rows
 * that were read.
 */
package com.lanveria.boyaaad.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanveria.boyaaad.dao.DBHelper;
import com.lanveria.boyaaad.dao.LocalReportEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地上报记录的增删查
 */
public class LocalEventDao {

	private DBHelper dbHelper;

	public LocalEventDao(DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * 取出某类事件的全部记录, 没有时返回空列表
	 */
	public List<LocalReportEntity> getAllLocalReportEntityList(String eventType) {
		List<LocalReportEntity> list = new ArrayList<LocalReportEntity>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Rows come in _id order, meaning insertion order. Column indexes 0 to 4 below follow this
		// projection.
		Cursor c = db.query(DBHelper.TABLE_REPORT, new String[] { "adcampaign_id", "adgroup_id", "adset_id",
				"event_type", "event_time" }, "event_type = ?", new String[] { eventType }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				LocalReportEntity entity = new LocalReportEntity();
				entity.setAdcampaign_id(c.getString(0));
				entity.setAdgroup_id(c.getString(1));
				entity.setAdset_id(c.getString(2));
				entity.setEvent_type(c.getString(3));
				entity.setEvent_time(c.getLong(4));
				list.add(entity);
			}
		} finally {
			// Closed in finally so the cursor is released even if a getter throws partway through.
			c.close();
		}
		return list;
	}

	/**
	 * 删除某类事件最早的count条记录, 即取出后已上报的那些
	 */
	public void deleteDataByType(String eventType, int count) {
		// The subquery picks the oldest rows because a plain SQLite DELETE takes no ORDER BY or
		// LIMIT. Example: five click rows and count 3 delete the three lowest IDs; a count above
		// the row total deletes all rows of that type.
		dbHelper.getWritableDatabase().delete(DBHelper.TABLE_REPORT, "_id IN (SELECT _id FROM " + DBHelper.TABLE_REPORT
				+ " WHERE event_type = ? ORDER BY _id LIMIT ?)", new String[] { eventType, String.valueOf(count) });
	}

	public void saveLocalReportEntityList(List<LocalReportEntity> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All inserts commit together at setTransactionSuccessful. An exception escaping the loop
		// makes endTransaction roll them all back. An empty list commits nothing.
		db.beginTransaction();
		try {
			for (LocalReportEntity entity : list) {
				ContentValues values = new ContentValues();
				values.put("adcampaign_id", entity.getAdcampaign_id());
				values.put("adgroup_id", entity.getAdgroup_id());
				values.put("adset_id", entity.getAdset_id());
				values.put("event_type", entity.getEvent_type());
				values.put("event_time", entity.getEvent_time());
				// insert reports a failed row by returning -1 rather than throwing, so that row is
				// skipped and the rest still commit.
				db.insert(DBHelper.TABLE_REPORT, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
