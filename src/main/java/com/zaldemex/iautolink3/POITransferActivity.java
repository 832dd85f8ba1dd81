/*
 * Keeps a short list of places shared into the app as text and sends them as JSON to a navigation
 * unit through the AutoLink service. Shared text from the launching intent goes through a chain of
 * parsers, and a usable result is put at the front of two parallel lists, one of display text and
 * one of transfer payloads. Both lists are saved as delimited strings in the POI_DATA preferences.
 * Those preferences are the source of truth: onResume, configuration changes and deletions reload
 * both lists from them and refresh the adapter. The Connect button toggles a user-connect flag
 * held in DensityUtil, and the service's connection callbacks, a 6000 ms connect timeout and a
 * 4000 ms auto-hide timer decide the button labels, whether Send is enabled, and when an error
 * dialog shows.
 */
package com.zaldemex.iautolink3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zaldemex.iautolink.aidl.AbstractNetStatusListener;
import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolinkpro.poi.DefaultPOIParser;
import com.zaldemex.iautolinkpro.poi.FourSquarePOIParser;
import com.zaldemex.iautolinkpro.poi.GooglePOIParser;
import com.zaldemex.iautolinkpro.poi.MapType;
import com.zaldemex.iautolinkpro.poi.POIParser;
import com.zaldemex.iautolinkpro.poi.ParseResult;
import com.zaldemex.iautolinkpro.poi.WazePOIParser;
import com.zaldemex.iautolinkpro.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POITransferActivity extends Activity implements SlideCutListView.RemoveListener {
    private static final String TAG = "POITransferActivity";
    public static final String POI_DATA = "POI_DATA";
    public static final String POI_NAME = "POI_NAME";
    public static final String POI_TRANSFER = "POI_TRANSFER";
    /**
     * Delay before MyRequestTimerTask hides the caution dialog.
     */
    public static final int TIMER_DELAY_TASK = 4000;//ms
    /**
     * How long the button may stay in "Connecting" before ConnectTimerTask shows a connection
     * error.
     */
    public static final int CONNECT_TIMER =  6000;//ms

    private MyAdapter mAdapter;
    private SharedPreferences settings;
    private SharedPreferences.Editor localEditor;
    /**
     * Display strings, newest first; index i matches index i of POITransferList, and removeItem
     * and UpdatePOIList keep the two in step.
     */
    private List<String> POIInfoList = new ArrayList<String>();
    private List<String> POITransferList = new ArrayList<String>();
    private SlideCutListView POIList;
    private Button Send_Btn;
    private Button Connect_Btn;
    
    private RequestListener mRequestListener; 


    /**
     * Separator between entries in both preference strings; every saved entry is followed by it,
     * and String.split drops the trailing empty piece, so "a" + DELIMIT + "b" + DELIMIT reads back
     * as two entries.
     */
    private final String DELIMIT = "\ufffd\ufffd";
    private final Timer mtimer = new Timer();
    private final Timer mConnectTimer = new Timer();
    private MyRequestTimerTask mtask;
    private ConnectTimerTask mConnectTimeTask;
    private AlertDialog cautionDialog = null;
    /**
     * True between onResume and onPause; showCautionDialog does nothing while it is false.
     */
    private boolean bIsScreenShow = false;
    /**
     * Backs MyAdapter.getCount, so the list view only sees a new size after this field is
     * reassigned from POIInfoList.
     */
    private int mListSize = 0;
    private String shareText = "";
    
    private POIParser parser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        
        // Registers this activity with the application object; onDestroy removes it again.
        AppLauncherApp app = (AppLauncherApp) getApplicationContext(); 
        app.add(this);
        
        if(!AutoLinkServiceIF.isBindService()) {
            AutoLinkServiceIF.startIAutoLinkKit(this);
        }
        
        // Connection state changes reach the UI through this listener, which stays registered
        // until onDestroy.
        mRequestListener = new RequestListener();
        AutoLinkServiceIF.registerNetStateListener(mRequestListener);
        
        settings = getSharedPreferences(POI_DATA, MODE_PRIVATE);
        localEditor = settings.edit();

        initControl();        
        
        POIInfoList.clear();
        POITransferList.clear();
        
        // An empty stored string means no saved entries, so it is not split.
        String strData = settings.getString(POI_NAME, "");
        if(!strData.equals("")) {
            String[] sArray = strData.split(DELIMIT);
            for (int i = 0; i < sArray.length; i++) {
                POIInfoList.add(sArray[i]);
            }
        }
        
        String strPOITransfer = settings.getString(POI_TRANSFER, "");
        if(!strPOITransfer.equals("")) {
            String[] sArray = strPOITransfer.split(DELIMIT);
            for (int i = 0; i < sArray.length; i++) {
                POITransferList.add(sArray[i]);
            }
        }        
        
        mListSize = POIInfoList.size();
        
        // Built before updatePOIInfo, which needs it to parse the intent's text.
        parser = buildParserChain();

        // A saved result is not shown yet at this point; onResume follows onCreate and reloads the
        // list from preferences.
        Intent intent = getIntent();
        updatePOIInfo(intent);        
    }
    
    /**
     * build parser chain
     * @return POIParser
     */
    private POIParser buildParserChain() {
        // Links Google, FourSquare and Waze parsers in that order through setNextParse, with
        // DefaultPOIParser last; callers only use the returned head, so reordering here changes
        // which parser sees the text first.
        POIParser first = new GooglePOIParser();
        POIParser second = new FourSquarePOIParser();
        first.setNextParse(second);
        POIParser three = new WazePOIParser();
        second.setNextParse(three);
        POIParser fourth = new DefaultPOIParser();
        three.setNextParse(fourth);
        return first;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Rebuilds the layout for the new display, finds the views again and creates a new
        // adapter, then reloads the lists and button states; any failure is logged rather than
        // thrown.
        try {
            super.onConfigurationChanged(config);
            setContentView();
            initControl();
            UpdatePOIList();
            updateConnectBtn();
            updateSendBtnStatus();
        } catch (Exception ex) {
            Logger.getLogger().e(TAG, "onConfigurationChanged failed", ex);
        }
    }
    
    private void updatePOIInfo(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null && bundle.get(Intent.EXTRA_TEXT) != null) {
            // Only intents carrying a shared text are parsed.
            shareText = bundle.get(Intent.EXTRA_TEXT).toString();
            Logger.getLogger().d(TAG, "Share location: " + shareText);
            // A null result is ignored; otherwise savePOI decides between an error dialog and
            // saving.
            ParseResult result = parser.parseText(shareText);
            if (result != null) {
                savePOI(result);
            }
        }        
    }
    
    private void initControl() {
        POIList = (SlideCutListView)findViewById(R.id.slideCutListView);

        mAdapter = new MyAdapter(this);
        POIList.setAdapter(mAdapter);
        POIList.setRemoveListener(this);

        POIList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                view.setSelected(true);
            }

        });
        
        Send_Btn = (Button)findViewById(R.id.SendToNavi);
        Connect_Btn = (Button)findViewById(R.id.ConnectStatus); 
        Connect_Btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Flips the flag that updateConnectBtn and updateSendBtnStatus read and passes the
                // new value to the service.
                if(DensityUtil.bUserConnectedFlag) {
                    DensityUtil.bUserConnectedFlag = false;
                } else {
                    DensityUtil.bUserConnectedFlag = true;
                }
                
                AutoLinkServiceIF.setUserConnectedFlag(DensityUtil.bUserConnectedFlag);
                updateConnectBtn();
                updateSendBtnStatus();
            }
        });
        
        Send_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends every saved transfer entry, not just a selected row; item clicks only mark
                // the row as selected.
                String strData = settings.getString(POI_TRANSFER, "");
                String strPOIInfo = MakeUpPOIListInfo(strData);
                Logger.getLogger().i(TAG, "POI:" + strPOIInfo);
                AutoLinkServiceIF.sendPOIInfoToNavi(strPOIInfo);
            }
        });
    }
    
    private void setContentView() {
        DensityUtil du = new DensityUtil();
        int iScreenDisplay = du.getDefaultDisplay(this);
        // Picks the layout that matches the display variant reported by DensityUtil; an
        // unrecognised value falls back to the 1280x720 layout.
        switch(iScreenDisplay) {
        case DensityUtil.LANDSCAPE_800:
            setContentView(R.layout.activity_poi_transfer);
            break;    
        case DensityUtil.LANDSCAPE_854:
            setContentView(R.layout.activity_poi_transfer_854x480);
            break;    
        case DensityUtil.LANDSCAPE_960:
            setContentView(R.layout.activity_poi_transfer_960x540);
            break;    
        case DensityUtil.LANDSCAPE_1280:
            setContentView(R.layout.activity_poi_transfer_1280x720);
            break;
        case DensityUtil.LANDSCAPE_1184:
            setContentView(R.layout.activity_poi_transfer_1184x720);
            break;
        case DensityUtil.LANDSCAPE_1920:
            setContentView(R.layout.activity_poi_transfer_1920x1080);
            break;
        case DensityUtil.LANDSCAPE_1794:
            setContentView(R.layout.activity_poi_transfer_1794x1080);
            break;
        default:
            setContentView(R.layout.activity_poi_transfer_1280x720);
        }
    }
    
    /**
     * Returns the row layout for the same display variants as setContentView, with the same
     * 1280x720 fallback.
     */
    private int getListItemView() {
        DensityUtil du = new DensityUtil();
        int iScreenDisplay = du.getDefaultDisplay(this);
        int iListItemResID;
        switch(iScreenDisplay) {
            case DensityUtil.LANDSCAPE_800:
                iListItemResID = R.layout.item_slidecutlist;
                break;
            case DensityUtil.LANDSCAPE_854:
                iListItemResID = R.layout.item_slidecutlist_854x480;
                break;
            case DensityUtil.LANDSCAPE_960:
                iListItemResID = R.layout.item_slidecutlist_960x540;
                break;
            case DensityUtil.LANDSCAPE_1280:
                iListItemResID = R.layout.item_slidecutlist_1280x720;
                break;
            case DensityUtil.LANDSCAPE_1184:
                iListItemResID = R.layout.item_slidecutlist_1184x720;
                break;
            case DensityUtil.LANDSCAPE_1920:
                iListItemResID = R.layout.item_slidecutlist_1920x1080;
                break;
            case DensityUtil.LANDSCAPE_1794:
                iListItemResID = R.layout.item_slidecutlist_1794x1080;
                break;
            default:
                iListItemResID = R.layout.item_slidecutlist_1280x720;
                break;
            }
        return iListItemResID;
        
     }


    @Override
    protected void onResume() {
        super.onResume();
        bIsScreenShow = true;
        UpdatePOIList();
        updateConnectBtn();
        updateSendBtnStatus(); 
    }

    protected void onPause() {
        super.onPause();
        bIsScreenShow = false;
    }
    
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener, closes any error dialog and cancels a pending connect timeout
        // so none of them reaches a destroyed activity.
        AutoLinkServiceIF.unregisterNetListener(mRequestListener);
        hideCautionDialog();
        StopConnectTimerTask();
        AppLauncherApp app = (AppLauncherApp) getApplicationContext(); 
        app.remove(this);
    }    
    
    
    private String MakeUpPOIListInfo(String strPOIListInfo) {
        // Builds {"TransactionID":6666,"OPCode":"NotifyPOI","POIList":[...]}, with one node per
        // delimited entry; each entry's lines are Name, DetailInfo, OriginalText and an optional
        // Coordinate.
        String[] strTempResult = strPOIListInfo.split(DELIMIT);
        int iListCount = strTempResult.length;


        JSONObject POIData = new JSONObject();
        JSONArray POIList = new JSONArray();


        try {
            POIData.put("TransactionID", 6666);
            POIData.put("OPCode", "NotifyPOI");
            // The array is placed in POIData before it is filled; the object holds the array
            // itself, so nodes added in the loop below still appear in toString().
            POIData.put("POIList", POIList);
        } catch (JSONException e) {
            Logger.getLogger().e(TAG, "json create failed", e);
        }

       for(int i=0; i<iListCount; i++) {
           JSONObject Listnode = new JSONObject();
           try {  
               String[] strResultPOIList = strTempResult[i].split("\n");
               

               Listnode.put("Name", strResultPOIList[0]);
               Listnode.put("DetailInfo", strResultPOIList[1]);
               Listnode.put("OriginalText", strResultPOIList[2]);
               // An entry with only three lines gets an empty Coordinate, so "A\nB\nC" becomes
               // Coordinate "" while "A\nB\nC\nD" becomes Coordinate "D".
               if(strResultPOIList.length < 4) {
                   Listnode.put("Coordinate", "");
               } else {
                   Listnode.put("Coordinate", strResultPOIList[3]);
               }

           } catch (JSONException e) {
               Logger.getLogger().e(TAG, "create json failed", e);
           }
           POIList.put(Listnode);
       }
       return POIData.toString();
    }


    private void updateConnectBtn() {
        // Connected with the flag set shows "Disconnect"; not connected with the flag set shows
        // "Connecting" and starts the 6000 ms timeout; with the flag clear it shows "Connect".
        // Every case except "Connecting" cancels the timeout.
        int connectStatus = AutoLinkServiceIF.getServiceConenctState();
        if(AutoLinkServiceIF.WEBSOCKET_CONNECTED == connectStatus) {
            if(DensityUtil.bUserConnectedFlag) {
                Connect_Btn.setText("Disconnect");
                StopConnectTimerTask();
            } else {
                Connect_Btn.setText("Connect");
                StopConnectTimerTask();
            }
        } else {
            if(DensityUtil.bUserConnectedFlag) {
                Connect_Btn.setText("Connecting");
                StartConnectTimerTask();
            } else {
                Connect_Btn.setText("Connect");
                StopConnectTimerTask();
            }
        }
    }
    
    private void updateSendBtnStatus() {
        int connectStatus = AutoLinkServiceIF.getServiceConenctState();
        // Send is enabled only when at least one entry exists, the service reports
        // WEBSOCKET_CONNECTED and the user flag is set.
        if(POIInfoList.size() > 0 && AutoLinkServiceIF.WEBSOCKET_CONNECTED == connectStatus && DensityUtil.bUserConnectedFlag) {
            Send_Btn.setEnabled(true);
        } else {
           Send_Btn.setEnabled(false); 
        }
    }
    
    private void UpdatePOIList() {
        POIInfoList.clear();
        POITransferList.clear();
        
        String strData = settings.getString(POI_NAME, "");
        String strPOITransfer = settings.getString(POI_TRANSFER, "");
        if(!strData.equals("")) {
            String[] strPOIName = strData.split(DELIMIT);
            // The transfer string is read by the same index as the name string, because both were
            // written together with one delimiter per entry.
            String[] strPOITransferInfo = strPOITransfer.split(DELIMIT);

            for (int i = 0; i < strPOIName.length; i++) {
                POIInfoList.add(strPOIName[i]);
                POITransferList.add(strPOITransferInfo[i]);
            }
        }

        // Reassigned before notifyDataSetChanged so getCount reports the reloaded size.
        mListSize = POIInfoList.size();


        mAdapter.notifyDataSetChanged();
    }
    
    
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mListSize;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String strData = POIInfoList.get(position);
            ViewHolder holder = null;
            // A new row caches its TextView in a ViewHolder tag; a recycled row reuses that tag
            // instead of calling findViewById again.
            if (convertView == null) {
                convertView = mInflater.inflate(getListItemView(), null);

                holder = new ViewHolder();
                holder.data = (TextView)convertView.findViewById(R.id.list_item);
                convertView.setTag(holder);
                holder.data.setText(strData);
            } else {
                holder = (ViewHolder)convertView.getTag();

                holder.data.setText(strData);
            }
            // Row 0 is the newest entry, because savePOI inserts at index 0, so it gets a
            // different text colour from the rest.
            if(position == 0) {
                holder.data.setTextColor(0xFFEA7400);
            } else {
                holder.data.setTextColor(0xFFCBFAFF);
            }
            holder.data.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.data.setSingleLine();
            holder.data.setMarqueeRepeatLimit(1);
            holder.data.setHorizontallyScrolling(true);

            return convertView;
        }

        public final class ViewHolder {
            public TextView data;
        }
    }
    
    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
        // Removes the same index from both parallel lists, then writes each list back as one
        // delimited string.
        POIInfoList.remove(position);
        POITransferList.remove(position);
        
        String strPOIName = "";
        String strPOITransfer = "";
        for(int i=0; i<POIInfoList.size(); i++) {
            strPOIName = strPOIName + POIInfoList.get(i)+DELIMIT;
            strPOITransfer = strPOITransfer + POITransferList.get(i) + DELIMIT;
        }
        // clear() wipes every key in POI_DATA before the two strings are written again, and a
        // second commit stores them.
        localEditor.clear().commit();
        localEditor.putString(POI_NAME, strPOIName);
        localEditor.putString(POI_TRANSFER, strPOITransfer);
        localEditor.commit();  
        
        // Reloads from the strings just saved so the adapter and mListSize match what is stored.
        UpdatePOIList();
        updateSendBtnStatus();
        switch (direction) {
            default:
                break;
        }
    }
    
    private void showCautionDialog(String strMessage) {
        // The dialog is only shown while the activity is in the foreground. It is built once and
        // reused afterwards with the latest message.
        if(bIsScreenShow) {
            if(cautionDialog==null){
                cautionDialog = new AlertDialog.Builder(this).setTitle("Error").setMessage(strMessage).create();
            }
            cautionDialog.setMessage(strMessage);
            cautionDialog.show();
        }
    }
    
    private void hideCautionDialog() {
        // Safe to call when no dialog was ever built or it is already hidden.
        if(cautionDialog!=null&&cautionDialog.isShowing()){
            cautionDialog.dismiss();
        }
    }
    
    /*
     *  Timer to hide the error dialog after a delay
     */
    
    private void StartTimer(){
        // Cancels any pending hide task first, so only the latest call counts and the dialog gets
        // a full 4000 ms from now.
        if(mtimer!=null) {
            if(mtask!=null){
                mtask.cancel();
            }
            mtask = new MyRequestTimerTask();
            mtimer.schedule(mtask, TIMER_DELAY_TASK);
        }
    }  
    
    private void StopTimer() {
        if(mtimer!=null) {
            if(mtask!=null) {
                mtask.cancel();
            }
        }
    }
    
    /**
     * Fires once after TIMER_DELAY_TASK on the Timer thread and closes the caution dialog.
     */
    class MyRequestTimerTask extends TimerTask{
        @Override
        public void run() {
            StopTimer();
            hideCautionDialog();
        }
        
    } 
    
    /**
     * Only schedules when no timeout is pending, so repeated updateConnectBtn calls while
     * "Connecting" do not restart the 6000 ms countdown.
     */
    private synchronized void StartConnectTimerTask() {
        if(mConnectTimer != null && mConnectTimeTask == null) {        
            mConnectTimeTask = new ConnectTimerTask();
            mConnectTimer.schedule(mConnectTimeTask, CONNECT_TIMER);
        }
    }
    
    /**
     * Clearing the field lets the next StartConnectTimerTask schedule a fresh task.
     */
    private synchronized void StopConnectTimerTask() {
        if(mConnectTimer != null && mConnectTimeTask != null) {
            mConnectTimeTask.cancel();
            mConnectTimeTask = null;
        }
    }
    
    class ConnectTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread. The dialog is shown through runOnUiThread, then the 4000
            // ms hide timer is restarted. A timeout started since this one fired stays pending.
            synchronized (POITransferActivity.this) {
                if (mConnectTimeTask == this) {
                    StopConnectTimerTask();
                }
            }
            POITransferActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    showCautionDialog("Connection error!\nPlease check the WiFi connection.");
                }
            });
            StopTimer();
            StartTimer();
        }
        
    }
    
    
    class RequestListener extends AbstractNetStatusListener{
        @Override
        public void onReceiveServiceConnectState(int state, final String strMessage) {
            // Listener callbacks are moved onto the UI thread before any view is touched.
            if(state == AutoLinkServiceIF.WEBSOCKET_CONNECTED){
                POITransferActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateConnectBtn(); 
                        updateSendBtnStatus();
                    }
                });
            } else if(state == AutoLinkServiceIF.WEBSOCKET_DISCONNECT){
                POITransferActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      // Only these two disconnect messages show the error dialog and restart its
                      // 4000 ms auto-hide; any other disconnect message only refreshes the
                      // buttons.
                      if(strMessage.equals("ssdp time out 5s: no response")){
                          showCautionDialog("POI Transfer connection error.");
                          StopTimer();
                          StartTimer();
                      } else if(strMessage.equals("socket error")){
                          showCautionDialog("POI Transfer connection error.");
                          StopTimer();
                          StartTimer();
                      }
                      
                      updateConnectBtn();
                      updateSendBtnStatus();
                    }
                }); 
            }
        }
        
        @Override
        public void onConnectIAutoLinkService() {
            // Refreshes the connect label once the service link is up.
            updateConnectBtn();
        }
    }

    private void savePOI(ParseResult result) {
        // An unknown map type or a failed parse shows a message and saves nothing; a correct parse
        // whose result is an empty string is dropped without any message.
        if (result.getType() == MapType.UNKOWN) {
            showAlertDlg(getString(R.string.no_support_app));
        } else if (!result.isParseCorrect()) {
            showAlertDlg(getString(R.string.no_support_data));
        } else if (!result.getResult().equals("")){
            POIInfoList.add(0, result.getPoiShow());
            POITransferList.add(0, result.getResult());

            String strPOIName = "";
            String strPOITransfer = "";
            for (int i = 0; i < POIInfoList.size(); i++) {
                // Only the first five entries are written, so with five already saved, a new entry
                // is kept along with the four newest and the oldest is dropped on the next reload.
                if (i < 5) {
                    strPOIName = strPOIName + POIInfoList.get(i) + DELIMIT;
                    strPOITransfer = strPOITransfer + POITransferList.get(i) + DELIMIT;
                }
            }
            localEditor.clear().commit();
            localEditor.putString(POI_NAME, strPOIName);
            localEditor.putString(POI_TRANSFER, strPOITransfer);
            localEditor.commit();
        }
    }
    
    private void showAlertDlg(String text) {
        // The dialog is shown first, and the custom view is then set on its window, replacing the
        // default dialog content; the OK button only dismisses it.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(DialogStyle.getAlertView(this));
        TextView tv = (TextView) window.findViewById(R.id.text);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }
}
