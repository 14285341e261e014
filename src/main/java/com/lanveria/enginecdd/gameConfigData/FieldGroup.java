/*
 * Carries one room group parsed from an area child element by GameConfigData.extractGroups.
 * getJSONObj copies its nine fields under their own names, and a failing put still returns the
 * partly filled object. Null title, subtitle or desc values drop their keys from the object.
 */
package com.lanveria.enginecdd.gameConfigData;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldGroup {

		public int id;
		public String title;
		public int minin;
		public int maxin;
		public int online;
		public String subtitle;	// 副标题的
		public String desc;
		public int ishot;
		public int addonline;
		
		public JSONObject getJSONObj(){
			
			JSONObject jObj = new JSONObject();
			
			try {

				jObj.put("id", id);
				jObj.put("title", title);
				jObj.put("minin", minin);
				jObj.put("maxin", maxin);
				jObj.put("online", online);
				jObj.put("subtitle", subtitle);
				jObj.put("desc", desc);
				jObj.put("ishot", ishot);
				jObj.put("addonline", addonline);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return jObj;
			
		}
}
