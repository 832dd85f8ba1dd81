/*
 * Asks a remote service over HTTP POST whether the running app version needs an update and where
 * its package can be downloaded. Both static methods build a request with HttpCommunication and
 * accept a reply only when its code field is 99000. Any exception is logged and swallowed, and the
 * method falls back to false or null. The shared title and type code constants tie both requests
 * to the same server entry.
 */
package com.zaldemex.iautolinkpro.appmanager;

import android.content.Context;

import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateMgr {
	private static final String TAG = "AppUpdateMgr";
	
	public final static String APP_NAME_I_AUTO_LINK = "iAutoLink";
	public final static String APP_NAME_I_AUTO_UPDATE = "iAutoUpdate";
	public final static String APP_NAME_MUSIC_SYNC = "MusicSync";
	public final static String APP_NAME_ACCOUNT_SYNC = "AccountSync";

	public static final String TYPE_CODE_ANDROID = "27002";
	
	/**
	 * Sends the version as a one-element mbAppInfoList, e.g.
	 * {"mbAppInfoList":[{"mbAppTitle":"iAutoLink","mbAppVer":"2.1","mbTypeCode":"27002"}]}.
	 * Returns true only if mbAppUpdList parses as a JSON array holding exactly one object whose
	 * updFlag is 1. A longer list, a missing updFlag (getInt throws) or a network error all give
	 * false.
	 */
	public static boolean checkAppNeedUpdate(Context context){
		String version = AppLauncherApp.getAppContext().getVersionName();
		JSONObject appInfoJSON = new JSONObject();
		try {
			JSONObject appInfo = new JSONObject();
			appInfo.put("mbAppTitle", APP_NAME_I_AUTO_LINK);
			appInfo.put("mbAppVer", version);
			appInfo.put("mbTypeCode", TYPE_CODE_ANDROID);
			JSONArray jArray = new JSONArray();
			jArray.put(appInfo);
			appInfoJSON.put("mbAppInfoList", jArray);
			Logger.getLogger().d(TAG, "appInfo: " + appInfoJSON.toString());
		} catch (JSONException e) {
			Logger.getLogger().e(TAG, "make json failed", e);
			return false;
		}
		HttpCommunication hc = new HttpCommunication();
		hc.setRequestUrl("/aswapi/getMbUpdFlagListByMbAppInfoList");
		hc.addParameter("languageCode","02002");
		hc.addParameter("mbAppInfos",appInfoJSON.toString());
		
    	try{
    		JSONObject jObj = hc.doHttpPostResponseJSON();
    		if(jObj != null){
    			String code = JsonUtil.getString(jObj, "code");
    			if("99000".equals(code)){
    				String mbAppUpdListStr = JsonUtil.getString(jObj,"mbAppUpdList");
    				// mbAppUpdList arrives as a string and is parsed here, so a malformed value
    				// throws and ends in the catch below.
    				JSONArray mbAppUpdListJsonArray = new JSONArray(mbAppUpdListStr);
    				if(mbAppUpdListJsonArray.length() == 1){
    					JSONObject mbAppUpdListJsonObject = (JSONObject)mbAppUpdListJsonArray.get(0);
    					int updFlag = mbAppUpdListJsonObject.getInt("updFlag");
    					if(updFlag == 1){
    						return true;
    					}
    				}
    			}
    		}
    	} catch(Exception e) {
    		Logger.getLogger().e(TAG, "getMbUpdFlagListByMbAppInfoList failed", e);
    	}
    	
    	return false;
	}
	
	public static AppUpdateInfo getAppUpdateInfo(Context context){
		AppUpdateInfo result = null;
		HttpCommunication hc = new HttpCommunication();
		hc.setRequestUrl("/aswapi/getDownUrlByMbAppTitileMbType");
		hc.addParameter("languageCode","02002");
		hc.addParameter("mbAppTitle",APP_NAME_I_AUTO_LINK);
		hc.addParameter("mbTypeCode",TYPE_CODE_ANDROID);
    	try{
    		JSONObject jObj = hc.doHttpPostResponseJSON();
    		if(jObj != null){
    			String code = JsonUtil.getString(jObj, "code");
    			if("99000".equals(code)){
    				String mbPkgUrl = JsonUtil.getString(jObj,"mbPkgUrl");
    				// An empty or absent mbPkgUrl is replaced by mbPkgLocalUrl. The result stays
    				// null unless the code is 99000 and neither the chosen URL nor the version is
    				// an empty string.
    				if(mbPkgUrl == null || "".equals(mbPkgUrl)){
    					mbPkgUrl = JsonUtil.getString(jObj,"mbPkgLocalUrl");
    				}
    				String mbAppVer = JsonUtil.getString(jObj,"mbAppVer");
    				if(!"".equals(mbPkgUrl) && !"".equals(mbAppVer)){
    					result = new AppUpdateInfo();
    					result.setUpdateUrl(mbPkgUrl);
    					result.setVersion(mbAppVer);
    				}
    			}
    		}
    	} catch(Exception e) {
    		Logger.getLogger().e(TAG, "Request failed: " + hc.getRequestUrl(), e);
    	}
    	
    	return result;
	}
}
