/*
 * Reads every phone entry from the contacts provider on a new thread and reports the list to Lua
 * under the caller's event name. The result is raised on the Lua thread.
 */
package com.lanveria.extension;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取手机联系人
 */
public class Contacts {

	/**
	 * 在工作线程读取联系人, 以 event 回调Lua {"contacts":[{"name","phone"}...]}; 读取失败(如没有权限)时回调失败
	 */
	public void execute(final String event) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					// The projection fixes the column indexes used below: 0 is the display name, 1
					// is the number. A contact with two numbers yields two entries.
					Cursor cursor = AppActivity.mActivity.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
									ContactsContract.CommonDataKinds.Phone.NUMBER },
							null, null, null);
					// A null cursor leaves result null, so Lua gets a failure just as for an
					// exception.
					if (cursor != null) {
						JSONArray contacts = new JSONArray();
						try {
							while (cursor.moveToNext()) {
								JSONObject contact = new JSONObject();
								contact.put("name", cursor.getString(0));
								contact.put("phone", cursor.getString(1));
								contacts.put(contact);
							}
						} finally {
							// Closed even when building the JSON throws.
							cursor.close();
						}
						result = new JSONObject().put("contacts", contacts).toString();
					}
				} catch (Exception e) {
					Logger.e("Contacts", "query: " + e);
				}
				// Copied into a final local so the Lua-thread runnable can capture it.
				final String answer = result;
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						// answer 为 null 时即回调失败(CallResult 1)
						HandlerManager.getHandlerManager().luaCallEvent(event, answer);
					}
				});
			}
		}).start();
	}
}
