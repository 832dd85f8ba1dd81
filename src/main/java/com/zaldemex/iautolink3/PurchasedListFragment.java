/*
 * Fetches the purchased apps and platform package for one device from a web API on a background
 * thread, splits them into an operable group and an operated group, and shows them in a two-group
 * expandable list. Rows and the group's bulk button queue download, pause, resume and sync work on
 * the activity's DownService and SyncService. The worker thread fills shared fields
 * (canOperateAppList, operatedAppList, plmInfo, isPfmCanOpr, isOpe) and then posts a message to
 * MyHandler, which builds the adapter on the main thread. Broadcast receivers update those same
 * objects from service broadcasts and call refreshUIData, which is skipped while the list scrolls.
 * Each row is drawn from its pkgStatus and downloadTaskStatus codes, and click handlers first set
 * the DTO to the A2002 waiting state, then queue the work.
 */
package com.zaldemex.iautolink3;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolinkpro.authentication.Authentication;
import com.zaldemex.iautolinkpro.database.IAutoUpdateDBManager;
import com.zaldemex.iautolinkpro.database.dto.AppDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.PfmDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.UserDeviceInfoDTO;
import com.zaldemex.iautolinkpro.service.DownMission;
import com.zaldemex.iautolinkpro.service.DownService;
import com.zaldemex.iautolinkpro.service.SyncService;
import com.zaldemex.iautolinkpro.util.AsyncBitmapLoader;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.UserDeviceUpdateInfo;
import com.zaldemex.iautolinkpro.util.UserDeviceUpdateInfoList;
import com.zaldemex.iautolinkpro.util.WebApiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchasedListFragment extends Fragment {
	private static final String TAG = "PurchasedListFragment";
	/**
	 * Handler message codes 0 to 3 (SHOW_PURCHASED_LIST, LOAD_IMAGE, SHOW_NETWORK_ERROR,
	 * SHOW_NO_PKG_TIP) are switched on in MyHandler, so they must stay distinct.
	 */
	private static final int SHOW_PURCHASED_LIST = 0;
	/**
	 * These four public actions are the filters regReceiver registers for the download progress
	 * and status receivers.
	 */
	public static final String ACTION_BRO_APP_DOWN_PROGRESS = "com.zaldemex.iautolinkpro.downservice.appprogress";
	public static final String ACTION_BRO_PFM_DOWN_PROGRESS = "com.zaldemex.iautolinkpro.downservice.pfmprogress";
	public static final String ACTION_BRO_APP_STATUS = "com.zaldemex.iautolinkpro.downservice.appstatus";
	public static final String ACTION_BRO_PFM_STATUS = "com.zaldemex.iautolinkpro.downservice.pfmstatus";
	/**
	 * Keyed by appId and filled by the worker with apps whose pkgStatus is 06101, 06102, 06103 or
	 * 06104. It is adapter group 0, and the receivers and click handlers modify it in place.
	 */
	public LongSparseArray<AppDownloadInfoDTO> canOperateAppList = new LongSparseArray<AppDownloadInfoDTO>();
	/**
	 * Keyed by appId and holding every other app status. It is adapter group 1, and
	 * SyncAppReceiver moves apps into it once they reach 06105.
	 */
	public LongSparseArray<AppDownloadInfoDTO> operatedAppList = new LongSparseArray<AppDownloadInfoDTO>();
	int pfmDownProgress;
	/**
	 * Copied from the web API result by the worker thread.
	 */
	boolean isConnectDevice;
	private DownAPPProgressReceiver appProgressReceiver;
	private DownPFMProgressReceiver pfmProgressReceiver;
	private DownAppStatusReceiver appStatusReceiver;
	private DownPfmStatusReceiver pfmStatusReceiver;
	private IntentFilter appFilter;
	private IntentFilter pfmFilter;
	private IntentFilter appStatusFilter;
	private IntentFilter pfmStatusFilter;
	private IntentFilter syncAppFilter;
	private IntentFilter syncPfmFilter;
	private IntentFilter deviceConnectionFilter;
	private SyncAppReceiver syncAppReceiver;
	private SyncPfmReceiver syncPfmReceiver;
	private DeviceConnectionReceiver deviceConnectionReceiver;
	private IAutoUpdateDBManager dbManager;
	private static final int SHOW_NETWORK_ERROR = 2;
	private static final int SHOW_NO_PKG_TIP = 3;
	/**
	 * The first entry of the web API's userDeviceUpdateInfos. Only that entry is shown.
	 */
	public UserDeviceUpdateInfo deviceUpdateInfo;
	/**
	 * The platform package, or null when the response had none with a verPkgId. It is drawn as the
	 * last child of group 0 or group 1, depending on isPfmCanOpr.
	 */
	public PfmDownloadInfoDTO plmInfo;

	private Activity myActivity;
	/**
	 * True during a touch scroll or a fling. While it is set, the status and progress receivers
	 * skip refreshUIData, and the return to idle performs one refresh.
	 */
	private boolean isScroll = false;
	private static final int LOAD_IMAGE = 1;
	/**
	 * Keyed by the verPkgId string. Holds the last row view that rendered the platform package in
	 * group 0.
	 */
	private Map<String, View> pfmViewMap = new HashMap<String, View>();
	/**
	 * Points at the same sparse array as deviceUpdateInfo.appDownloadInfoList.
	 */
	public LongSparseArray<AppDownloadInfoDTO> appInfoList;
	private ExpandableListView expandListView;
	private View view;
	private Handler mHandler;
	private String curUserName;
	/**
	 * Written by the worker thread. Until then it is null, and the receivers that compare deviceNo
	 * against it drop their broadcasts.
	 */
	private String curDeviceNo;
	/**
	 * Tri-state. null means there is no platform package. true places plmInfo at the end of group
	 * 0, and false places it at the end of group 1.
	 */
	private Boolean isPfmCanOpr;
	private ProgressBar pbLoadDeviceList;
	private TextView tvLoadDeviceList;

	/**
	 * the updateZone is available or not
	 */
	private boolean isOpe = false;

	/**
	 * Inflates the layout only on the first call and keeps the view in a field. On later calls the
	 * same view is detached from any former parent before it is returned, because a View can have
	 * only one parent. Also resolves curUserName from the bound AutoLink service, or from the
	 * multi-process CERTIFICATION_INFO preferences with an empty default.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myActivity = getActivity();
		// A fresh handler is created each time. It holds the fragment only weakly.
		mHandler = new MyHandler(this);
		Logger.getLogger().d(TAG, "onCreateView");
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_purchasedlist, container,
					false);
		}
		// Without this removal, returning a view that still has a parent would throw when the
		// container adds it.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		dbManager = IAutoUpdateDBManager.getInstance(getActivity());
		if (AutoLinkServiceIF.isBindService()) {
			curUserName = AutoLinkServiceIF.getCertificationInfo().getUserName();
		} else {
			SharedPreferences pref = getActivity().getSharedPreferences(
					"CERTIFICATION_INFO", Context.MODE_MULTI_PROCESS);
			if (pref != null)
				curUserName = pref.getString("USERNAME", "");
		}

		pbLoadDeviceList = (ProgressBar) view.findViewById(R.id.pb_loaddevicelist);
		tvLoadDeviceList = (TextView) view.findViewById(R.id.tv_loaddevicelist);
		return view;
	}

	/**
	 * Register receivers
	 */
	private void regReceiver() {
		// Registers seven receivers on the host activity. onActivityCreated calls this only while
		// syncAppReceiver is null, and onDestroy unregisters the same seven.
		syncAppReceiver = new SyncAppReceiver();
		syncAppFilter = new IntentFilter("iauto.update.action.APP_SYNC_STATUS_ACTION");
		// When the fragment is detached, it returns before anything is registered.
		if (getActivity() == null) {
			Logger.getLogger().e(TAG, "[regReceiver] getActivity() is null");
			return;
		}
		getActivity().registerReceiver(syncAppReceiver, syncAppFilter);
		syncPfmReceiver = new SyncPfmReceiver();
		syncPfmFilter = new IntentFilter("iauto.update.action.PFM_SYNC_STATUS_ACTION");
		getActivity().registerReceiver(syncPfmReceiver, syncPfmFilter);

		deviceConnectionReceiver = new DeviceConnectionReceiver();
		deviceConnectionFilter = new IntentFilter("iauto.update.action.CONNECTION_STATUS_ACTION");
		getActivity().registerReceiver(deviceConnectionReceiver,
				deviceConnectionFilter);

		// ui
		appProgressReceiver = new DownAPPProgressReceiver();
		appFilter = new IntentFilter(ACTION_BRO_APP_DOWN_PROGRESS);
		getActivity().registerReceiver(appProgressReceiver, appFilter);

		pfmProgressReceiver = new DownPFMProgressReceiver();
		pfmFilter = new IntentFilter(ACTION_BRO_PFM_DOWN_PROGRESS);
		getActivity().registerReceiver(pfmProgressReceiver, pfmFilter);

		appStatusReceiver = new DownAppStatusReceiver();
		appStatusFilter = new IntentFilter(ACTION_BRO_APP_STATUS);
		getActivity().registerReceiver(appStatusReceiver, appStatusFilter);

		pfmStatusReceiver = new DownPfmStatusReceiver();
		pfmStatusFilter = new IntentFilter(ACTION_BRO_PFM_STATUS);
		getActivity().registerReceiver(pfmStatusReceiver, pfmStatusFilter);

	}


	/**
	 * Returns at once unless the AutoLink service is bound. Otherwise it starts a new thread that
	 * fills the list fields and posts at most one handler message chosen by resultCode. With 0 or
	 * 1 it posts SHOW_PURCHASED_LIST if there are packages and SHOW_NO_PKG_TIP if there are none.
	 * With 2 it posts SHOW_NETWORK_ERROR, and with 3 it logs the user out with no message. An
	 * empty userDeviceUpdateInfos, or any other code, posts nothing, so the loading spinner stays
	 * up.
	 */
	public void getPurchasedListInfo() {

		// 获取购买列表，包含应用和平台包
		if (!AutoLinkServiceIF.isBindService())
			return;

		Runnable getPurchasedListInfoRunnable = new Runnable() {
			// 将runnable对象中的run方法加入到线程当中
			@Override
			public void run() {
				// The fragment arguments must carry a Serializable under "deviceInfo". It is read
				// on the worker thread.
				UserDeviceInfoDTO deviceInfo = (UserDeviceInfoDTO) getArguments()
						.getSerializable("deviceInfo");
				curDeviceNo = deviceInfo.deviceNo;
				WebApiHelper webApiHelper = new WebApiHelper(getActivity());
				UserDeviceUpdateInfoList updateInfo = webApiHelper
						.getUpdateInfo(deviceInfo);
				// Result codes 0 and 1 are both treated as success. Code 2 is a network error and
				// code 3 forces logout.
				if ((updateInfo.resultCode == 0 || updateInfo.resultCode == 1))
					if (updateInfo == null
							|| updateInfo.userDeviceUpdateInfos.size() == 0) {
						return;
					} else {
						// When several device entries are returned, only index 0 is used.
						deviceUpdateInfo = updateInfo.userDeviceUpdateInfos
								.get(0);
						isOpe = deviceUpdateInfo.needUpdateOrSync;
						appInfoList = deviceUpdateInfo.appDownloadInfoList;
						isConnectDevice = updateInfo.isConnectDevice;
						// The list is shown when there is at least one app, or a platform package
						// with a non-null verPkgId. Otherwise the no-package tip is shown.
						if ((deviceUpdateInfo.appDownloadInfoList != null && deviceUpdateInfo.appDownloadInfoList
								.size() > 0)
								|| (deviceUpdateInfo.pfmDownloadInfo != null && deviceUpdateInfo.pfmDownloadInfo.verPkgId != null)) {
							if (deviceUpdateInfo.appDownloadInfoList != null
									&& deviceUpdateInfo.appDownloadInfoList
											.size() > 0) {
								// the package can be operated:dowload update
								// sync
								for (int i = 0; i < deviceUpdateInfo.appDownloadInfoList
										.size(); i++) {
									// Apps are split by status. For example, appId 7 with 06103
									// goes into canOperateAppList under key 7, and appId 9 with
									// 06105 goes into operatedAppList. Duplicate appIds keep the
									// last item read.
									AppDownloadInfoDTO curItem = deviceUpdateInfo.appDownloadInfoList
											.valueAt(i);
									if (curItem.pkgStatus
											.equals("06102")
											|| curItem.pkgStatus
													.equals("06101")
											|| curItem.pkgStatus
													.equals("06103")
											|| curItem.pkgStatus
													.equals("06104")) {
										canOperateAppList.put(curItem.appId,
												curItem);
									} else {
										operatedAppList.put(curItem.appId,
												curItem);
									}
								}

							}
							if (deviceUpdateInfo.pfmDownloadInfo != null
									&& deviceUpdateInfo.pfmDownloadInfo.verPkgId != null) {
								// The platform package uses the same four codes as the apps to
								// decide whether it is operable.
								plmInfo = deviceUpdateInfo.pfmDownloadInfo;
								if (plmInfo.pkgStatus
										.equals("06102")
										|| plmInfo.pkgStatus
												.equals("06101")
										|| plmInfo.pkgStatus
												.equals("06103")
										|| plmInfo.pkgStatus
												.equals("06104")) {
									isPfmCanOpr = true;
								} else {
									isPfmCanOpr = false;
								}
							}
							// View work must run on the main thread, so the worker only posts a
							// message and MyHandler calls showPurchasedList.
							mHandler.obtainMessage(SHOW_PURCHASED_LIST).sendToTarget();

						} else {
							mHandler.obtainMessage(SHOW_NO_PKG_TIP)
									.sendToTarget();
						}
					}
				else if (updateInfo.resultCode == 2) {
					mHandler.obtainMessage(SHOW_NETWORK_ERROR).sendToTarget();
				} else if (updateInfo.resultCode == 3) {
					Authentication.getInstance().logout(getActivity());
				}
			}
		};

		// Each call starts an independent thread, and nothing joins or cancels it.
		Thread getPurchasedListThread = new Thread(
				getPurchasedListInfoRunnable);
		getPurchasedListThread.start();

	}

	/**
	 * Shows the loading spinner and text, starts the fetch, then registers the receivers.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pbLoadDeviceList.setVisibility(View.VISIBLE);
		tvLoadDeviceList.setVisibility(View.VISIBLE);
		getPurchasedListInfo();
		if (syncAppReceiver == null) // once per fragment: onDestroy unregisters them
			regReceiver();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Has an empty body, so LOAD_IMAGE messages have no visible effect.
	 */
	private void loadImageFromNetwork(String imageUrl) {

	}

	// 显示购买包列表
	public void showPurchasedList() {
		// myActivity is set in onCreateView. This guard drops a SHOW_PURCHASED_LIST that arrives
		// before it is set.
		if (myActivity == null)
			return;
		// A new adapter is built on each call. Its cast of myActivity to LaunchActivity throws
		// ClassCastException if the host is any other activity.
		ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
			private LayoutInflater mInflater = LayoutInflater
					.from(myActivity);
			// The two group titles. Their length (2) is the group count.
			private String[] listType = {
					myActivity.getResources().getString(R.string.canOprateText),
					myActivity.getResources().getString(R.string.oprerateCompletionText) };

			// Both services are fetched once per adapter and reused by every row and click
			// handler.
			DownService service = ((LaunchActivity) myActivity)
					.getDownService();
			SyncService syncService = ((LaunchActivity) myActivity)
					.getSyncService();

			// A single loader is shared by all rows of this adapter.
			private AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader();

			// Group 0 lists canOperateAppList in key order, with plmInfo appended as the last
			// child when isPfmCanOpr is true. Group 1 does the same with operatedAppList when
			// isPfmCanOpr is false. For example, 2 operable apps with isPfmCanOpr true give 3
			// children: 0 and 1 are apps and 2 is plmInfo.
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return groupPosition==0?(isPfmCanOpr!=null&&isPfmCanOpr.equals(true)?(childPosition==getChildrenCount(0)-1?
						plmInfo:canOperateAppList.valueAt(childPosition)):canOperateAppList.valueAt(childPosition))
						:(isPfmCanOpr!=null&&isPfmCanOpr.equals(false)?(childPosition==getChildrenCount(1)-1?
						plmInfo:operatedAppList.valueAt(childPosition)):operatedAppList.valueAt(childPosition));
			}

			// Uses the same position rule as getChild. It returns appId for app rows and verPkgId
			// for the platform row, and hasStableIds relies on these ids.
			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return groupPosition==0?(isPfmCanOpr!=null&&isPfmCanOpr.equals(true)?(childPosition==getChildrenCount(0)-1?
						((PfmDownloadInfoDTO) getChild(groupPosition,
								childPosition)).verPkgId:((AppDownloadInfoDTO) getChild(groupPosition,
						childPosition)).appId):((AppDownloadInfoDTO) getChild(groupPosition,
						childPosition)).appId)
						:(isPfmCanOpr!=null&&isPfmCanOpr.equals(false)?(childPosition==getChildrenCount(1)-1?
						((PfmDownloadInfoDTO) getChild(groupPosition,
								childPosition)).verPkgId:((AppDownloadInfoDTO) getChild(groupPosition,
						childPosition)).appId):((AppDownloadInfoDTO) getChild(groupPosition,
						childPosition)).appId);
			}

			// Adds one child for plmInfo to the group that isPfmCanOpr selects. For example,
			// plmInfo set, isPfmCanOpr false and 3 operated apps give 4 children in group 1 and
			// only the app count in group 0.
			@Override
			public int getChildrenCount(int groupPosition) {
				return groupPosition==0?(plmInfo != null&&isPfmCanOpr.equals(true)?1:0)+canOperateAppList
						.size():(plmInfo != null&&isPfmCanOpr.equals(false)?1:0)+operatedAppList.size();
			}

			// Reuses the row view through the ViewChildHolder tag. The holder's groupPosition and
			// childPosition are recorded only when the view is first inflated, and are not
			// refreshed on reuse. The row is then drawn from the status codes of the app or
			// platform DTO at this position, and a click listener matching that state is attached.
			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				ViewChildHolder holder;
				if (convertView == null) {
					holder = new ViewChildHolder();
					convertView = mInflater.inflate(
							R.layout.fragment_purchasedlist_child_item,
							parent, false);
					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.purchasedListChildItem = (LinearLayout) convertView
							.findViewById(R.id.childListItemLinear);
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					holder.progress = (ProgressBar) convertView
							.findViewById(R.id.progress_dowload);
					holder.viewBtn = (Button) convertView
							.findViewById(R.id.download_btn);
					holder.groupPosition = groupPosition;
					holder.childPosition = childPosition;
					holder.taskProgres = (TextView) convertView
							.findViewById(R.id.tv_taskProgress);
					holder.viewBtnMsg=(Button) convertView
							.findViewById(R.id.download_btn_msg);
					convertView.setTag(holder);

				} else {
					holder = (ViewChildHolder) convertView.getTag();
				}
				// A recycled view may carry an earlier row's hidden button or visible message.
				// Resetting both here lets the branches below change only what differs.
				holder.viewBtn.setVisibility(View.VISIBLE);
				holder.viewBtnMsg.setVisibility(View.GONE);
				if (groupPosition == 0) {
					// Indices below the app count are app rows. The index past them is the
					// platform row, when one belongs to this group.
					if(childPosition < canOperateAppList.size()) {
						AppDownloadInfoDTO pkgObj = (AppDownloadInfoDTO) getChild(
								groupPosition, childPosition);
						holder.appId = getChildId(groupPosition, childPosition);
						final String logoUrl = pkgObj.logoFileUrl;
						String appTitle = pkgObj.appTitle;
						holder.title.setText(appTitle);
						final ImageView imageView = holder.img;
						// The URL is stored as the tag so the asynchronous callback can check that
						// a recycled ImageView still shows the same app before it sets the bitmap.
						imageView.setTag(logoUrl);
						// A null return shows the app_icon placeholder until the callback, if any,
						// delivers the image.
						Bitmap bitmap = asyncLoader.loadBitmap(imageView,
								logoUrl,
								new AsyncBitmapLoader.ImageCallBack() {

									@Override
									public void imageLoad(ImageView imageView,
											Bitmap bitmap) {
										if (imageView.getTag().equals(logoUrl))
										{
											imageView.setImageDrawable(null);
											imageView.setImageBitmap(bitmap);
										}
									}
								});
						if (bitmap == null) {
							imageView.setImageResource(R.drawable.app_icon);
						} else {
							imageView.setImageDrawable(null);
							imageView.setImageBitmap(bitmap);
						}
						boolean isAppDownloadTask=true;
						// When the service reports 100 percent for a 06103 app, the DTO is
						// promoted locally to 06104/A2004. The row then renders in the sync
						// branch, with the syncNeed label, from progress alone.
						int tempProgress = service
								.getAppProgress(
										String.valueOf(pkgObj.appPkgId),
										curDeviceNo);
						if (tempProgress == 100
								&& pkgObj.pkgStatus
										.equals("06103")) {
							pkgObj.pkgStatus = "06104";
							pkgObj.downloadStatus = "A2004";
							pkgObj.downloadTaskStatus = "A2004";
						}
						// Status 06102 shows downloadNeed and 06101 shows downloadUpdate. In both
						// cases a pending A2002 task replaces the action button with the disabled
						// waiting message.
						if (pkgObj.pkgStatus
								.equals("06102")) {
							holder.viewBtn.setText(R.string.downloadNeed);
							holder.progress.setVisibility(View.INVISIBLE);
							holder.taskProgres.setVisibility(View.INVISIBLE);
							holder.viewBtn.setEnabled(true);
							if (pkgObj.downloadTaskStatus != null) {
								if (pkgObj.downloadTaskStatus
										.equals("A2002")) {
									holder.viewBtn
											.setText(R.string.downloadWaiting);
									holder.viewBtn.setEnabled(false);
									holder.viewBtnMsg.setText(R.string.downloadWaiting);
									holder.viewBtnMsg.setVisibility(View.VISIBLE);
									holder.viewBtn.setVisibility(View.INVISIBLE);
								}
							}
						} else if (pkgObj.pkgStatus
								.equals("06103")) {
							// For 06103 the task state picks the label: A2002 waiting, A2003
							// downloadContinue, A2099 downloadFailed and A2001 downloadPause.
							// Progress comes live from DownService.
							int progress = service
									.getAppProgress(String
											.valueOf(pkgObj.appPkgId), curDeviceNo);
							holder.progress.setVisibility(View.VISIBLE);
							holder.progress.setProgress(progress);
							holder.taskProgres.setVisibility(View.VISIBLE);
							holder.taskProgres.setText(progress + "%");
							if (pkgObj.downloadTaskStatus
									.equals("A2002")) {
								holder.viewBtn
										.setText(R.string.downloadWaiting);
								holder.viewBtn.setEnabled(false);
								holder.viewBtnMsg.setText(R.string.downloadWaiting);
								holder.viewBtnMsg.setVisibility(View.VISIBLE);
								holder.viewBtn.setVisibility(View.INVISIBLE);
							} else if (pkgObj.downloadTaskStatus
									.equals("A2003")) {
								holder.viewBtn
										.setText(R.string.downloadContinue);
								holder.viewBtn.setEnabled(true);
								holder.taskProgres
										.setVisibility(View.INVISIBLE);
								holder.progress
										.setVisibility(View.INVISIBLE);
							} else if (pkgObj.downloadTaskStatus
									.equals("A2099")) {
								holder.viewBtn
										.setText(R.string.downloadFailed);
								holder.taskProgres
										.setVisibility(View.INVISIBLE);
								holder.viewBtn.setEnabled(true);
							} else if(pkgObj.downloadTaskStatus
									.equals("A2001")){
								holder.progress.setVisibility(View.VISIBLE);
								holder.taskProgres.setVisibility(View.VISIBLE);
								holder.viewBtn.setEnabled(true);
								holder.viewBtn
										.setText(R.string.downloadPause);
							}
						} else if (pkgObj.pkgStatus
								.equals("06104")) {
							// Status 06104 switches this row to the sync click listener. Sync
							// labels appear only when SyncService has installed info and its
							// connected device is this fragment's device. Otherwise the row shows
							// deviceDisconnected.
							isAppDownloadTask=false;
							// sync
							if (syncService.hasInstalledInfo() && curDeviceNo.equals(
									syncService.getConnectedDeviceInfo().deviceNo)) {
								if (pkgObj.downloadTaskStatus
										.equals("A2004")) {
									holder.viewBtn
											.setText(R.string.syncNeed);
									holder.viewBtn.setEnabled(true);
									holder.progress.setVisibility(View.INVISIBLE);
									holder.taskProgres.setVisibility(View.INVISIBLE);
								} else if (pkgObj.downloadTaskStatus
										.equals("A2006")) {
									holder.viewBtn
											.setText(R.string.syncWaiting);
									holder.viewBtn.setEnabled(false);
									holder.progress
											.setProgress(0);
									holder.progress.setVisibility(View.VISIBLE);
									holder.taskProgres.setText("0%");
									holder.taskProgres
											.setVisibility(View.INVISIBLE);
									holder.viewBtnMsg.setText(R.string.syncWaiting);
									holder.viewBtnMsg.setVisibility(View.VISIBLE);
									holder.viewBtn.setVisibility(View.INVISIBLE);
								} else if (pkgObj.downloadTaskStatus
										.equals("A2005")) {
									holder.viewBtn.setText(R.string.syncing);
									int barProgress = syncService
											.getSyncProgress();
									holder.progress.setProgress(barProgress);
									Logger
											.getLogger()
											.d(TAG,
													"------------sync progress"
															+ barProgress
															+ "--------------------");
									holder.viewBtn.setEnabled(false);
									holder.progress.setVisibility(View.VISIBLE);
									holder.taskProgres.setText(barProgress
											+ "%");
									holder.taskProgres
											.setVisibility(View.VISIBLE);
									holder.viewBtn.setVisibility(View.INVISIBLE);
									holder.viewBtnMsg.setText(R.string.syncing);
									holder.viewBtnMsg.setVisibility(View.VISIBLE);
								} else if (pkgObj.downloadTaskStatus
										.equals("A2099")) {
									holder.viewBtn
											.setText(R.string.syncFailed);
									holder.viewBtn.setEnabled(true);
									holder.progress.setProgress(0);
									holder.progress.setVisibility(View.VISIBLE);
									holder.taskProgres.setText("0%");
									holder.taskProgres
											.setVisibility(View.INVISIBLE);

								}
							} else {
								holder.viewBtn.setText(R.string.deviceDisconnected);
								holder.viewBtn.setEnabled(false);
								holder.progress.setVisibility(View.INVISIBLE);
								holder.taskProgres.setVisibility(View.INVISIBLE);
								holder.viewBtnMsg.setText(R.string.deviceDisconnected);
								holder.viewBtnMsg.setVisibility(View.VISIBLE);
								holder.viewBtn.setVisibility(View.GONE);
							}
						} else if (pkgObj.pkgStatus
								.equals("06101")) {
							holder.viewBtn.setText(R.string.downloadUpdate);
							holder.progress.setVisibility(View.INVISIBLE);
							holder.taskProgres.setVisibility(View.INVISIBLE);
							holder.viewBtn.setEnabled(true);
							if (pkgObj.downloadTaskStatus != null) {
								if (pkgObj.downloadTaskStatus
										.equals("A2002")) {
									holder.viewBtn
											.setText(R.string.downloadWaiting);
									holder.viewBtn.setEnabled(false);
									holder.viewBtnMsg.setText(R.string.downloadWaiting);
									holder.viewBtnMsg.setVisibility(View.VISIBLE);
									holder.viewBtn.setVisibility(View.INVISIBLE);
								}
							}
						} else {
							// Any status not matched above gets the literal label "other" with an
							// enabled button.
							holder.viewBtn.setText("other");
							holder.progress.setVisibility(View.VISIBLE);
							holder.viewBtn.setEnabled(true);
							holder.taskProgres.setVisibility(View.VISIBLE);
						}
						// 为了每个条都绑定点击事件，这里要获取每条下载按钮的提示button文字，传入监听事件中，判断应该执行的操作
						final String state = holder.viewBtn.getText()
								.toString();
						// The message button is shown in place of the hidden action button after a
						// click.
						final TextView stateObj=holder.viewBtnMsg;
						// The listener finds the DTO by appId at click time, so a reordered list
						// still resolves the right app.
						final Long curAppId = pkgObj.appId;
						if(isAppDownloadTask) {
							// The label captured in state chooses the action. downloadNeed,
							// downloadUpdate and downloadFailed start a new mission, downloadPause
							// pauses, and downloadContinue resumes. Each action first marks the
							// DTO and the row as A2002 waiting, so a refresh before the service
							// replies still shows waiting.
							holder.viewBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!isNetworkConnected()) {
										Toast.makeText(myActivity,R.string.networkErrorMsg,
												Toast.LENGTH_SHORT).show();
										return;
									}
									if (canOperateAppList == null) {
										return;
									} else {
										AppDownloadInfoDTO pkgObj = canOperateAppList
												.get(curAppId);
										if (pkgObj != null) {
											final Long appId = pkgObj.appId;
											final Long appVersionId = pkgObj.appVersionId;
											// 设置更新或下载按钮点击后状态
											if (state.equals(myActivity.getString(R.string.downloadNeed))
													|| state.equals(myActivity.getString(R.string.downloadUpdate))
													|| state.equals(myActivity.getString(R.string.downloadFailed))) {
												pkgObj.downloadStatus = "A2002";
												pkgObj.downloadTaskStatus="A2002";
												((TextView) v).setText(R.string.downloadWaiting);
												((TextView) v).setEnabled(false);
												((TextView) v).setVisibility(View.INVISIBLE);
												stateObj.setText(R.string.downloadWaiting);
												stateObj.setVisibility(View.VISIBLE);

												// A new app download passes true/true as the last
												// two flags. The resume path below passes
												// true/false, and the platform paths pass false as
												// the first flag.
												DownMission mission = new DownMission(
														curDeviceNo,
														curUserName, true, true);
												mission.appId = String.valueOf(appId);
												mission.appVersionId = String.valueOf(appVersionId);
												service.addDownMission(mission);
											}
											// 设置暂停下载按钮点击后状态
											if (state.equals(myActivity
													.getString(R.string.downloadPause))) {
												pkgObj.downloadStatus ="A2002";
												pkgObj.downloadTaskStatus="A2002";
												((TextView) v)
														.setText(R.string.downloadWaiting);
												((TextView) v)
														.setEnabled(false);
												((TextView) v).setVisibility(View.INVISIBLE);
												stateObj.setText(R.string.downloadWaiting);
												stateObj.setVisibility(View.VISIBLE);

												service.pauseAppDownload(appId, curUserName,
														curDeviceNo);
											}
											// 设置继续下载按钮点击后状态
											if (state.equals(myActivity
													.getString(R.string.downloadContinue))) {
												pkgObj.downloadTaskStatus="A2002";
												pkgObj.downloadStatus ="A2002";
												((TextView) v).setText(R.string.downloadWaiting);
												((TextView) v).setEnabled(false);
												((TextView) v).setVisibility(View.INVISIBLE);
												stateObj.setText(R.string.downloadWaiting);
												stateObj.setVisibility(View.VISIBLE);

												DownMission mission = new DownMission(
														curDeviceNo,
														curUserName, true, false);
												mission.appId = String.valueOf(appId);
												mission.appVersionId = String.valueOf(appVersionId);
												service.addResumeMission(mission);
											}
										}
									}

								}
							});
						}else{
							// The sync listener reads canOperateAppList by position at click time,
							// unlike the download listener, which looks up by appId.
							holder.viewBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (syncService.hasInstalledInfo()) {
										List<AppDownloadInfoDTO> toSyncAppList =
												new ArrayList<AppDownloadInfoDTO>();
										toSyncAppList.add(canOperateAppList.valueAt(childPosition));
										syncService.addAppSyncMissionList(toSyncAppList);
									}
								}
							});
						}
					}
					else if (isPfmCanOpr!=null&&isPfmCanOpr.equals(true)) {
						// The platform row in group 0. It is drawn with the same status rules as
						// apps, but keyed by verPkgId.
						final PfmDownloadInfoDTO  pkgObj= (PfmDownloadInfoDTO) getChild(groupPosition,
								childPosition);
						String pkgTitle= pkgObj.platformVersion;
						holder.title.setText(pkgTitle);
						holder.img.setImageResource(R.drawable.tmp_p_012);
						holder.appPkgId=(pkgObj.verPkgId);
 						final String strVerPkgId = String.valueOf(pkgObj.verPkgId);
						// 缓存pfm总视图
						pfmViewMap.put(strVerPkgId, convertView);
						boolean isPfmDownloadTask=true;
						// 平台包
						int tempProgress = service.getPfmProgress(strVerPkgId);
						if (tempProgress == 100
								&& pkgObj.pkgStatus
								.equals("06103")) {
							pkgObj.pkgStatus = "06104";
							pkgObj.downloadStatus = "A2004";
							pkgObj.downloadTaskStatus = "A2004";
						}
						if (pkgObj.pkgStatus.equals("06102")) {
							holder.viewBtn.setText(R.string.downloadNeed);
							int progress = service.getPfmProgress(String
									.valueOf(pkgObj.verPkgId));
							Logger.getLogger().d(TAG,
									"pfm progress:" + progress + " Line 510");
							holder.progress.setProgress(progress);
							holder.viewBtn.setEnabled(true);
							holder.progress.setVisibility(View.INVISIBLE);
							holder.taskProgres.setVisibility(View.INVISIBLE);
							if (pkgObj.downloadTaskStatus != null) {
								if (pkgObj.downloadTaskStatus
										.equals("A2002")) {
									holder.viewBtn
											.setText(R.string.downloadWaiting);
									holder.viewBtn.setEnabled(false);
									holder.viewBtnMsg.setText(R.string.downloadWaiting);
									holder.viewBtnMsg.setVisibility(View.VISIBLE);
									holder.viewBtn.setVisibility(View.INVISIBLE);
								}
							}
						} else if (pkgObj.pkgStatus
								.equals("06103")) {
							int progress = service.getPfmProgress(String
									.valueOf(pkgObj.verPkgId));
							Logger.getLogger().d(TAG,
									"pfm progress:" + progress + " Line 514");
							holder.progress.setProgress(progress);
							holder.taskProgres.setText(progress + "%");
							if (pkgObj.downloadTaskStatus
									.equals("A2002")) {
								holder.viewBtn
										.setText(R.string.downloadWaiting);
								holder.viewBtn.setEnabled(false);
								holder.progress.setVisibility(View.VISIBLE);
								holder.taskProgres.setVisibility(View.VISIBLE);
								holder.viewBtnMsg.setText(R.string.downloadWaiting);
								holder.viewBtnMsg.setVisibility(View.VISIBLE);
								holder.viewBtn.setVisibility(View.INVISIBLE);
							} else if (pkgObj.downloadTaskStatus
									.equals("A2003")) {
								holder.viewBtn
										.setText(R.string.downloadContinue);
								holder.progress
										.setVisibility(View.INVISIBLE);
								holder.taskProgres
										.setVisibility(View.INVISIBLE);
								holder.viewBtn.setEnabled(true);
							} else if (pkgObj.downloadTaskStatus
									.equals("A2099")) {
								holder.viewBtn
										.setText(R.string.downloadFailed);
								holder.progress
										.setVisibility(View.INVISIBLE);
								holder.taskProgres
										.setVisibility(View.INVISIBLE);
								holder.viewBtn.setEnabled(true);
							}
							else if(pkgObj.downloadTaskStatus
									.equals("A2001")){
								holder.progress.setVisibility(View.VISIBLE);
								holder.viewBtn.setEnabled(true);
								holder.viewBtn
										.setText(R.string.downloadPause);
								holder.taskProgres.setVisibility(View.VISIBLE);
							}
						} else if (pkgObj.pkgStatus
								.equals("06104")) {
							int progress = service.getPfmProgress(String
									.valueOf(pkgObj.verPkgId));
							Logger.getLogger().d(TAG,
									"pfm progress:" + progress + " Line 531");
							// The bar is set to 100 here but reset to 0 at the end, unless the
							// A2005 branch set setSyncProgress with a live sync value.
							holder.progress.setProgress(100);
							boolean setSyncProgress=false;
							isPfmDownloadTask=false;
							if (syncService.hasInstalledInfo() && curDeviceNo.equals(
									syncService.getConnectedDeviceInfo().deviceNo)) {
								if (pkgObj.downloadTaskStatus
										.equals("A2004")) {
									holder.viewBtn.setText(R.string.syncNeed);
									holder.viewBtn.setEnabled(true);
									holder.progress.setVisibility(View.INVISIBLE);
									holder.taskProgres.setVisibility(View.INVISIBLE);
								} else if (pkgObj.downloadTaskStatus
										.equals("A2006")) {
									holder.viewBtn
											.setText(R.string.syncWaiting);
									holder.progress
											.setVisibility(View.INVISIBLE);
									holder.progress
											.setProgress(0);
									holder.taskProgres
											.setVisibility(View.INVISIBLE);
									holder.viewBtn.setEnabled(false);
									holder.viewBtnMsg.setText(R.string.syncWaiting);
									holder.viewBtnMsg.setVisibility(View.VISIBLE);
									holder.viewBtn.setVisibility(View.INVISIBLE);
								} else if (pkgObj.downloadTaskStatus
										.equals("A2005")) {
									holder.viewBtn.setText(R.string.syncing);
									setSyncProgress=true;
									int barProgress = syncService
											.getSyncProgress();
									holder.progress.setProgress(barProgress);
									Logger
											.getLogger()
											.d(TAG,
													"------------sync progress"
															+ barProgress
															+ "--------------------");
									holder.viewBtn.setEnabled(false);
									holder.progress.setVisibility(View.VISIBLE);
									holder.taskProgres.setVisibility(View.VISIBLE);
									holder.taskProgres.setText(barProgress + "%");
									holder.viewBtnMsg.setText(R.string.syncing);
									holder.viewBtnMsg.setVisibility(View.VISIBLE);
									holder.viewBtn.setVisibility(View.INVISIBLE);
								} else if (pkgObj.downloadTaskStatus
										.equals("A2099")) {
									holder.viewBtn
											.setText(R.string.syncFailed);
									holder.viewBtn.setEnabled(true);
									holder.progress
											.setProgress(0);
									holder.taskProgres.setText("0%");
									holder.progress
											.setVisibility(View.VISIBLE);
									holder.taskProgres
											.setVisibility(View.INVISIBLE);
								}
							} else {
								holder.viewBtn.setText(R.string.deviceDisconnected);
								holder.viewBtn.setEnabled(false);
								holder.progress.setProgress(100);
								holder.progress.setVisibility(View.INVISIBLE);
								holder.taskProgres.setVisibility(View.INVISIBLE);
								holder.viewBtnMsg.setText(R.string.deviceDisconnected);
								holder.viewBtnMsg.setVisibility(View.VISIBLE);
								holder.viewBtn.setVisibility(View.INVISIBLE);
							}
							if(!setSyncProgress){
								holder.progress.setProgress(0);
							}
						} else if (pkgObj.pkgStatus
								.equals("06101")) {
							holder.viewBtn.setText(R.string.downloadUpdate);
							holder.progress.setVisibility(View.INVISIBLE);
							holder.viewBtn.setEnabled(true);
							holder.taskProgres.setVisibility(View.INVISIBLE);
							if (pkgObj.downloadTaskStatus != null) {
								if (pkgObj.downloadTaskStatus
										.equals("A2002")) {
									holder.viewBtn
											.setText(R.string.downloadWaiting);
									holder.viewBtn.setEnabled(false);
									holder.viewBtnMsg.setText(R.string.downloadWaiting);
									holder.viewBtnMsg.setVisibility(View.VISIBLE);
									holder.viewBtn.setVisibility(View.INVISIBLE);
								}
							}
						} else {
							holder.progress.setProgress(50);
							holder.viewBtn.setText("other");
							holder.viewBtn.setEnabled(true);
							holder.progress.setVisibility(View.VISIBLE);
							holder.taskProgres.setText("50%");
							holder.taskProgres.setVisibility(View.VISIBLE);

						}
						final TextView stateObj=holder.viewBtnMsg;
						if(isPfmDownloadTask) {
							final String state = holder.viewBtn.getText()
									.toString();


							holder.viewBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!isNetworkConnected()) {
										Toast.makeText(myActivity, R.string.networkErrorMsg,
												Toast.LENGTH_SHORT).show();
										return;
									}
									// Reads plmInfo when clicked rather than the bound pkgObj,
									// because DownPfmStatusReceiver may have replaced the field
									// with a database copy.
									PfmDownloadInfoDTO pkgObj = plmInfo;
									// 设置更新或下载按钮点击后状态
									if (state.equals(myActivity.getString(R.string.downloadNeed))
											|| state.equals(myActivity.getString(R.string.downloadUpdate))
											|| state.equals(myActivity.getString(R.string.downloadFailed))) {
										pkgObj.downloadStatus = "A2002";
										pkgObj.downloadTaskStatus = "A2002";
										((TextView) v).setText(R.string.downloadWaiting);
										((TextView) v).setEnabled(false);
										((TextView) v).setVisibility(View.INVISIBLE);
										stateObj.setText(R.string.downloadWaiting);
										stateObj.setVisibility(View.VISIBLE);

										// Platform missions carry verPkgId instead of appId.
										// pausePfmDownload below takes no package id.
										DownMission mission = new DownMission(
												curDeviceNo,
												curUserName, false, true);
										mission.verPkgId = strVerPkgId;
										service.addDownMission(mission);
										pkgObj.downloadStatus = "A2002";
										pkgObj.downloadTaskStatus = "A2002";
									}
									// 设置暂停下载按钮点击后状态
									if (state.equals(myActivity.getString(R.string.downloadPause))) {
										pkgObj.downloadStatus = "A2002";
										pkgObj.downloadTaskStatus = "A2002";
										((TextView) v).setText(R.string.downloadWaiting);
										((TextView) v).setEnabled(false);
										((TextView) v).setVisibility(View.INVISIBLE);
										stateObj.setText(R.string.downloadWaiting);
										stateObj.setVisibility(View.VISIBLE);
										service.pausePfmDownload(curUserName, curDeviceNo);
									}
									// 设置继续下载按钮点击后状态
									if (state.equals(myActivity.getString(R.string.downloadContinue))) {
										pkgObj.downloadStatus = "A2002";
										pkgObj.downloadTaskStatus = "A2002";
										((TextView) v).setText(R.string.downloadWaiting);
										((TextView) v).setEnabled(false);
										((TextView) v).setVisibility(View.INVISIBLE);
										stateObj.setText(R.string.downloadWaiting);
										stateObj.setVisibility(View.VISIBLE);

										DownMission mission = new DownMission(
												curDeviceNo,
												curUserName, false, false);
										mission.verPkgId = String.valueOf(pkgObj.verPkgId);
										service.addResumeMission(mission);
									}
								}
							});
						}else{
							holder.viewBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (syncService.hasInstalledInfo()) {
										PfmDownloadInfoDTO pkgObj = plmInfo;
										syncService.addPfmSyncMission(pkgObj);
									}
								}
							});
						}
					}
				} else if (groupPosition == 1) {
					// Operated apps show only a status message (delete, downloaded or synced). The
					// action button is always hidden and disabled.
					if(childPosition < operatedAppList.size()) {
						AppDownloadInfoDTO pkgObj = (AppDownloadInfoDTO) getChild(
								groupPosition, childPosition);
						if (pkgObj != null) {
							holder.appId = pkgObj.appId;
							final String logoUrl = pkgObj.logoFileUrl;
							String appTitle = pkgObj.appTitle;
							holder.title.setText(appTitle);
							holder.appPkgId=pkgObj.appPkgId;
							holder.progress.setVisibility(View.INVISIBLE);
							holder.taskProgres.setVisibility(View.INVISIBLE);
							final ImageView imageView = holder.img;
							imageView.setTag(logoUrl);
							Bitmap bitmap = asyncLoader.loadBitmap(imageView,
									logoUrl,
									new AsyncBitmapLoader.ImageCallBack() {

										@Override
										public void imageLoad(ImageView imageView,
												Bitmap bitmap) {
											if (imageView.getTag().equals(logoUrl))
											{
												imageView.setImageDrawable(null);
												imageView.setImageBitmap(bitmap);
											}

										}
									});
							if (bitmap == null) {
								imageView.setImageResource(R.drawable.app_icon);
							} else {
								imageView.setImageDrawable(null);
								imageView.setImageBitmap(bitmap);
							}
							if (pkgObj.pkgStatus
									.equals("06106")) {
								holder.viewBtn.setText(R.string.delete);
								holder.viewBtn.setEnabled(false);
								holder.viewBtn.setVisibility(View.INVISIBLE);
								holder.viewBtnMsg.setText(R.string.delete);
								holder.viewBtnMsg.setVisibility(View.VISIBLE);
							} else if (pkgObj.pkgStatus
									.equals("06107")) {
								holder.viewBtn.setText(R.string.downloaded);
								holder.viewBtn.setEnabled(false);
								holder.viewBtn.setVisibility(View.INVISIBLE);
								holder.viewBtnMsg.setText(R.string.downloaded);
								holder.viewBtnMsg.setVisibility(View.VISIBLE);
							} else if (pkgObj.pkgStatus
									.equals("06105")) {
								holder.viewBtn
										.setText(R.string.synced);
								holder.viewBtn.setEnabled(false);
								holder.viewBtn.setVisibility(View.INVISIBLE);
								holder.viewBtnMsg.setText(R.string.synced);
								holder.viewBtnMsg.setVisibility(View.VISIBLE);
							} else {
								holder.viewBtn.setText("other");
								holder.viewBtn.setEnabled(false);
								holder.viewBtn.setVisibility(View.INVISIBLE);
							}
							// An empty listener replaces any listener left on a recycled view by
							// an earlier operable row.
							holder.viewBtn
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									});
						}
					}
					else if (isPfmCanOpr!=null&&isPfmCanOpr.equals(false)){
						// 平台包放到已操作中，最后一个
						final PfmDownloadInfoDTO  pkgObj= plmInfo;
						if(holder.appId==null) {
							holder.appId = pkgObj.verPkgId;
						}
						String pkgTitle= pkgObj.platformVersion;
						holder.title.setText(pkgTitle);
						holder.img.setImageResource(R.drawable.tmp_p_012);
						holder.title.setText(pkgTitle);
						holder.appPkgId=pkgObj.verPkgId;
						holder.progress.setVisibility(View.INVISIBLE);
						holder.taskProgres.setVisibility(View.INVISIBLE);
						if (pkgObj.pkgStatus.equals("06106")) {
							holder.viewBtn.setText(R.string.delete);
							holder.viewBtn.setEnabled(false);
							holder.viewBtn.setVisibility(View.INVISIBLE);
							holder.viewBtnMsg.setText(R.string.delete);
							holder.viewBtnMsg.setVisibility(View.VISIBLE);
							// When clicked, queues a new platform download, sets plmInfo to 06101
							// and isPfmCanOpr to true, then refreshes so the package is counted in
							// group 0 again.
							holder.viewBtn
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											PfmDownloadInfoDTO pkgObj = plmInfo;
											DownMission mission = new DownMission(
													curDeviceNo,
													curUserName, false, true);
											mission.verPkgId = String.valueOf(pkgObj.verPkgId);
											// 点击后置为待下载状态，
											plmInfo.pkgStatus = "06101";
											isPfmCanOpr=true;
											service.addDownMission(mission);
											refreshUIData();
										}
									});
						} else if (pkgObj.pkgStatus.equals("06107")) {
							holder.viewBtn.setText(R.string.downloaded);
							holder.viewBtn.setEnabled(false);
							holder.viewBtn.setVisibility(View.INVISIBLE);
							holder.viewBtnMsg.setText(R.string.downloaded);
							holder.viewBtnMsg.setVisibility(View.VISIBLE);
						} else if (pkgObj.pkgStatus.equals("06105")) {
							holder.viewBtn.setText(R.string.synced);
							holder.viewBtn.setEnabled(false);
							holder.viewBtn.setVisibility(View.INVISIBLE);
							holder.viewBtnMsg.setText(R.string.synced);
							holder.viewBtnMsg.setVisibility(View.VISIBLE);
							// When clicked, if SyncService has installed info, it sets plmInfo to
							// 06104, queues a platform sync and moves the package back to group 0
							// through isPfmCanOpr.
							holder.viewBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (syncService.hasInstalledInfo()) {
										PfmDownloadInfoDTO pkgObj = plmInfo;
										plmInfo.pkgStatus = "06104";
										syncService.addPfmSyncMission(pkgObj);
										isPfmCanOpr=true;
										refreshUIData();
									}
								}
							});
						} else {
							holder.viewBtn.setText("other");
							holder.viewBtn.setEnabled(false);
							holder.viewBtn.setVisibility(View.INVISIBLE);
						}

					}
				}
				return convertView;
			}

			// The group object is just its localized title.
			@Override
			public Object getGroup(int groupPosition) {
				return listType[groupPosition];
			}

			@Override
			public int getGroupCount() {
				return listType.length;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			// Group header with an optional update-all button. The button is visible only for
			// group 0 and only while isOpe is true, yet the same bulk listener is attached to
			// every header.
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.fragment_purchasedlist_group_item,
							parent, false);
					holder.title = (TextView) convertView
							.findViewById(R.id.groupName);
					holder.viewBtn = (Button) convertView
							.findViewById(R.id.update_all_btn);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(listType[groupPosition]);
				holder.viewBtn.setText(R.string.deviceUpdateAll);
				if (groupPosition == 0) {
					holder.viewBtn.setVisibility(View.VISIBLE);
					if (isOpe) {
						holder.viewBtn.setVisibility(View.VISIBLE);
					} else {
						holder.viewBtn.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.viewBtn.setVisibility(View.INVISIBLE);
				}
				// The bulk action disables the button, walks every operable app, handles the
				// platform package, then refreshes the list.
				holder.viewBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isNetworkConnected()) {
							Toast.makeText(myActivity,R.string.networkErrorMsg,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// 按钮关闭 策略2
						v.setEnabled(false);
						LongSparseArray<AppDownloadInfoDTO> downloadAppList =
								new LongSparseArray<AppDownloadInfoDTO>();
						List<AppDownloadInfoDTO> syncAppList =
								new ArrayList<AppDownloadInfoDTO>();
						// Per app, 06103 with A2003 is resumed. 06101 or 06102 is resumed if
						// downloadStatus is A2003 and newly downloaded otherwise. 06104 is
						// collected for sync. For example, apps {1: 06103/A2003, 2: 06102/null, 3:
						// 06104} give one resume, one new download and a sync list of [3].
						for (int i = 0; i < canOperateAppList.size(); i++) {
							AppDownloadInfoDTO curItem = canOperateAppList.valueAt(i);
							if (curItem.pkgStatus
									.equals("06103")
									&& curItem.downloadTaskStatus
											.equals("A2003")) {
								downloadAppList.put(curItem.appId, curItem);
								// 添加继续下载任务
								DownMission mission = new DownMission(
										curDeviceNo, curUserName, true,
										false);
								mission.appId = String.valueOf(curItem.appId);
								mission.appVersionId = String
										.valueOf(curItem.appVersionId);
								// The lookup returns the same DTO as curItem, since both come from
								// the same key, so the put re-stores the already modified object.
								AppDownloadInfoDTO downloadInfo = canOperateAppList
										.get(curItem.appId);
								if (downloadInfo != null) {
									downloadInfo.downloadTaskStatus = "A2002";
									downloadInfo.downloadStatus = "A2002";
									canOperateAppList.put(downloadInfo.appId, downloadInfo);
								}
								service.addResumeMission(mission);
							}
							if (curItem.pkgStatus
									.equals("06102")
									|| curItem.pkgStatus
											.equals("06101")) {
								downloadAppList.put(curItem.appId, curItem);
								DownMission mission = new DownMission(
										curDeviceNo, curUserName, true,
										true);
								mission.appId = String.valueOf(curItem.appId);
								mission.appVersionId = String
										.valueOf(curItem.appVersionId);
								AppDownloadInfoDTO downloadInfo = canOperateAppList
										.get(curItem.appId);
								// 需要判断是下载情况
								if (curItem.downloadStatus != null&&
										curItem.downloadStatus.equals("A2003")) {
									// 添加到恢复下载
									mission.isApp = true;
									mission.isStart = false;
									if (downloadInfo != null) {
										downloadInfo.downloadTaskStatus = "A2002";
										downloadInfo.downloadStatus = "A2002";
										canOperateAppList.put(downloadInfo.appId,
												downloadInfo);
									}
									service.addResumeMission(mission);
								} else {
									// 添加到下载
									mission.isApp = true;
									mission.isStart = true;
									if (downloadInfo != null) {
										downloadInfo.downloadTaskStatus = "A2002";
										downloadInfo.downloadStatus = "A2002";
										canOperateAppList.put(downloadInfo.appId,
												downloadInfo);
									}
									service.addDownMission(mission);
								}
							}
							if (curItem.pkgStatus.equals("06104")) {
								syncAppList.add(curItem);
							}
						}
						// 调用同步接口
						if (syncAppList.size() > 0 && !curDeviceNo.isEmpty() &&
								syncService.getConnectedDeviceInfo() != null &&
								curDeviceNo.equals(syncService.getConnectedDeviceInfo().deviceNo)) {
							// App sync is queued only when SyncService reports a connected device
							// whose number equals curDeviceNo.
							syncService.addAppSyncMissionList(syncAppList);
						}
						// The platform package follows the same resume, download and sync rules,
						// but only while it sits in group 0.
						if(isPfmCanOpr!=null&&isPfmCanOpr.equals(true)) {
							if (plmInfo.pkgStatus.equals("06103")
									&& plmInfo.downloadTaskStatus.equals("A2003")) {
								PfmDownloadInfoDTO pkgObj = plmInfo;
								DownMission mission = new DownMission(
										curDeviceNo, curUserName, false,
										false);
								mission.verPkgId = String.valueOf(pkgObj.verPkgId);
								plmInfo.downloadStatus = "A2002";
								plmInfo.downloadTaskStatus = "A2002";
								service.addResumeMission(mission);
							}
							if (plmInfo.pkgStatus.equals("06102")
									|| plmInfo.pkgStatus.equals("06101")) {
								PfmDownloadInfoDTO pkgObj = plmInfo;
								DownMission mission = new DownMission(
										curDeviceNo, curUserName, false, true);
								mission.verPkgId = String.valueOf(pkgObj.verPkgId);
								if (plmInfo.downloadStatus != null&&plmInfo.downloadStatus.equals("A2003")) {
									// 添加到恢复下载
									mission.isApp = false;
									mission.isStart = false;
									plmInfo.downloadTaskStatus = "A2002";
									plmInfo.downloadStatus = "A2002";
									service.addResumeMission(mission);
								} else {
									mission.isStart = true;
									plmInfo.downloadTaskStatus = "A2002";
									plmInfo.downloadStatus = "A2002";
									service.addDownMission(mission);
								}
							}
							// Platform sync is queued only for the connected device that matches
							// this fragment's device.
							if (plmInfo.pkgStatus.equals("06104")&&
									curDeviceNo.equals(syncService.getConnectedDeviceInfo().deviceNo)) {
								syncService.addPfmSyncMission(plmInfo);
							}
						}
						// Redraws so that every queued row shows the A2002 waiting state right
						// away.
						refreshUIData();
					}
				});
				return convertView;
			}

			@Override
			public boolean isChildSelectable(int groupPosition,
					int childPosition) {
				return true;
			}

			@Override
			public boolean hasStableIds() {
				// Stable ids come from getChildId: appId or verPkgId.
				return true;
			}
		};

		// Drops the default group indicator and expands both groups, so every child is visible
		// without tapping a header.
		expandListView = (ExpandableListView) view
				.findViewById(R.id.purchasedlist);
		expandListView.setGroupIndicator(null);
		expandListView.setAdapter(adapter);

		// 展开ExpandableListView
		for (int i = 0; i < adapter.getGroupCount(); i++)
			expandListView.expandGroup(i);

		expandListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					// Fling and touch scroll both set isScroll. Idle clears it.
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// scrollState有三种值,他们是AbsListView:
						// OnScrollListener.SCROLL_STATE_FLING 2手指迅速滑动后离开列表，认为是快速滚动
						// OnScrollListener.SCROLL_STATE_IDLE 0停止 滚动
						// OnScrollListener.SCROLL_STATE_TOUCH_SCROLL 1

						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							isScroll = true;
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							isScroll = false;
							// This single refresh applies every receiver update that was held back
							// while scrolling.
							refreshUIData();
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							isScroll = true;
							break;
						default:
							break;
						}

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}
				});
	}

	/*
	 * 刷新UI数据
	 */
	public void refreshUIData() {
		// Does nothing until showPurchasedList has set an adapter. Otherwise every visible row is
		// re-bound from the current field values.
		if (expandListView != null
				&& expandListView.getExpandableListAdapter() != null) {
			((BaseExpandableListAdapter) expandListView
					.getExpandableListAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * View holder for a group header: its title and the update-all button.
	 */
	public final class ViewHolder {
		public TextView title;
		public Button viewBtn;
		public LinearLayout purchasedListItem;

	}

	/**
	 * View holder for a child row. appId and appPkgId hold app ids or the platform verPkgId,
	 * depending on the row drawn.
	 */
	public final class ViewChildHolder {
		public TextView title;
		public ImageView img;
		public Button viewBtn;
		public ProgressBar progress;
		public LinearLayout purchasedListChildItem;
		public TextView taskProgres;
		public Long appId;
		public Long appPkgId;
		public int groupPosition;
		public int childPosition;
		public Button viewBtnMsg;

	}

	/**
	 * Unregisters all seven receivers in one try block. An exception from any call skips the
	 * remaining calls and is only logged.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			getActivity().unregisterReceiver(syncAppReceiver);
			getActivity().unregisterReceiver(syncPfmReceiver);
			getActivity().unregisterReceiver(deviceConnectionReceiver);
			getActivity().unregisterReceiver(appProgressReceiver);
			getActivity().unregisterReceiver(pfmProgressReceiver);
			getActivity().unregisterReceiver(appStatusReceiver);
			getActivity().unregisterReceiver(pfmStatusReceiver);
		} catch (Exception ex) {
			Logger.getLogger().e(TAG, "onDestory failed",ex);
		}
	}

	/**
	 * Applies a platform status broadcast for this device to plmInfo. When the package reaches
	 * 06104 with A2004, plmInfo is replaced by the copy stored for this user and device in the
	 * database.
	 */
	public class DownPfmStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.getLogger().d(TAG,"receive broadcast about pfm status changed");
			String deviceNo = intent.getStringExtra("deviceNo");
			if(deviceNo == null || !deviceNo.equals(curDeviceNo))
				return;
			String verPkgId = intent.getStringExtra("verPkgId");
			String pkgStatus = intent.getStringExtra("pkgStatus");
			String downloadStatus = intent.getStringExtra("downloadStatus");
			String downloadTaskStatus=intent.getStringExtra("downloadTaskStatus");
			Logger.getLogger().d(TAG,
					"pfm status changed--verPkgId:" + verPkgId
							+ "--pkgStatus:" + pkgStatus
							+ "--downloadStatus:" + downloadStatus);
			if (plmInfo == null) {
				Logger.getLogger().d(TAG, "plmInfo is null");
				return;
			}
			// The broadcast must carry verPkgId as a numeric string, otherwise Long.parseLong
			// throws.
			plmInfo.verPkgId = Long.parseLong(verPkgId);
			plmInfo.pkgStatus = pkgStatus;
			plmInfo.downloadStatus = downloadStatus;
			plmInfo.downloadTaskStatus=downloadTaskStatus;
			if (!curUserName.isEmpty() && !curDeviceNo.isEmpty()
					&& pkgStatus.equals("06104")&&
					downloadTaskStatus.equals("A2004")) {
				// Replacing the field is enough, because getChild and the click handlers all read
				// plmInfo when they run.
				plmInfo = dbManager.getPfmDownloadInfoByDeviceNoAndUserName(
						curUserName, curDeviceNo);
				Logger.getLogger().d(TAG, " app downloaded");
			}
			if (!isScroll)
				// 这时候的数据是准备的，可以直接更新
				refreshUIData();

		}

	}

	/**
	 * Accepts broadcasts whose deviceNo equals curDeviceNo, or is the literal "0". It updates only
	 * apps in canOperateAppList, and an unknown appId ends without a refresh.
	 */
	public class DownAppStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.getLogger().d(TAG,"receive broadcast about app status changed");
			String deviceNo = intent.getStringExtra("deviceNo");
			if(deviceNo == null || !deviceNo.equals(curDeviceNo)
					&& !deviceNo.equals("0"))
				return;
			String appId = intent.getStringExtra("appId");
			String pkgStatus = intent.getStringExtra("pkgStatus");
			String downloadStatus = intent.getStringExtra("downloadStatus");
			String downloadTaskStatus = intent.getStringExtra("downloadTaskStatus");
			Logger.getLogger().d(TAG,
					"app status changed--appId:" + appId + "--pkgStatus:"
							+ pkgStatus + "--downloadstatus:" + downloadStatus);
			if(canOperateAppList != null && canOperateAppList.size()>0) {
				AppDownloadInfoDTO dto = canOperateAppList
						.get(Long.parseLong(appId));
				if (dto == null) {
					Logger.getLogger().e(TAG, "[DownAppStatusReceiver] dto get from canOperateAppList is null");
					return;
				}
				dto.pkgStatus = pkgStatus;
				dto.downloadStatus = downloadStatus;
				dto.downloadTaskStatus=downloadTaskStatus;
				if (dto.appId == null) {
					Logger.getLogger().d(TAG, "dto.appId is null");
					return;
				}
				// appPkgId is optional in the broadcast. It is parsed only when present.
				if(intent.hasExtra("appPkgId")) {
					String appPkgId = intent.getStringExtra("appPkgId");
					dto.appPkgId = Long.parseLong(appPkgId);
				}
				if (pkgStatus.equals("06104")&&
						downloadTaskStatus.equals("A2004")) {
					// On 06104/A2004 the entry is replaced by the database copy for this user and
					// device, stored under its appId.
					dto = dbManager.getAppDownloadInfoByAppId(dto.appId,
							curUserName, curDeviceNo);
					if (dto.appId == null) {
						Logger.getLogger().e(TAG,"dto is null");
						return;
					}
					canOperateAppList.put(dto.appId, dto);
					Logger.getLogger().d(TAG, " app downloaded");
				}
			}
			if (!isScroll)
				// 这时候的数据是准备的，可以直接更新
				refreshUIData();

		}

	}

	/**
	 * Progress values are not carried over. getChildView reads them from DownService on each
	 * refresh, so this receiver only triggers a redraw.
	 */
	public class DownPFMProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.getLogger().d(TAG,"receive down pfm progress changed");
			if (!isScroll)// 这时候的数据是准备的，可以直接更新
				refreshUIData();

		}

	}

	public class DownAPPProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.getLogger().d(TAG,"receive down app progress changed");
			if (!isScroll) {
				// 这时候的数据是准备的，可以直接更新
				refreshUIData();
			}
		}

	}

	/**
	 * Holds the fragment through a WeakReference so pending messages do not keep it alive.
	 * Messages that arrive after the fragment is collected or detached are ignored.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<PurchasedListFragment> mOuter;

		public MyHandler(PurchasedListFragment myFragment) {
			mOuter = new WeakReference<PurchasedListFragment>(myFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			PurchasedListFragment myFragment = mOuter.get();
			if((myFragment != null) && (myFragment.getActivity() != null)) {
				switch (msg.what) {
					case SHOW_PURCHASED_LIST:
						myFragment.pbLoadDeviceList.setVisibility(View.GONE);
						myFragment.tvLoadDeviceList.setVisibility(View.GONE);
						myFragment.showPurchasedList();
						break;
					case LOAD_IMAGE:
						myFragment.loadImageFromNetwork((String) msg.obj);
						break;
					case SHOW_NETWORK_ERROR:
						myFragment.pbLoadDeviceList.setVisibility(View.GONE);
						myFragment.tvLoadDeviceList.setVisibility(View.GONE);
						myFragment.showNetworkError();
						break;
					case SHOW_NO_PKG_TIP:
						myFragment.pbLoadDeviceList.setVisibility(View.GONE);
						myFragment.tvLoadDeviceList.setVisibility(View.GONE);
						myFragment.showNoPkgTip();
						break;
					default:
						super.handleMessage(msg);
						break;
				}
			}
		}
	}

	/**
	 * Puts every 06104 item back to the A2004 state, which getChildView shows as syncNeed. The
	 * platform package is reset only when its verPkgId is positive.
	 */
	private void initSyncStatus() {
		if(plmInfo != null) {
			if(plmInfo.verPkgId != null && plmInfo.verPkgId > 0) {
				if (plmInfo.pkgStatus.equals("06104"))
					plmInfo.downloadTaskStatus = "A2004";
			}
		}
		if(canOperateAppList != null && canOperateAppList.size() > 0) {
			for (int i = 0; i < canOperateAppList.size(); i++) {
				if (canOperateAppList.valueAt(i).pkgStatus.equals("06104")) {
					canOperateAppList.valueAt(i).downloadTaskStatus = "A2004";
				}
			}
		}
	}

	/**
	 * For the no-installed-info and disconnected codes, the sync states are reset first. Any code
	 * then refreshes, even while the list is scrolling.
	 */
	public class DeviceConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int code = intent.getIntExtra("code", -1);
			if(code == SyncService.CONNECTION_CODE_NO_APP_INTSTALLED_INFO_ERROR) {
				initSyncStatus();
			} else if(code == SyncService.CONNECTION_CODE_DISCONNECTED_DEVICE) {
				initSyncStatus();
			}
			refreshUIData();
		}

	}

	/**
	 * Applies an app sync broadcast to an app in canOperateAppList. An appId of 0 (the default
	 * when absent) or an unknown key is ignored. 06104 updates the app in place. 06105 moves it to
	 * operatedAppList and clears isOpe once no operable app is left and the platform is not
	 * operable.
	 */
	public class SyncAppReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Long appId = intent.getLongExtra("appId",0L);
			String downloadTaskStatus =
					intent.getStringExtra("downloadTaskStatus");
			String pkgStatus = intent.getStringExtra("pkgStatus");
			if (appId != 0 && canOperateAppList != null && operatedAppList != null
					&& canOperateAppList.indexOfKey(appId) >= 0) {
				if(pkgStatus.equals("06104")) {
					canOperateAppList.get(appId).downloadTaskStatus = downloadTaskStatus;
					canOperateAppList.get(appId).pkgStatus = pkgStatus;
				}
				else if(pkgStatus.equals("06105")) {
					AppDownloadInfoDTO curItem = canOperateAppList.get(appId);
					curItem.pkgStatus = pkgStatus;
					curItem.downloadTaskStatus = downloadTaskStatus;
					canOperateAppList.delete(appId);
					// LongSparseArray.append falls back to a sorted insert when appId is not the
					// largest key, so group 1 stays in key order.
					operatedAppList.append(appId, curItem);

					if ((isPfmCanOpr == null || !isPfmCanOpr) &&
						 (canOperateAppList != null && canOperateAppList.size() == 0
							|| canOperateAppList == null))
						isOpe = false;
				}
			}
			if (!isScroll)
				// 这时候的数据是准备的，可以直接更新
				refreshUIData();
		}
	}

	/**
	 * Applies a platform sync broadcast only when it has a code and its verPkgId matches plmInfo.
	 * The SYNCED and UPDATED codes also move the package to group 1 and clear isOpe when no
	 * operable app remains.
	 */
	public class SyncPfmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Long verPkgId = intent.getLongExtra("verPkgId",0L);
			int code=intent.getIntExtra("code",-1);
			String downloadTaskStatus =
					intent.getStringExtra("downloadTaskStatus");
			String pkgStatus = intent.getStringExtra("pkgStatus");
			if (code != -1 && plmInfo != null && plmInfo.verPkgId.equals(verPkgId)) {
				if(code == SyncService.PFM_SYNC_CODE_SYNCING) {
					plmInfo.downloadTaskStatus = downloadTaskStatus;
					plmInfo.pkgStatus = pkgStatus;
				} else if(code==SyncService.PFM_SYNC_CODE_SYNCED) {
					plmInfo.downloadTaskStatus=downloadTaskStatus;
					plmInfo.pkgStatus=pkgStatus;
					isPfmCanOpr=false;
					if (canOperateAppList != null && canOperateAppList.size() == 0)
						isOpe = false;
				} else if(code==SyncService.PFM_SYNC_CODE_UPDATED) {
					plmInfo.downloadTaskStatus=downloadTaskStatus;
					plmInfo.pkgStatus=pkgStatus;
					isPfmCanOpr=false;
					if (canOperateAppList != null && canOperateAppList.size() == 0)
						isOpe = false;
				}
			}
			if (!isScroll)
				// 这时候的数据是准备的，可以直接更新
				refreshUIData();
		}
	}

	/**
	 * Shown when the web API returns result code 2.
	 */
	private void showNetworkError() {
		Toast.makeText(myActivity, R.string.networkErrorMsg,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Replaces the list with the no_app_purchased text when the device has neither apps nor a
	 * platform package.
	 */
	private void showNoPkgTip() {
		expandListView = (ExpandableListView) view
				.findViewById(R.id.purchasedlist);
		expandListView.setVisibility(View.GONE);
		TextView noPkgTip = (TextView) view.findViewById(R.id.noPkgTip);
		noPkgTip.setText(R.string.no_app_purchased);
		noPkgTip.setVisibility(View.VISIBLE);
	}

	/**
	 * Counts a network that is still connecting as connected. A null active network returns false.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) myActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

}
