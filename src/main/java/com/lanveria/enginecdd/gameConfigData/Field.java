/*
 * Holds the settings of one room entry as public fields, filled from the attributes of an
 * applechip2 element by GameConfigData.extractCddField. getJSONObj then copies every field into a
 * JSONObject, with each key spelled exactly like its field, and that object goes into the fields
 * array of the configuration result.
 */
package com.lanveria.enginecdd.gameConfigData;

import org.json.JSONException;
import org.json.JSONObject;

public class Field {

		public int level;	//场次等级
		public int value;	//金币数量
		public int require;	//需求筹码
		public int type;	//房间类型
		public int expend;	//赔率
		public int uppermost;	//自动跟注上限
		public int reachnextroom;	//结束后自动进入下一个房间
		public int place;	//地点
		public int special;	//特殊
		public String spaceName;	//特殊房间名称
		public int xunhuiMatch;	//循环赛
		public int tiaozhanMatch;	//挑战赛
		public int zhadan;	//炸弹
		public int kuaisu;	//快速进场
		public int bopen;        // 是否开放房间 0 不开放 1开放
		public int onlinenums;	//在线人数
		public int fastlower; // 快速进场 进的筹码下限
		public int fastupper; // 快速进场 进的筹码上限 
		public int bNew; // 房间是否显示NEW 标识
		
		/**
		 * Both default to 0. extractCddField sets dropLimit to 0 again and never sets lowrequire,
		 * so entries it builds always carry 0 here.
		 */
		public int dropLimit = 0;//专享所需乐豆
		public int lowrequire = 0;
		public int area;//所属分组
		
		/**
		 * A null spaceName makes org.json's put drop that key instead of storing a null, so a
		 * consumer must treat a missing spaceName as possible.
		 */
		public JSONObject getJSONObj(){
			
			JSONObject jObj = new JSONObject();
			
			try {
					
				jObj.put("level", level);  
				jObj.put("value", value);
				jObj.put("require", require);
				jObj.put("type", type);
				jObj.put("expend", expend);
				jObj.put("uppermost", uppermost);
				jObj.put("reachnextroom", reachnextroom);
				jObj.put("place", place);
				jObj.put("special", special);
				jObj.put("spaceName", spaceName);
				jObj.put("xunhuiMatch", xunhuiMatch);
				jObj.put("tiaozhanMatch", tiaozhanMatch);
				jObj.put("zhadan", zhadan);
				jObj.put("kuaisu", kuaisu);
				jObj.put("bopen", bopen);
				jObj.put("onlinenums", onlinenums);
				jObj.put("fastlower", fastlower);
				jObj.put("fastupper", fastupper); 
				jObj.put("bNew", bNew); 
				jObj.put("dropLimit", dropLimit);
				jObj.put("lowrequire", lowrequire);
				jObj.put("area", area);
				
			} catch (JSONException e) {
				// On a failed put the trace is printed and the object is returned with only the
				// keys added before the failure.
				e.printStackTrace();
			}
			
			return jObj;
			
		}
}
