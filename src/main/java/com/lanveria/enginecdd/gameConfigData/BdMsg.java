package com.lanveria.enginecdd.gameConfigData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one lobby message and turns it into a JSONObject with keys id and content; if a put fails,
 * the error is printed and the partly filled object is returned.
 */
public class BdMsg {

		public int id;
		public String content;	//大厅消息内容
		
		public JSONObject getJSONObj(){
			
			JSONObject jObj = new JSONObject();
			
			try {

				jObj.put("id", id);
				jObj.put("content", content);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return jObj;
			
		}
}
