/*
 * Lists the devices signed in to the user's account and lets the user revoke one by tapping it and
 * confirming. Only devices whose client id matches DEVICE_CLIENT_ID are listed. The list and
 * revoke requests run as HTTP posts on new threads, using the session token from
 * AutoLinkServiceIF. Those threads post message codes to MyHandler, which does all view work on
 * the UI thread: the loading dialog, adapter rebuilds, row removal and toasts. The data list is
 * shared by the worker threads and the handler. The click handler passes the tapped row to the
 * revoke thread through curDeviceNo and curIndex. Pull-to-refresh and onCreate both reload the
 * list through getDeviceLoginInfo.
 */
package com.zaldemex.iautolink3;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink.aidl.CertificationInfo;
import com.zaldemex.iautolinkpro.database.IAutoUpdateDBManager;
import com.zaldemex.iautolinkpro.util.HttpCommunication;
import com.zaldemex.iautolinkpro.util.JsonUtil;
import com.zaldemex.iautolinkpro.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceLogoutActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener  {

	
	/**
	 * Request paths posted by the revoke thread and the list thread, respectively.
	 */
	public static final String WEB_API_DEVICE_LOGOUT = "/auth/oauth/v2.0/token/revokeDevice"; 
	public static final String WEB_API_GET_USER_DEVICE_INFO_LIST = "/auth/oauth/v2.0/token/getActiveDevice"; 


	/**
	 * A listed entry is kept only when its client_id equals this value.
	 */
	public static final String DEVICE_CLIENT_ID = "YOUR_CAR_DEVICE_CLIENT_ID";
	
	private static final String TAG = "DeviceLogoutActivity";
	
	private SwipeRefreshLayout mSwipeLayout;
	private IAutoUpdateDBManager dbManager;
	private LoadingDialog loadingDialog;
	private Handler mHandler;
	
	private ListView deviceList;
	/**
	 * Rows behind the list. Each map holds "device", the label shown, and "deviceNo", the key sent
	 * on revoke. The list thread replaces the whole object, and refreshList removes single entries
	 * from it.
	 */
	List<Map<String,String>> data = new ArrayList<Map<String,String>>();
	SimpleAdapter mAdapter;
	/**
	 * Set by the item click and read later by the revoke thread, which uses the number as the
	 * request parameter and the index to find the row to remove.
	 */
	private String curDeviceNo = "";
	private int  curIndex = 0;
	/**
	 * These defaults stand until setConfirm and setViewByDensity pick size-specific layouts.
	 */
	private int  confirmDialogR = R.layout.confrim_dialog;
	private int  deviceLogoutL  = R.layout.activity_device_logout_default;
	
    /**
     * Codes dispatched by MyHandler. SHOW_DEVICE_LIST carries a row index in arg1 and removes that
     * row; LOAD_DEVICE_LIST rebuilds the whole adapter.
     */
    private static final int SHOW_DEVICE_LIST   = 0;
    private static final int SHOW_NETWORK_ERROR = 1;
    private static final int SHOW_NO_DEVICE     = 2;
    private static final int STOP_LOADING_DIALOG= 3;
    private static final int SHOW_LOADING_DIALOG= 4;
    private static final int LOAD_DEVICE_LIST= 5;
    
	/**
	 * Chooses the confirm-dialog layout for the display class. Any class not listed falls back to
	 * the 1280x720 layout, the same one LANDSCAPE_1280 gets.
	 */
	private void setConfirm() {
		DensityUtil du = new DensityUtil();
		int screenDisplay = du.getDefaultDisplay(this);
		switch (screenDisplay) {
		case DensityUtil.LANDSCAPE_800:
			confirmDialogR = R.layout.confrim_dialog;
			break;
		case DensityUtil.LANDSCAPE_854:
			confirmDialogR = R.layout.confrim_dialog_854x480;
			break;
		case DensityUtil.LANDSCAPE_960:
			confirmDialogR = R.layout.confrim_dialog_960x540;
			break;
		case DensityUtil.LANDSCAPE_1280:
			confirmDialogR = R.layout.confrim_dialog_1280x720;
			break;
		case DensityUtil.LANDSCAPE_1184:
			confirmDialogR = R.layout.confrim_dialog_1184x720;
			break;
		case DensityUtil.LANDSCAPE_1920:
			confirmDialogR = R.layout.confrim_dialog_1920x1080;
			break;
		case DensityUtil.LANDSCAPE_1794:
			confirmDialogR = R.layout.confrim_dialog_1794x1080;
			break;
		default:
			confirmDialogR = R.layout.confrim_dialog_1280x720;
			break;
		}
	}
	
	private void showConfirmLogout() {
		// The custom layout is put on the window after show(). The dialog's views are then found
		// through that window, not through the builder.
		final AlertDialog dlg = new AlertDialog.Builder(DeviceLogoutActivity.this).create();
	    dlg.show();
	    Window w = dlg.getWindow();
	    w.setContentView(confirmDialogR);
	    
	    TextView tv = (TextView) w.findViewById(R.id.text);
	    tv.setText(R.string.logout_confirm);
	    tv.setGravity(Gravity.CENTER);

	    Button ok = (Button) w.findViewById(R.id.btn_ok);
	    ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.cancel();
				
				// This is queued before the thread starts, so the loading dialog is shown before
				// any STOP_LOADING_DIALOG the thread posts.
				mHandler.obtainMessage(SHOW_LOADING_DIALOG).sendToTarget();
				Runnable deviceLogoutRunnable = new Runnable() {
					@Override
					public void run() {
						CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
						// When not certified, no request is made and only the loading dialog is
						// dismissed, with no toast.
						if (certificationInfo.isCertifiedOK()) {
	    					HttpCommunication communication = new HttpCommunication();
	    					communication.setRequestUrl(WEB_API_DEVICE_LOGOUT);
	    					communication.addHeader("SESSION-TOKEN", certificationInfo.getAccessToken());
	            			communication.addParameter("client_secret", "YOUR_CLIENT_SECRET");
	            			communication.addParameter("client_id", "YOUR_PHONE_CLIENT_ID");
	            			communication.addParameter("device_no", curDeviceNo);
	    	        		try {
								JSONObject json = communication.doHttpPostResponseJSON();
								if (json != null) {
									String code = JsonUtil.getString(json, "code");
									// Only a body whose code is "1000" counts as success. Any
									// other code, or no body at all, gives the network-error
									// toast.
									if (("1000".equals(code))) {
										// The row is removed only if it still holds the revoked
										// device, because a refresh may have replaced data since
										// the click. The UI thread removes it and tells the adapter.
										if (data.get(curIndex).get("deviceNo").equals(curDeviceNo)){
											mHandler.obtainMessage(SHOW_DEVICE_LIST, curIndex, 0).sendToTarget();
										}
										// The sleep runs on the worker thread and keeps the
										// loading dialog up for about a second after a successful
										// revoke.
										Thread.sleep(1000);
										mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
										if ( data.size() == 0 ){
											mHandler.obtainMessage(SHOW_NO_DEVICE).sendToTarget();
										}
									} else {
										
										mHandler.obtainMessage(SHOW_NETWORK_ERROR).sendToTarget();
										mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
									}
								} else {
									
									mHandler.obtainMessage(SHOW_NETWORK_ERROR).sendToTarget();
									mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
								}
							} catch (Exception e) {
								mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
								Logger.getLogger().e(TAG, "Request failed: " + communication.getRequestUrl(), e);
							}
	            		} else {
	            			mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
	            		}
					}
				};
				// The request runs off the UI thread. Every branch ends by posting
				// STOP_LOADING_DIALOG.
				Thread deviceLogoutThread = new Thread(deviceLogoutRunnable);
				deviceLogoutThread.start();
			}
	    });
	    
	    Button cancel = (Button) w.findViewById(R.id.btn_cancel);
	    cancel.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View arg0) {
				dlg.cancel();
			}
	    });
	}
	
	// 点击设备列表项时确认注销该设备
	AdapterView.OnItemClickListener mDeviceListOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The position indexes data directly, because the adapter is built over that same
			// list.
			curDeviceNo = data.get(position).get("deviceNo");
			curIndex = position;
			showConfirmLogout();		
		}
	};
	
	private void showNetworkError() {
		// Also stops the pull-to-refresh spinner, so a failed refresh does not keep spinning.
		mSwipeLayout.setRefreshing(false);
		Toast.makeText(DeviceLogoutActivity.this, R.string.networkErrorMsg, Toast.LENGTH_LONG).show();
	}
	
	private void showNoDeviceMsg() {
		mSwipeLayout.setRefreshing(false);
		Toast.makeText(DeviceLogoutActivity.this,  R.string.no_device_login, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Converts the width to dp and uses the 480x800 layout for widths in [480, 720). For example,
	 * 1280 px at density 2.0 gives 640 dp and the special layout, while 800 px at 1.0 gives 800 dp
	 * and the default layout.
	 */
	private void setViewByDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float dipWidth = dm.widthPixels / dm.density;
		if (dipWidth>=480 && dipWidth<720){//480x800
			deviceLogoutL  = R.layout.activity_device_logout_density_480x800;
		}
	}
	
	/**
	 * Order matters here. The handler must exist before getDeviceLoginInfo posts to it. The layout
	 * must be chosen before setContentView. The swipe layout and list must be found before
	 * LOAD_DEVICE_LIST uses them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHandler = new MyHandler(this);
		
		setViewByDensity();
		setContentView(deviceLogoutL);
		
		setConfirm();
		// The list thread uses this to look up user-set device aliases.
		dbManager = IAutoUpdateDBManager.getInstance(this);
		AppLauncherApp app = (AppLauncherApp) getApplicationContext();
		// Registers with the application object; onDestroy removes it again.
		app.add(this);
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
	    mSwipeLayout.setOnRefreshListener(this);
	    mSwipeLayout.setColorScheme(android.R.color.holo_green_light, 
	    		android.R.color.holo_blue_light, 
	    		android.R.color.holo_green_light, 
	    		android.R.color.holo_blue_light);   
		
		deviceList = (ListView) findViewById(R.id.device_listview);
		deviceList.setOnItemClickListener(mDeviceListOnItemClick);
		getDeviceLoginInfo();
	}

	/**
	 * Removes a row in place, so the existing adapter is kept.
	 */
	private void refreshList(int index) {
		// The index comes from arg1 of SHOW_DEVICE_LIST.
		data.remove(index);
		mAdapter.notifyDataSetChanged();
		mSwipeLayout.setRefreshing(false);
	}
	
	/**
	 * Builds a new adapter over whatever list data currently refers to. A rebuild is needed
	 * because the list thread replaces data with a new object, and an old adapter would keep
	 * showing the old list. Only the "device" value is bound, into R.id.device.
	 */
	private void reLoadList() {
		mAdapter = new SimpleAdapter(DeviceLogoutActivity.this,data,R.layout.activity_device_logout_listitem,
					new String[] { "device"},
					new int[] {R.id.device}
					);
		deviceList.setAdapter(mAdapter);
		mSwipeLayout.setRefreshing(false);
	}
	
	private void showLoadingMask() {
		// A new dialog is made on each call, and the field points to the latest one.
		loadingDialog = new LoadingDialog(DeviceLogoutActivity.this, getString(R.string.Loading_msg));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
	
	private void getDeviceLoginInfo(){
		mHandler.obtainMessage(SHOW_LOADING_DIALOG).sendToTarget();
		Runnable getUserDeviceInfoRunnable = new Runnable() {
			@Override
			public void run() {
				// Starts a new empty list (the shown one may change only on the UI thread) and
				// rebuilds the adapter over it so old entries disappear while loading.
				data = new ArrayList<Map<String,String>>();
				// This first rebuild runs over the empty list, which clears the rows while the
				// request is in flight.
				mHandler.obtainMessage(LOAD_DEVICE_LIST).sendToTarget();
				CertificationInfo certificationInfo = AutoLinkServiceIF.getCertificationInfo();
				if (certificationInfo.isCertifiedOK()) {
					String userName = certificationInfo.getUserName();
					
					HttpCommunication communication = new HttpCommunication();
					communication.setRequestUrl(WEB_API_GET_USER_DEVICE_INFO_LIST);
					communication.addHeader("SESSION-TOKEN", certificationInfo.getAccessToken());
					communication.addParameter("client_id", "YOUR_PHONE_CLIENT_ID");
					communication.addParameter("client_secret", "YOUR_CLIENT_SECRET");
	        		try {
						JSONObject json = communication.doHttpPostResponseJSON();
						if (json != null) {
							String code = JsonUtil.getString(json, "code");
							if (("1000".equals(code))) {
								List<Map<String,String>> devices = new ArrayList<Map<String,String>>();
								JSONArray userDevicesList = json.getJSONArray("deviceinfo");
								
								// Duplicate device numbers are skipped. The first entry seen wins
								// even if the client-id check then drops it. So for [A with
								// another client, A with DEVICE_CLIENT_ID], A is not listed.
								HashSet<String> deviceNoSet = new HashSet<String>();
								
								for (int i = 0; i < userDevicesList.length(); i++) {
									JSONObject userDeviceInfoObj = userDevicesList.getJSONObject(i);
									String deviceNo = userDeviceInfoObj.getString("device_no");
									if (!deviceNoSet.contains(deviceNo)) {
										deviceNoSet.add(deviceNo);
									} else {
										continue;
									}
									
									// Entries with no client_id field are never listed.
									if (userDeviceInfoObj.has("client_id")) {
										String clientId = userDeviceInfoObj.getString("client_id");
										if (DEVICE_CLIENT_ID.equals(clientId)) {
											String deviceAlias = dbManager.getDeviceAliasByDeviceNoAndUserName(deviceNo, userName);
											// Falls back to the device number when no alias is
											// stored or the alias is empty.
											if ((deviceAlias == null) || (deviceAlias.equals(""))) {
												deviceAlias = deviceNo;
											}
											Map<String, String> map = new HashMap<String, String>();
											map.put("device", deviceAlias);
											map.put("deviceNo", deviceNo);
											devices.add(map);
										}
									}
								}
								// Both branches below rebuild the adapter over the new list. An
								// empty result also shows the no-device toast.
								data = devices;
								if (data.size() > 0) {
									mHandler.obtainMessage(LOAD_DEVICE_LIST).sendToTarget();
									mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
								} else {
									mHandler.obtainMessage(LOAD_DEVICE_LIST).sendToTarget();
									mHandler.obtainMessage(SHOW_NO_DEVICE).sendToTarget();
									mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
								}
							} else {
								// A code other than "1000" is reported as a network error, just
								// like a missing body.
								mHandler.obtainMessage(SHOW_NETWORK_ERROR).sendToTarget();
								mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
							}
						} else {
							mHandler.obtainMessage(SHOW_NETWORK_ERROR).sendToTarget();
							mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
						}
					} catch (Exception e) {
						mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
						Logger.getLogger().e(TAG, "getUserDeviceInfo failed", e);
					}
				} else {
					mHandler.obtainMessage(STOP_LOADING_DIALOG).sendToTarget();
				}
			}
		};
		Thread getUserDeviceInfoThread = new Thread(getUserDeviceInfoRunnable);
		getUserDeviceInfoThread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog if it is still showing when the activity is destroyed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		AppLauncherApp app = (AppLauncherApp) getApplicationContext();
		app.remove(this);
	}
	
	@Override
	public void onRefresh() {
		// A pull-to-refresh reruns the full list request, including a new loading dialog.
		getDeviceLoginInfo();
	}
	
	/**
	 * Holds the activity only weakly, so queued messages do not keep it alive. Messages that
	 * arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
	    private final WeakReference<DeviceLogoutActivity> mOuter;

	    public MyHandler(DeviceLogoutActivity outer) {
	        mOuter = new WeakReference<DeviceLogoutActivity>(outer);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        DeviceLogoutActivity outer = mOuter.get();
	        if (outer != null) {
	            switch (msg.what) {
	                case SHOW_DEVICE_LIST:
	                	outer.refreshList(msg.arg1);
	                    break;
	                case SHOW_NETWORK_ERROR:
	                	outer.showNetworkError();
	                    break;
	                case SHOW_NO_DEVICE:
	                	outer.showNoDeviceMsg();
	                    break;
	                case STOP_LOADING_DIALOG:
	                	// Dismisses only when showing, so a second STOP message does nothing.
	                	if (outer.loadingDialog.isShowing()) {
							outer.loadingDialog.dismiss();
						}
	                    break;
	                case SHOW_LOADING_DIALOG:
	                	outer.showLoadingMask();
	                    break;
	                case LOAD_DEVICE_LIST:
	                	outer.reLoadList();
	                	break;
	                default:
	                    super.handleMessage(msg);
	            }
	        }
	    }
	}
	
}
