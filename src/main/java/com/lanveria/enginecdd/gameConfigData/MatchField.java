/*
 * Holds the settings of one timed match entry, filled from the attributes of an intimegame element
 * by GameConfigData.extractCddMatchField. getJSONObj writes every field under a key spelled like
 * the field. The start and end times are stored as separate hour and minute integers, copied as
 * parsed with no range check.
 */
package com.lanveria.enginecdd.gameConfigData;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchField {

		public int level;	//场次等级
		public int value;	//金币数量
		public int require;	//需求筹码
		public int type;	//房间类型
		public int expend;	//赔率
		
		public int place;	//地点
		public int special;	//特殊
		public int zhadan;	//炸弹
		public int kuaisu;	//快速进场
		public int leastMoney;	//最低乐豆
		public String spaceName;	//赛事名称
		public int xunhuiMatch;	//循环赛
		public int zhengbaMatch;	//争霸赛
		public int jinbiaoMatch;	//晋标赛
		public int xuanbaMatch;	//悬赏赛
		public int bopen;        // 是否开放赛事 0 不开放 1开放
		
		/**
		 * These are decimal integers taken straight from the starthour, startminute, endhour and
		 * endminute attributes.
		 */
		public int starthour;
		public int startminute;
		public int endhour;
		public int endminute;
		
		/**
		 * A null spaceName drops its key instead of storing a null. If a put throws, the trace is
		 * printed and the partly filled object is still returned.
		 */
		public JSONObject getJSONObj(){
			
			JSONObject jObj = new JSONObject();
			
			try {
					
				jObj.put("level", level);  
				jObj.put("value", value);
				jObj.put("require", require);
				jObj.put("type", type);
				jObj.put("expend", expend);
				jObj.put("place", place);
				jObj.put("special", special);
				jObj.put("zhadan", zhadan);
				jObj.put("kuaisu", kuaisu);
				jObj.put("leastMoney", leastMoney);
				jObj.put("spaceName", spaceName);
				jObj.put("xunhuiMatch", xunhuiMatch);
				jObj.put("zhengbaMatch", zhengbaMatch);
				jObj.put("jinbiaoMatch", jinbiaoMatch);
				jObj.put("xuanbaMatch", xuanbaMatch);
				jObj.put("bopen", bopen);
				
				jObj.put("starthour", starthour);
				jObj.put("startminute", startminute);
				jObj.put("endhour", endhour);
				jObj.put("endminute", endminute);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return jObj;
			
		}
}
