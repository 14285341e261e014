/*
 * Turns a remote gzip-compressed XML configuration into one JSON string for the game. extractData
 * takes a JSON request holding a URL and a type, downloads and unzips the document, and parses it
 * into a DOM. It then hands its sections to the private extract methods. Each of those walks the
 * direct children of one element, copies their attributes into a Field, FieldGroup, Level or BdMsg
 * object, and collects each object's getJSONObj result into a JSONArray. The arrays are gathered
 * in a TreeMap under fixed keys and serialized through JsonUtil.
 */
package com.lanveria.enginecdd.gameConfigData;

import android.util.Log;

import com.lanveria.util.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GameConfigData {
	
	static final String TAG = "GameConfigData";
	
	/**
	 * The input must be a JSON object with a string "url" and an integer "type". Type 1 adds the
	 * room list under "fields", and every successful call adds "levels", "groups" and "bdMsgs". On
	 * bad input or a checked failure the method returns the serialization of an empty map rather
	 * than throwing.
	 */
	public static String extractData(String data){	//data为包含url和type的json
		Log.d(TAG, "extractData Start: "+data);
		InputStream gzin = null;
		HttpURLConnection systemConn = null;
		TreeMap<String, Object> dataMap = new TreeMap<String, Object>();
		// Holds both "gzUrl" and "type" only if the request parsed fully. It has fewer entries
		// when a key is missing, which the size check below relies on.
		TreeMap<String, Object> param=getParamFromJsonData(data);

		// This block runs once; the early return inside it leaves before any connection or stream
		// is opened, so the finally block has nothing to release in that case.
		do {
			// For example, if "url" parses but "type" is missing, the map has one entry and the
			// empty result is returned at once.
			if (param.size()!=2) {
				return (new JsonUtil(dataMap)).toString();
			}
			int type=(Integer)param.get("type");
			try {
				URL mURL = new URL(param.get("gzUrl").toString());
				systemConn=(HttpURLConnection) mURL.openConnection();
				
				// Each blocking read of the response waits at most 10000 ms before failing with an
				// IOException, which is handled below like any other I/O failure.
				systemConn.setReadTimeout(10000);
				
				// The response body must be gzip data, because GZIPInputStream reads the gzip
				// header in its constructor and throws an IOException if the data is not gzip.
				gzin=new GZIPInputStream(systemConn.getInputStream());

				// The whole document is loaded into memory as a DOM before any section is read.
				org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(gzin);

				Element xmlRoot = doc.getDocumentElement();
				
				// Only the first basechips2 element is used. The document must also contain
				// levels, area and broadcast elements, because their first matches are passed
				// straight to extractors that read their child nodes.
				Node basechips2 = xmlRoot.getElementsByTagName("basechips2").item(0);
				
				// Any type other than 1 skips room parsing and yields only levels, groups and
				// broadcast messages.
				if (type==1) {
					JSONArray jsonArrayFields = extractCddField(basechips2);		//房间
					dataMap.put("fields", jsonArrayFields.toString());
				}
				
				JSONArray jsonArrayLeves = extractLevel(xmlRoot.getElementsByTagName("levels").item(0));	//等级
				JSONArray jsonArrayGroups = extractGroups(xmlRoot.getElementsByTagName("area").item(0));	//分组
				JSONArray jsonArrayBdMsgs = extractBdMsgs(xmlRoot.getElementsByTagName("broadcast").item(0));	//大厅消息
				// Each array is stored as its JSON text, a String, not as the JSONArray object.
				dataMap.put("levels", jsonArrayLeves.toString());
				dataMap.put("groups", jsonArrayGroups.toString());
				dataMap.put("bdMsgs", jsonArrayBdMsgs.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}catch (SAXException e) {
				e.printStackTrace();
			}catch (ParserConfigurationException e) {
				e.printStackTrace();
			}finally{
				if (gzin!=null) {
					try {
						gzin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (systemConn!=null) {
					try {
						systemConn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} while (false);

		// The TreeMap hands its keys to JsonUtil in sorted order: bdMsgs, fields, groups, levels.
		JsonUtil jsonUtil=new JsonUtil(dataMap);
		Log.d(TAG, "extractData End: "+jsonUtil.toString());
		return jsonUtil.toString();
	}
	
    /**
     * "url" is read before "type", so a missing url leaves the map empty. A missing type, or a
     * type that getInt cannot convert, leaves only gzUrl. In both cases extractData returns the
     * empty result.
     */
    private static TreeMap<String, Object> getParamFromJsonData(String jsonData){
    	TreeMap<String, Object> param=new TreeMap<String, Object>();
    	try {
			JSONObject obj=new JSONObject(jsonData);
			String gzUrl=obj.getString("url");
			Log.d(TAG, "getParamFromJsonData .. gzUrl:"+gzUrl);
    		param.put("gzUrl", gzUrl);
    		param.put("type", obj.getInt("type"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return param;
    }

	// 获取等级信息
	private static JSONArray extractLevel(Node levels) {

		JSONArray jArray = new JSONArray();

		// Only direct children named level are converted, so whitespace text nodes and other
		// elements between them are skipped by the name check. Each level needs lid, lexp and
		// title attributes, with lid and lexp as decimal integers, or the parse throws.
		NodeList levelList = levels.getChildNodes();
		int levelLen = levelList.getLength();

		Node levelNode;
		String levelName;

		for (int i = 0; i < levelLen; i++) {

			levelNode = levelList.item(i);
			levelName = levelNode.getNodeName();

			if ("level".equals(levelName)) { // 获取到level节点

				Level mLevel = new Level();
				NamedNodeMap mAttr = levelNode.getAttributes();

				mLevel.lid = Integer.parseInt(mAttr.getNamedItem("lid").getNodeValue());
				mLevel.lexp = Integer.parseInt(mAttr.getNamedItem("lexp").getNodeValue());
				mLevel.title = mAttr.getNamedItem("title").getNodeValue();

				jArray.put(mLevel.getJSONObj());
			}
		}

		return jArray;
	}
	
	//get the datafield
	private static JSONArray extractCddField(Node basechip2) {
		// Builds the room list from the applechip2 children of basechips2. It keeps only entries
		// whose type attribute is 1 and fixes xunhuiMatch, tiaozhanMatch, zhadan, kuaisu and
		// reachnextroom at 0 whatever the XML says. level, value, require, expend, uppermost,
		// place, special, spaceName and area are required attributes, while fastlower, fastupper
		// and bopen are optional.
		NodeList applechip2List= basechip2.getChildNodes();
		JSONArray jArray= new JSONArray();
		
		int applechipn= applechip2List.getLength();
		Node applechip2;
		String applechip2Name;
		
		for(int i=0; i<applechipn; i++){
			
			applechip2= applechip2List.item(i);
			applechip2Name= applechip2.getNodeName();
			
			if( "applechip2".equals(applechip2Name) ){
				
				NamedNodeMap aFmap= applechip2.getAttributes();
				
				int type= Integer.parseInt( aFmap.getNamedItem("type").getNodeValue() );
				int xunhuiMatchTag = 0;
				
				if( xunhuiMatchTag == 1)
				{
					continue;
				}
				
				// Type is parsed before this check, so even a skipped entry must have a numeric
				// type attribute.
				if(type !=1) {//只保留type为1的条目
					continue;
				}
				
				Field aField= new Field();

				aField.level= Integer.parseInt( aFmap.getNamedItem("level").getNodeValue() );
				aField.value= Integer.parseInt( aFmap.getNamedItem("value").getNodeValue() );
				aField.require= Integer.parseInt( aFmap.getNamedItem("require").getNodeValue() );
				aField.type= type;
				String s= aFmap.getNamedItem("expend").getNodeValue( );
				// The last character is removed before the number is read. For example, "12x"
				// gives 12, while a one-character value gives an empty string that Integer.valueOf
				// rejects.
				aField.expend = Integer.valueOf( s.substring(0, s.length()-1 ) );	//去掉末尾一个字符后转为数值
				
				aField.uppermost= Integer.parseInt( aFmap.getNamedItem("uppermost").getNodeValue() );
				aField.place= Integer.parseInt( aFmap.getNamedItem("place").getNodeValue() );
				aField.special= Integer.parseInt( aFmap.getNamedItem("special").getNodeValue() );
				aField.spaceName= aFmap.getNamedItem("spaceName").getNodeValue();
				
				aField.xunhuiMatch= 0;
				
				aField.tiaozhanMatch= 0;
				aField.zhadan= 0;
				aField.kuaisu= 0;
				aField.reachnextroom= 0;
				
				aField.area=Integer.parseInt( aFmap.getNamedItem("area").getNodeValue() );
				// If fastupper is missing, fastlower is already set while fastupper keeps 0. If
				// fastlower is missing, both stay 0. Either way the exception is only printed and
				// parsing of the entry continues.
				try {
					aField.fastlower= Integer.parseInt( aFmap.getNamedItem("fastlower").getNodeValue() );
					aField.fastupper= Integer.parseInt( aFmap.getNamedItem("fastupper").getNodeValue() );
					aField.dropLimit= 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				Node node_bopen=  aFmap.getNamedItem("bopen");
				// bopen defaults to 1 (open). For example, bopen="0" gives 0, while a missing
				// attribute, bopen="" or bopen="abc" all leave 1.
				aField.bopen =1;
				if( node_bopen != null )
				{
					String str = node_bopen.getNodeValue();
					if( str != null && str.length()>0)
					{
						try {
							aField.bopen= Integer.parseInt( str );							
						} catch (NumberFormatException e) {
							e.printStackTrace();
							aField.bopen = 1;
						}
					}
				}
				
				jArray.put( aField.getJSONObj() );
			}
		}
		
		return jArray;
	}

	// get the data of intimegame
		private static JSONArray extractCddMatchField(Node matchField) {

		NodeList matchFieldList= matchField.getChildNodes();

		JSONArray jArray= new JSONArray();
		
		int intimegameNum= matchFieldList.getLength();
		
		Node intimegame;
		String intimegameName;
		
		for(int i=0; i<intimegameNum; i++){
			
			intimegame= matchFieldList.item(i);
			intimegameName= intimegame.getNodeName();
			
			if( "intimegame".equals(intimegameName) ){
				
				NamedNodeMap cFmap= intimegame.getAttributes();
				
				int type= Integer.parseInt( cFmap.getNamedItem("type").getNodeValue() );
				
				MatchField cField= new MatchField();;

				cField.level= Integer.parseInt( cFmap.getNamedItem("level").getNodeValue() );
				cField.value= Integer.parseInt( cFmap.getNamedItem("value").getNodeValue() );
				cField.require= Integer.parseInt( cFmap.getNamedItem("require").getNodeValue() );
				cField.type= type;
				String s= cFmap.getNamedItem("expend").getNodeValue();
				cField.expend = Integer.valueOf( s.substring(0, s.length()-1 ) );	//去掉末尾一个字符后转为数值
				cField.place= Integer.parseInt( cFmap.getNamedItem("place").getNodeValue() );
				cField.special= Integer.parseInt( cFmap.getNamedItem("special").getNodeValue() );
				cField.zhadan= Integer.parseInt( cFmap.getNamedItem("zhadan").getNodeValue() );
				cField.kuaisu= Integer.parseInt( cFmap.getNamedItem("kuaisu").getNodeValue() );
				cField.leastMoney = Integer.parseInt( cFmap.getNamedItem("leastMoney").getNodeValue() );
				cField.spaceName= cFmap.getNamedItem("spaceName").getNodeValue();
				
				cField.xunhuiMatch= 0;
				cField.zhengbaMatch= Integer.parseInt( cFmap.getNamedItem("zhengbaMatch").getNodeValue() );
				cField.jinbiaoMatch= Integer.parseInt( cFmap.getNamedItem("jinbiaoMatch").getNodeValue() );
				cField.xuanbaMatch= Integer.parseInt( cFmap.getNamedItem("xuanbaMatch").getNodeValue() );
				
				cField.bopen= Integer.parseInt( cFmap.getNamedItem("bopen").getNodeValue() );
				
				cField.starthour=Integer.parseInt( cFmap.getNamedItem("starthour").getNodeValue() );
				cField.startminute=Integer.parseInt( cFmap.getNamedItem("startminute").getNodeValue() );
				
				cField.endhour=Integer.parseInt( cFmap.getNamedItem("endhour").getNodeValue() );
				cField.endminute=Integer.parseInt( cFmap.getNamedItem("endminute").getNodeValue() );
				
				jArray.put( cField.getJSONObj() );
			}
		}
		
		return jArray;
	}
	
	// 获取分组信息
	private static JSONArray extractGroups(Node area) {
		String nodeName = null;
		JSONArray groupArry = new JSONArray();

		// Reads each direct child named area into a FieldGroup. Its nine attributes are required,
		// and id, minin, maxin, online, ishot and addonline must be decimal integers.
		NodeList groupList = area.getChildNodes();

		int groupLen = groupList.getLength();

		Node groupNode;

		for (int i = 0; i < groupLen; i++) {

			groupNode = groupList.item(i);
			nodeName = groupNode.getNodeName();

			if ("area".equals(nodeName)) { // area节点

				FieldGroup cGroup = new FieldGroup();
				NamedNodeMap cFroupMap = groupNode.getAttributes();

				cGroup.id = Integer.parseInt(cFroupMap.getNamedItem("id").getNodeValue());
				cGroup.title = cFroupMap.getNamedItem("title").getNodeValue();
				cGroup.minin = Integer.parseInt(cFroupMap.getNamedItem("minin").getNodeValue());
				cGroup.maxin = Integer.parseInt(cFroupMap.getNamedItem("maxin").getNodeValue());
				cGroup.online = Integer.parseInt(cFroupMap.getNamedItem("online").getNodeValue());
				cGroup.subtitle = cFroupMap.getNamedItem("subtitle").getNodeValue();
				cGroup.desc = cFroupMap.getNamedItem("desc").getNodeValue();
				cGroup.ishot = Integer.parseInt(cFroupMap.getNamedItem("ishot").getNodeValue());
				cGroup.addonline = Integer.parseInt(cFroupMap.getNamedItem("addonline").getNodeValue());

				groupArry.put(cGroup.getJSONObj());
			}
		}

		return groupArry;
	}
	
	//get the broadcast msg
	private static JSONArray extractBdMsgs(Node bdMsg) {
		String nodeName = null;
		JSONArray bdMsgArray = new JSONArray();

		// Reads each direct child named binfo. Each needs an integer id and a content attribute,
		// and the messages keep their document order in the returned array.
		NodeList bdMsgsList = bdMsg.getChildNodes();

		int bdMsgLen = bdMsgsList.getLength();

		Node bMsg;

		for (int i = 0; i < bdMsgLen; i++) {

			bMsg = bdMsgsList.item(i);
			nodeName = bMsg.getNodeName();

			if ("binfo".equals(nodeName)) { // binfo节点

				BdMsg msg = new BdMsg();
				NamedNodeMap msgMap = bMsg.getAttributes();

				msg.id = Integer.parseInt(msgMap.getNamedItem("id").getNodeValue());
				msg.content = msgMap.getNamedItem("content").getNodeValue();

				bdMsgArray.put(msg.getJSONObj());
			}
		}

		return bdMsgArray;
	}
}
