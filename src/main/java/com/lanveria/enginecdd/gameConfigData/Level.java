package com.lanveria.enginecdd.gameConfigData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one level row (level id, required experience, title) and turns it into a JSONObject with
 * keys lid, lexp and title; if a put fails, the error is printed and whatever was filled is
 * returned.
 */
public class Level {

		public int lid;	//等级
		public int lexp;	//所需经验
		public String title;	//称号
		
		public JSONObject getJSONObj(){
			
			JSONObject jObj = new JSONObject();
			
			try {

				jObj.put("lid", lid);
				jObj.put("lexp", lexp);
				jObj.put("title", title);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return jObj;
			
		}
}
