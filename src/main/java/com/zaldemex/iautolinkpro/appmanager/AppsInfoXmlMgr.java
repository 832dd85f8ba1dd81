/*
 * Keeps a process-wide static cache of the app list described by an XML file in the app's private
 * files directory, and talks to the server about that list and about update counts. updateAppInfo
 * fills the cache once: it seeds the file from the bundled asset when the file is missing or the
 * app version has changed, then parses it with JDOM into AppsXmlInfo. downloadAppsInfoXml stores
 * the server's newest XML under a separate backup name. getAndSetUpdatableAppAndPlatformNumber
 * stores a count in a static field that getAppAndPlatformNumber reads back.
 */
package com.zaldemex.iautolinkpro.appmanager;

import android.content.Context;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolinkpro.download.FileManager;
import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AppsInfoXmlMgr {

	private static AppsXmlInfo mAppsXmlInfo;
	private static String TAG = "AppsInfoXmlMgr";
	private static final String APPS_FILE_NAME = "Apps_info.xml";
	private static final String APPS_BAK_FILE_NAME = "Apps_info_bak.xml";
	public static Object appsInfoFileLocker = new Object();
	
	public static AppsXmlInfo getmAppsXmlInfo() {
		return mAppsXmlInfo;
	}

	public static void updateAppInfo() {
		try {
			// Once the cache is set this method does nothing, so later file changes are only
			// picked up by calling parseXmlFileAndSetCache directly. Any failure is logged and
			// leaves the cache null.
			if (mAppsXmlInfo == null) {
				File appInfoFile = new File(AppLauncherApp.getAppContext()
						.getFilesDir(),APPS_FILE_NAME);
				// The short-circuit matters: checkApkUpdateFirst runs only when the file exists,
				// and it records the current version as a side effect.
				if (!appInfoFile.exists() || checkApkUpdateFirst()) {
					copyAssetToTarget(APPS_FILE_NAME, appInfoFile);
				}

				parseXmlFileAndSetCache(appInfoFile);
			}
		} catch (Exception e) {
			Logger.getLogger().e(TAG, "update app information failed", e);
		}
	}

	/**
	 * Compares the version stored under APK_VERSION/VERSION with the running version name and
	 * saves the running one when they differ, so it returns true once per version change.
	 */
	private static boolean checkApkUpdateFirst() {

		String lastVersion = AppLauncherApp.getAppContext()
				.getSharedPreferencesString("APK_VERSION", "VERSION");
		String curVersion = AppLauncherApp.getAppContext().getVersionName();
		boolean apkUpdate = false;
		if (!lastVersion.equals(curVersion)) {
			AppLauncherApp.getAppContext().setSharedPreferencesString("APK_VERSION",
					"VERSION", curVersion);
			apkUpdate = true;
		} else {
			apkUpdate = false;
		}
		return apkUpdate;
	}

	private static void copyAssetToTarget(String assetFileName, File targetFile)
			throws Exception {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = AppLauncherApp.getAppContext().getResources().getAssets()
					.open(assetFileName);
			os = new FileOutputStream(targetFile);
			int count = -1;
			byte[] bytes = new byte[1024];
			// read returns -1 at end of stream, which ends the loop; chunks of up to 1024 bytes
			// are written as they are read.
			while ((count = is.read(bytes)) > 0) {
				os.write(bytes, 0, count);
			}
		} catch (Exception iOException) {
			throw iOException;
		} finally {
			if (is !=null) {
				is.close();
			}

			if (os != null) {
				os.close();
			}

		}
	}

	/**
	 * The cache field is assigned only after the whole document parses, so a malformed or
	 * incomplete file throws and keeps the previous cache.
	 */
	public static void parseXmlFileAndSetCache(File appInfoFile) throws Exception {
		AppsXmlInfo appsXmlInfo = new AppsXmlInfo();
		SAXBuilder saxBuilder = new SAXBuilder();
		// never resolve external entities or DTDs
		saxBuilder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document doc = saxBuilder.build(appInfoFile);
		parseXmlDoc(appsXmlInfo, doc);
		mAppsXmlInfo = appsXmlInfo;
	}

	/**
	 * Copies each element of a raw collection into a typed list; an element of another type throws
	 * ClassCastException.
	 */
	public static <T> List<T> castList(Class<? extends T> clazz, Collection<?> c) {
		List<T> r = new ArrayList<T>(c.size());
		for (Object o : c)
			r.add(clazz.cast(o));
		return r;
	}

	private static void parseXmlDoc(AppsXmlInfo appsXmlInfo, Document doc) {
		Element rootElt = doc.getRootElement();
		Namespace rootNameSpace = rootElt.getNamespace();
		Element commitDateElt = rootElt.getChild("Commitdate", rootNameSpace);
		// Commitdate, Version and NewApps must all exist under the root in its namespace, since
		// getChild returns null for a missing child and the next call then throws.
		appsXmlInfo.setCommitdate(commitDateElt.getValue());
		Element versionElt = rootElt.getChild("Version", rootNameSpace);
		appsXmlInfo.setVersion(versionElt.getValue());
		Element appsElt = rootElt.getChild("NewApps", rootNameSpace);
		List<Element> appEltList = castList(Element.class,
				appsElt.getChildren("App", rootNameSpace));
		Iterator<Element> iter = appEltList.iterator();
		List<AppsXmlAppItemInfo> appsXmlAppItemInfoList = new ArrayList<AppsXmlAppItemInfo>();
		while (iter.hasNext()) {
			Element appElt = iter.next();
			Namespace appNameSpace = appElt.getNamespace();
			AppsXmlAppItemInfo appsXmlAppItemInfo = new AppsXmlAppItemInfo();
			String packageName = appElt.getChild("PackageName", appNameSpace)
					.getValue();
			appsXmlAppItemInfo.setPackageName(packageName);
			List<Integer> regionList = new ArrayList<Integer>();
			String region = appElt.getChild("Region", appNameSpace).getValue();
			// Region is a comma-separated integer list: " 1, 3,x" gives [1, 3] with one logged
			// error, and a value with no valid number yields [-1] through the fallback below.
			String[] regionArray = region.split(",");
			for (int regionArrayIndex = 0; regionArrayIndex < regionArray.length; regionArrayIndex++) {
				try {
					regionList.add(Integer.valueOf(regionArray[regionArrayIndex]
							.trim()));
				} catch (NumberFormatException e) {
					Logger.getLogger().e(TAG, "parse xml failed", e);
				}
			}
			if (regionList.size() == 0) {
				regionList.add(Integer.valueOf(-1));
			}
			
			// Entries whose AppName is iAutoUpdate are left out of the list.
			if(appElt.getChildText("AppName").equals("iAutoUpdate")) {
				continue;
			}
			
			appsXmlAppItemInfo.setRegionList(regionList);

			// Boolean.valueOf gives true only for the text true in any letter case; any other text
			// gives false.
			appsXmlAppItemInfo.setSubApp(Boolean.valueOf(appElt.getChild(
					"IsSubApp", appNameSpace).getValue()));
			
			appsXmlAppItemInfo.setOfflineUse(Boolean.valueOf(appElt.getChild(
					"OfflineUse", appNameSpace).getValue()));
			
			String appName = appElt.getChild("AppName", appNameSpace)
					.getValue();
			appsXmlAppItemInfo.setAppName(appName);
			String iconResource = appElt.getChild("Icon", appNameSpace)
					.getValue();
			appsXmlAppItemInfo.setIconResource(iconResource);
			String marketURL = appElt.getChild("MarketURL", appNameSpace)
					.getValue();
			appsXmlAppItemInfo.setMarketURL(marketURL);
			String updateDate = appElt.getChild("UpdateDate", appNameSpace)
					.getValue();
			appsXmlAppItemInfo.setUpdateDate(updateDate);
			String appVersion = appElt.getChild("AppVersion", appNameSpace)
					.getValue();
			appsXmlAppItemInfo.setAppVersion(appVersion);
			String action = appElt.getChild("Action", appNameSpace).getValue();
			appsXmlAppItemInfo.setAction(action);
			String apkName = appElt.getChild("ApkName", appNameSpace)
					.getValue();
			appsXmlAppItemInfo.setApkName(apkName);
			appsXmlAppItemInfoList.add(appsXmlAppItemInfo);
		}
		appsXmlInfo.setApps(appsXmlAppItemInfoList);
	}
	
	/**
	 * Sends the time stored under UPDATETIME_INFO/APPINFO_XML, empty on first use, as
	 * lastDatetimeStr. On code 99000 it writes iAutoLinkXMLContent to Apps_info_bak.xml, which
	 * updateAppInfo does not read, then saves updateDatetime for the next request. Returns true
	 * only when that path completes.
	 */
	public static boolean downloadAppsInfoXml(Context context) {
		
		HttpCommunication hc = new HttpCommunication();
		hc.setRequestUrl("/aswapi/getLastiAutoLinkXML");
		String preTimeStr = AppLauncherApp.getSharedPreferencesString(context, "UPDATETIME_INFO", "APPINFO_XML", "");
		hc.addParameter("lastDatetimeStr",preTimeStr);
		hc.addParameter("languageCode","02002");
		
		boolean result = false;
		try {
			JSONObject jObj = hc.doHttpPostResponseJSON();
			if(jObj != null) {
				String code = JsonUtil.getString(jObj, "code");
				if ("99000".equals(code)) {
					String xmlStr = JsonUtil.getString(jObj, "iAutoLinkXMLContent");
					FileManager.instance.saveFile(xmlStr, context.getApplicationContext()
							.getFilesDir().getAbsolutePath() + "/" + APPS_BAK_FILE_NAME);
					// If saveFile throws, the stored time is not advanced.
					AppLauncherApp.setSharedPreferencesString(context, "UPDATETIME_INFO",
							"APPINFO_XML", JsonUtil.getString(jObj, "updateDatetime"));
					
					result = true;
				}
			}
		} catch(Exception e) {
			Logger.getLogger().e(TAG, "getLastiAutoLinkXML failed", e);
		}
		
		return result;
	}

	private static int appAndPlatformNumber = 0;
	public static int getAppAndPlatformNumber(){
		return appAndPlatformNumber;
	}

	/**
	 * Without an access token the count is reset to 0 and no request is sent. On code 99000 the
	 * count becomes updatableAppNum plus updatablePlatformNum, e.g. 2 and 1 give 3. Any other code
	 * or an exception leaves the last stored count unchanged.
	 */
	public static int getAndSetUpdatableAppAndPlatformNumber(Context context, boolean needSetSessionToken) {
		String sessionToken = AutoLinkServiceIF.getCertificationInfo().getAccessToken();
		if(sessionToken == null ||"".equals (sessionToken)){
			appAndPlatformNumber = 0;
			return appAndPlatformNumber;
		}
		HttpCommunication hc = new HttpCommunication();
		hc.setRequestUrl("/aswapi/getUpdatableAppAndPlatformNumber");
		hc.addHeader("SESSION-TOKEN",sessionToken);
		hc.addParameter("client_id","CLIENT_ID_PLACEHOLDER");
		hc.addParameter("languageCode","02002");
		try {
			JSONObject jObj = hc.doHttpPostResponseJSON();
			if(jObj != null) {
				String code = JsonUtil.getString(jObj, "code");
				if ("99000".equals(code)) {
					int updatableAppNum = JsonUtil.getInt(jObj, "updatableAppNum");
					int updatablePlatformNum = JsonUtil.getInt(jObj, "updatablePlatformNum");

					appAndPlatformNumber = updatableAppNum + updatablePlatformNum;

				}else if( "99005".equals(code) ) {
					// session token expired: refresh once and retry
					if( needSetSessionToken ) {
						AutoLinkServiceIF.refreshAuthenticationSync();
						getAndSetUpdatableAppAndPlatformNumber(context, false);
					}
				}
			}
		} catch(Exception e) {
			Logger.getLogger().e(TAG, "getUpdatableAppAndPlatformNumber failed", e);
		}
		return appAndPlatformNumber;
	}	
}
