/*
 * Fetches a list of devices with their update information through WebApiHelper and shows it in a
 * list, with a button that reloads it. getDeviceListInfo shows a loading indicator and runs the
 * blocking fetch on a new background thread. That thread sorts the result into a message code and
 * posts it to MyHandler. MyHandler runs on the thread that created it in onCreateView and calls
 * showDeviceList, noDeviceExist or showNetworkError to change the views. A button press restarts
 * the fetch through the same handler. updateInfoList is written by the worker thread before
 * SHOW_DEVICE_LIST is posted, and is read by the adapter only after that message arrives.
 */
package com.zaldemex.iautolink3;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolinkpro.authentication.Authentication;
import com.zaldemex.iautolinkpro.database.dto.AppDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.PfmDownloadInfoDTO;
import com.zaldemex.iautolinkpro.database.dto.UserDeviceInfoDTO;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.UserDeviceUpdateInfo;
import com.zaldemex.iautolinkpro.util.UserDeviceUpdateInfoList;
import com.zaldemex.iautolinkpro.util.WebApiHelper;
import com.zaldemex.iautolinkpro.websocket.WebSocketSyncManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DeviceListFragment extends Fragment {
    /**
     * Message codes in msg.what that MyHandler switches on; each one picks a UI method to run on
     * the handler thread.
     */
    private static final int SHOW_DEVICE_LIST = 0;
    private static final int SHOW_NETWORK_ERROR = 1;
    private static final int NO_DEVICE_EXIST = 2;
    private static final int REFRESH_DEVICELIST_PAGE = 3;

    private final static String TAG = "DeviceListFragment";

    private LayoutInflater mInflater;
    /**
     * Not read or written anywhere in this class.
     */
    JSONArray userDevicesList;
    BaseAdapter adapter;
    List<UserDeviceUpdateInfo> updateInfoList;

    /**
     * Filled by the worker thread with app packages whose pkgStatus is one of four accepted codes;
     * never cleared, so entries from earlier fetches stay in it.
     */
    List<AppDownloadInfoDTO> canOperateAppList = new ArrayList<AppDownloadInfoDTO>();
    List<PfmDownloadInfoDTO> canOperatePlmList = new ArrayList<PfmDownloadInfoDTO>();
    PfmDownloadInfoDTO plmInfo;

    Button updateAllBtn;
    private View pbLoad;
    private TextView tvLoad;
    /**
     * Created in onCreateView, so it is bound to the looper of the thread that builds the view;
     * the worker thread uses it to get UI work done on that thread.
     */
    private Handler mHandler;
    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new handler replaces the old one each time the view is created; messages already
        // queued on the old handler still reach this fragment through its weak reference.
        mHandler = new MyHandler(this);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_devicelist, container, false);
        }
        // A View can have only one parent, so the cached view is detached from its previous
        // container before it is returned; adding it again while still attached would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
        // The button starts disabled and invisible; the result handlers enable it and relabel it
        // as a refresh button once a fetch finishes.
        updateAllBtn = (Button) view.findViewById(R.id.update_all_btn);
        updateAllBtn.setText(R.string.deviceUpdateAll);
        updateAllBtn.setEnabled(false);
        updateAllBtn.setVisibility(View.INVISIBLE);
        pbLoad = view.findViewById(R.id.pb_load);
        tvLoad = (TextView) view.findViewById(R.id.tv_load);
        pbLoad.setVisibility(View.GONE);
        tvLoad.setVisibility(View.GONE);
        updateAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is routed through the handler rather than calling getDeviceListInfo
                // directly, so a refresh follows the same getActivity null check as the other
                // messages.
                mHandler.obtainMessage(REFRESH_DEVICELIST_PAGE).sendToTarget();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fetch starts here, after the activity exists, because the worker needs
        // getActivity for WebApiHelper and for the connectivity check.
        getDeviceListInfo();
    }

    /**
     * Does nothing unless the service is bound and the view exists. Otherwise it clears the old
     * adapter and count text, shows the loader, and starts one background thread per call;
     * pressing refresh twice starts two threads.
     */
    public void getDeviceListInfo(){
        if (AutoLinkServiceIF.isBindService() && getView() != null) {
            pbLoad.setVisibility(View.VISIBLE);
            tvLoad.setVisibility(View.VISIBLE);
            updateAllBtn.setVisibility(View.INVISIBLE);
            ((ListView) getView().findViewById(R.id.device_listview)).setAdapter(null);
            ((TextView) getView().findViewById(R.id.device_num)).setText("");
            Runnable getDeviceListInfoRunnable = new Runnable() {
                @Override
                public void run() {
                    // When neither the system network nor the WebSocket link is connected, the
                    // thread waits five seconds. The request is still made afterwards, whatever
                    // the connection state is then.
                    if(!isNetworkConnected() &&  !WebSocketSyncManager.getInstance().isConnected()){
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            Logger.getLogger().e(TAG, "sleep failed", e);
                        }
                    }
                    WebApiHelper webApiHelper = new WebApiHelper(getActivity());
                    // Blocking network call, which is why it runs on the worker thread and not on
                    // the UI thread.
                    UserDeviceUpdateInfoList deviceListInfo = webApiHelper.getUpdateInfoList();

                    // Result codes 0 and 1 both carry a device list. Code 2 and any unlisted code
                    // show the network error. Code 3 logs the user out and posts no message, so
                    // the loader stays visible.
                    if(deviceListInfo.resultCode == 0 || deviceListInfo.resultCode == 1){
                        updateInfoList = deviceListInfo.userDeviceUpdateInfos;
                        // A null list with a success code posts no message at all, so the loading
                        // indicator is left showing.
                        if (updateInfoList != null) {
                            if (updateInfoList.size() > 0) {
                                // collect the apps and platforms that can be operated
                                for (int j = 0; j < updateInfoList.size(); j++) {
                                    UserDeviceUpdateInfo deviceUpdateInfo = updateInfoList.get(j);
                                    // A device is examined only if it has at least one app entry
                                    // or a platform entry with a non-null verPkgId; devices with
                                    // neither add nothing.
                                    if ((deviceUpdateInfo.appDownloadInfoList != null &&
                                            deviceUpdateInfo.appDownloadInfoList.size() > 0) ||
                                            (deviceUpdateInfo.pfmDownloadInfo != null &&
                                                    deviceUpdateInfo.pfmDownloadInfo.verPkgId != null)) {
                                        if (deviceUpdateInfo.appDownloadInfoList != null &&
                                                deviceUpdateInfo.appDownloadInfoList.size() > 0) {
                                            for (int i = 0; i < deviceUpdateInfo.appDownloadInfoList.size(); i++) {
                                                // appDownloadInfoList is read by index with valueAt,
                                                // so i runs over positions in the collection, not
                                                // over its keys.
                                                AppDownloadInfoDTO curItem = deviceUpdateInfo.appDownloadInfoList.valueAt(i);
                                                // Only these four status codes add an app. For
                                                // example, a device with apps in statuses 06101 and
                                                // one other code adds just the first app.
                                                if (curItem.pkgStatus.equals("06101") ||
                                                        curItem.pkgStatus.equals("06102") ||
                                                        curItem.pkgStatus.equals("06103") ||
                                                        curItem.pkgStatus.equals("06104")) {
                                                    // this app can operate
                                                    canOperateAppList.add(curItem);
                                                }
                                            }
                                        }
                                        if (deviceUpdateInfo.pfmDownloadInfo != null &&
                                                deviceUpdateInfo.pfmDownloadInfo.verPkgId != null) {
                                            // This local variable hides the plmInfo field of the
                                            // same name; the field is left unchanged.
                                            PfmDownloadInfoDTO plmInfo = deviceUpdateInfo.pfmDownloadInfo;
                                            if (plmInfo.pkgStatus.equals("06101") ||
                                                    plmInfo.pkgStatus.equals("06102") ||
                                                    plmInfo.pkgStatus.equals("06103") ||
                                                    plmInfo.pkgStatus.equals("06104")) {
                                                // this plm can operate
                                                plmInfo = deviceUpdateInfo.pfmDownloadInfo;
                                                canOperatePlmList.add(plmInfo);
                                            }
                                        }
                                    }
                                }
                                // Posted once after every device has been checked, even when no
                                // app or platform matched, so a non-empty list is always shown.
                                mHandler.obtainMessage(SHOW_DEVICE_LIST).sendToTarget();
                            } else {
                                // no devices
                                mHandler.obtainMessage(NO_DEVICE_EXIST).sendToTarget();
                            }
                        }

                    }else if(deviceListInfo.resultCode == 2){
                        // Result code 2 and the final else both post the same message, so the user
                        // sees the same error toast for either.
                        mHandler.obtainMessage(SHOW_NETWORK_ERROR).sendToTarget();
                    }
                    else if (deviceListInfo.resultCode == 3){
                        Logger.getLogger().d("logout",
                                "--------------------------- TOKEN_ERROR do logout--------------");
                        // Token error path: logout is called directly on the worker thread, and
                        // the list view is left as it was.
                        Authentication.getInstance().logout(getActivity());
                    }
                    else {
                        mHandler.obtainMessage(SHOW_NETWORK_ERROR).sendToTarget();
                    }

                }
            };

            Thread getDeviceListThread = new Thread(getDeviceListInfoRunnable);
            getDeviceListThread.start();
        }
    }

    /**
     * Runs on the handler thread for an empty device list. It replaces the count text with a
     * no-device message and turns the button into an enabled refresh button.
     */
    private void noDeviceExist(){
        pbLoad.setVisibility(View.GONE);
        tvLoad.setVisibility(View.GONE);
        ((TextView) getView().findViewById(R.id.device_num)).setText(R.string.noDeviceExist);
        updateAllBtn.setText(R.string.refreshPage);
        updateAllBtn.setEnabled(true);
        updateAllBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the handler on a failed fetch and from a list-item click when offline. It hides
     * the loader, shows a long toast and offers the refresh button.
     */
    private void showNetworkError(){
        pbLoad.setVisibility(View.GONE);
        tvLoad.setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.networkErrorMsg, Toast.LENGTH_LONG).show();
        updateAllBtn.setText(R.string.refreshPage);
        updateAllBtn.setEnabled(true);
        updateAllBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the handler thread after the worker has stored a non-empty updateInfoList. It builds
     * an adapter over that list, fills in the count text and shows the refresh button.
     */
    private void showDeviceList(){
        pbLoad.setVisibility(View.GONE);
        tvLoad.setVisibility(View.GONE);
        mInflater = LayoutInflater.from(getActivity());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Reads the field when the ListView asks. If a later fetch replaces
                // updateInfoList, the count changes with it even though no change is announced to
                // the list.
                return updateInfoList.size();
            }

            @Override
            public Object getItem(int position) {
                // Rows are built straight from updateInfoList in getView, so no item object is
                // needed here.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                try {
                    ViewHolder holder;
                    // ViewHolder pattern: a new row is inflated and its child views looked up
                    // once, then reused rows get them back from the tag.
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.fragment_devicelist_item, parent, false);

                        holder.updateTip = (ImageView) convertView.findViewById(R.id.updateTip);
                        holder.deviceListItem = (LinearLayout) convertView.findViewById(R.id.devicelistitem);
                        holder.title = (TextView) convertView.findViewById(R.id.title);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    UserDeviceUpdateInfo userDeviceInfoObj = updateInfoList.get(position);
                    final UserDeviceInfoDTO deviceInfo = userDeviceInfoObj.deviceInfo;
                    // The marker is set to INVISIBLE rather than GONE, so every row keeps the same
                    // layout whether or not it needs an update.
                    if (userDeviceInfoObj.needUpdateOrSync) {
                        holder.updateTip.setVisibility(View.VISIBLE);
                    } else {
                        holder.updateTip.setVisibility(View.INVISIBLE);
                    }
                    // A device with a null or empty alias is titled with its deviceNo instead.
                    if (deviceInfo.deviceAlias != null && !deviceInfo.deviceAlias.equals("")) {
                        holder.title.setText(deviceInfo.deviceAlias);
                    } else {
                        holder.title.setText(deviceInfo.deviceNo);
                    }
                    holder.deviceListItem.setClickable(true);
                    holder.deviceListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // to purchased list page
                            if(!isNetworkConnected() &&  !WebSocketSyncManager.getInstance().isConnected()){
                                showNetworkError();
                            }
                            else {
                                // The device's details are passed as a Serializable under the key
                                // "deviceInfo" to the right-hand pager fragment found in the same
                                // fragment manager.
                                PagerRightFragment pagerRightFrag = (PagerRightFragment) getFragmentManager().findFragmentById(R.id.pagerRightfragment);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("deviceInfo", deviceInfo);
                                pagerRightFrag.goToPurchasedListPage(bundle);
                            }
                        }
                    });
                }catch (Exception e){
                    // Any failure while binding a row is logged, and the row is returned as far as
                    // it was built.
                    Logger.getLogger().e("device list", "---------------device list exception--------------",e);
                }
                return convertView;

            }
        };

        // The view can be gone if the fragment was torn down after the message was posted; the
        // adapter is then built but never attached.
        if (getView() != null) {
            ListView lv = (ListView) getView().findViewById(R.id.device_listview);
            TextView deviceNum = (TextView) getView().findViewById(R.id.device_num);
            // For three devices the text becomes "3 " followed by the deviceNumText string.
            deviceNum.setText(updateInfoList.size() + " " + getString(R.string.deviceNumText));
            lv.setAdapter(adapter);
            updateAllBtn.setText(R.string.refreshPage);
            updateAllBtn.setEnabled(true);
            updateAllBtn.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Returns true when the active network is connected or still connecting. Returns false when
     * there is no active network, and also when any exception occurs, such as getActivity
     * returning null after detach.
     */
    public boolean isNetworkConnected(){
        boolean isNetworkConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni != null) {
                isNetworkConnected = ni.isConnectedOrConnecting();
            }
        }
        catch (Exception e){
            Logger.getLogger().e(TAG,"Exception occurs: ",e);
        }
        return  isNetworkConnected;
    }

    /**
     * Holds a row's child views in the row's tag so getView does not call findViewById again on
     * reused rows.
     */
    public final class ViewHolder {
        public ImageView updateTip;
        public TextView title;
        public LinearLayout deviceListItem;
    }



    /**
     * The handler is static and holds the fragment only through a WeakReference, so a queued
     * message does not keep the fragment from being garbage-collected.
     */
    static class MyHandler extends Handler{
        private WeakReference<DeviceListFragment> mOuter;

        public MyHandler(DeviceListFragment outer){
            mOuter = new WeakReference<DeviceListFragment>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceListFragment outer = mOuter.get();

            // A message for a fragment that has been collected or detached from its activity is
            // dropped, which keeps UI methods from running without a context.
            if(null != outer){
                if(outer.getActivity() == null) return;

                switch (msg.what){
                    case SHOW_DEVICE_LIST:
                        outer.showDeviceList();
                        break;
                    case SHOW_NETWORK_ERROR:
                        outer.showNetworkError();
                        break;
                    case NO_DEVICE_EXIST:
                        outer.noDeviceExist();
                        break;
                    case REFRESH_DEVICELIST_PAGE:
                        outer.getDeviceListInfo();
                        break;
                    default:
                        // Message codes not listed above go to the default Handler behaviour.
                        super.handleMessage(msg);
                }
            }
        }
    }
}
