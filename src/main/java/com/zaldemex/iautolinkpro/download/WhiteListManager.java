/*
 * Keeps one shared copy of a white list as a JSON string, loaded on first read from a file in app
 * storage or, failing that, from a bundled asset. downLoadWhiteList starts a background thread
 * that, only on Wi-Fi, posts the last known update time to the server. A reply carrying the
 * success code replaces the cached string, stores its UpdateDatetime in preferences and the JSON
 * in the local file, then calls registered listeners on that thread. Reading the string, updating
 * it and changing listeners all lock the single instance.
 */
package com.zaldemex.iautolinkpro.download;

import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WhiteListManager {

    private static final String TAG = "WhiteListManager";
    /**
     * Preference file and key holding the last UpdateDatetime; the constructor reads and
     * updateWhiteList writes the same pair.
     */
    private static final String LAST_DATE_TIME = "LAST_DATE_TIME";
    private static final String WHITE_LIST_INFO = "WHITE_LIST_INFO";
    /**
     * One name serves both the local file and the bundled asset, so once a download saves the file
     * it takes precedence over the asset.
     */
    private static final String FILE_NAME = "whitelist.txt";
    
    public static final String HTTP_URL_WHITELIST = "/aswapi/getMCWhiteListByCountryCodeTimestamp";
    public static final int HTTP_STATUS_SUCCESS = 200;
    public static final int HTTP_STATUS_UNAUTHORIZED = 401;
    /**
     * Only this reply code leads to updateWhiteList; any other code leaves the cached list, file
     * and time unchanged.
     */
    public static final String REQUEST_UPDATE_SUCCESS = "99000";
    public static final String REQUEST_UPDATE_NO_UPDATE = "99001";
    public static final String REQUEST_UPDATE_EXCEPTION = "99002";


    /**
     * Null means not loaded yet; it stays null after both sources fail, so the next call tries
     * them again.
     */
    private String whiteListString = null;
    /**
     * Touched only under the instance lock; while updateWhiteList notifies, register and
     * unregister calls wait.
     */
    private List<WhiteListListener> listenerList;
    private String updateDatetime = "2015-06-15 14:00:00.189";
    
    /**
     * Built when the class loads, so the constructor reads preferences through the app context at
     * that moment.
     */
    private static WhiteListManager instance = new WhiteListManager();
    
    private WhiteListManager() {
        
        listenerList = new ArrayList<WhiteListListener>();

        // This stored value becomes lastDatetimeStr in the next request. With nothing stored, the
        // bundled list's time stays, so a head unit with an older list gets the bundled one.
        updateDatetime = AppLauncherApp.getAppContext().getSharedPreferencesString(WHITE_LIST_INFO,LAST_DATE_TIME,updateDatetime);
    }
    
    public static WhiteListManager getInstance() {
        return instance;
    }
    
    /**
     * Get white list information
     * 
     * @return Return white list information,If get failed,return null;
     */
    public synchronized String getWhiteListString() {
        if (whiteListString == null) {
            
            String whiteList = null;
            
            // load from local file
            File localFile = new File(AppLauncherApp.getAppContext().getFilesDir(), FILE_NAME);
            // A failed read of the local file is logged and falls through to the bundled asset.
            if (localFile.exists()) {
                try {
                    whiteList = FileManager.getInstance().loadFile(localFile);
                } catch (Exception e) {
                    Logger.getLogger().e(TAG, "Load WhiteList from local file failed", e);
                }
            }
            
            // load from assets
            if (whiteList == null) {
                try {
                    InputStream fis = AppLauncherApp.getAppContext().getResources().getAssets()
                            .open(FILE_NAME);
                    whiteList = FileManager.getInstance().loadFile(fis);
                } catch (Exception e) {
                    Logger.getLogger().e(TAG, "Load WhiteList from assert failed", e);
                }
            }
            
            // Stored even when null, which means neither source could be read.
            whiteListString = whiteList;
        }
        return whiteListString;
    }
    
    /**
     * register WhiteList changed listener
     * 
     * @param listener
     */
    public synchronized void registerListener(WhiteListListener listener) {
        // contains compares with equals, so a listener equal to one already registered is not
        // added twice.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }
    
    /**
     * unregister listener
     * 
     * @param listener
     */
    public synchronized void unregisterListener(WhiteListListener listener) {
        if (listenerList.contains(listener)) {
            listenerList.remove(listener);
        }
    }
    
    /**
     * Called on the download thread while the manager's lock is held; updateWhiteList always
     * passes null for listId.
     */
    public interface WhiteListListener {
        /**
         * 
         * @param listId the kind of whiteList
         * @param whiteListInfo
         */
        public void onWhiteListUpdated(String listId, String whiteListInfo);
    }
    
    /**
     * getWhiteList update Datetime
     * 
     * @return update Datetime
     */
    public String getUpdateDatetime() {
        return updateDatetime;
    }

    /**
     * white list update
     * 
     * @param whiteListJson
     * @throws Exception
     */
    private synchronized void updateWhiteList(JSONObject whiteListJson)
            throws Exception {
        // The caller has already removed "code", so the cached, saved and broadcast text is the
        // reply without that key.
        whiteListString = whiteListJson.toString();

        updateDatetime = JsonUtil.getString(whiteListJson, "UpdateDatetime");
        // Preferences are written before the file; if saveFile throws, the exception reaches
        // run(), which logs it, and no listener is called.
        AppLauncherApp.getAppContext().setSharedPreferencesString(WHITE_LIST_INFO,
                LAST_DATE_TIME,updateDatetime);

        // save to local file
        File localFile = new File(AppLauncherApp.getAppContext().getFilesDir(), FILE_NAME);
        FileManager.getInstance().saveFile(whiteListString, localFile);

        // loop the listener
        for (WhiteListListener listener : listenerList) {
            listener.onWhiteListUpdated(null, whiteListString);
        }
    }

    /**
     * Returns at once; each call starts a new thread, and overlapping threads apply their updates
     * one at a time through the lock.
     */
    public void downLoadWhiteList() {

        Logger.getLogger().d(TAG,"downLoadWhiteList");

        DownLoadToLocalThread downLoadToLocalThread = new DownLoadToLocalThread();

        // Only language and last time are set, so run() sends no countryCode or deviceNo.
        downLoadToLocalThread.setLanguageCode("02002");
        // The time is read now; an update finishing later does not change what this thread sends.
        downLoadToLocalThread.setLastDatetimeStr(updateDatetime);
        downLoadToLocalThread.start();
    }

    public class DownLoadToLocalThread extends Thread{

        /**
         * Empty or null values make run() leave the matching parameter out; mRegionCode is never
         * sent.
         */
        String mCountryCode = "";
        String mLastDateTime = "";
        String mLanguageCode = "";
        String mDeviceNo = "";
        String mRegionCode = "";

        public void setCountryCode(String str) {
            mCountryCode = str;
        }

        public void setLastDatetimeStr(String str) {
            mLastDateTime = str;
        }

        public void setLanguageCode(String str) {
            mLanguageCode = str;
        }

        public void setDeviceNo(String str) {
            mDeviceNo = str;
        }

        public void setRegionCode(String str) {
            mRegionCode = str;
        }


        @Override
        public void run() {
            // Without Wi-Fi no request is made and nothing is retried; only an error is logged.
            if (AppLauncherApp.isWIFIConnected()) {
                HttpCommunication httpCommunication = new HttpCommunication();
                httpCommunication.setRequestUrl(WhiteListManager.HTTP_URL_WHITELIST);
                httpCommunication.addHeader("Authorization",
                        "SESSION-TOKEN");
                httpCommunication.addParameter("languageCode", mLanguageCode);
                if(!(mCountryCode == null || mCountryCode.isEmpty())) {
                    httpCommunication.addParameter("countryCode", mCountryCode);
                }
                if(!(mLastDateTime == null || mLastDateTime.isEmpty())){
                    httpCommunication.addParameter("lastDatetimeStr", mLastDateTime);
                }
                if(!(mDeviceNo == null || mDeviceNo.isEmpty())){
                    httpCommunication.addParameter("deviceNo", mDeviceNo);
                }
                try {

                    String response = httpCommunication.doHttpPostResponseString();

                    Logger.getLogger().d(TAG, "WhitelistInfo: " + response);

                    // A reply that is not JSON throws here and is logged with the request URL,
                    // leaving all state unchanged.
                    JSONObject json = new JSONObject(response);
                    String code = JsonUtil.getString(json, "code");
                    if (REQUEST_UPDATE_SUCCESS.equals(code)) {
                        json.remove("code");
                        updateWhiteList(json);
                    }
                } catch (Exception e) {
                    Logger.getLogger().e(TAG, "Request failed: "+ httpCommunication.getRequestUrl(), e);
                }
            } else {
                Logger.getLogger().e(TAG, "wifi not connected ");
            }
        }
    }
}
