/*
 * Lets the user choose what an NFC tap should set up (Bluetooth, Wi‑Fi, a hotspot, a theme) and
 * runs that setup when a tag is read. Switch choices and the last tag data are kept in the
 * "sp_nfc" preferences. On an NDEF_DISCOVERED intent the tag bytes are decoded into a ReceMessage
 * and stored. A SendMessage is built from the current switches and written back to the tag. Only
 * if that write succeeds does the activity vibrate and start the Bluetooth, Wi‑Fi and hotspot
 * steps. Progress is tracked in boolean flags shared by the connect methods, the broadcast
 * receiver and timeout runnables on one Handler; Wi‑Fi waits until Bluetooth is no longer enabling
 * or connecting.
 */
package com.zaldemex.iautolink3.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolink3.DialogStyle;
import com.zaldemex.iautolink3.R;
import com.zaldemex.iautolink3.nfc.bean.ReceMessage;
import com.zaldemex.iautolink3.nfc.bean.SendMessage;
import com.zaldemex.iautolink3.nfc.bean.ThemeGroup;
import com.zaldemex.iautolink3.nfc.common.BTHelper;
import com.zaldemex.iautolink3.nfc.common.Const;
import com.zaldemex.iautolink3.nfc.common.NFCHelper;
import com.zaldemex.iautolink3.nfc.common.ThemeManager;
import com.zaldemex.iautolink3.nfc.common.WIFIManager;
import com.zaldemex.iautolinkpro.util.Logger;
import com.zaldemex.iautolinkpro.util.StringUtil;

import java.util.Locale;

/**
 * 
 * @Description: NFC设置
 * @FileName: NfcActivity.java
 * @Package: com.zaldemex.iautolink3.nfc
 */
public class NfcActivity extends Activity
{
	private static final String TAG = "NfcActivity";

	/**
	 * Timeouts are in milliseconds: 60000 for Wi‑Fi and 30000 each for Bluetooth and the hotspot.
	 * The Bluetooth timeout and the 3000 ms interval are also handed to the service's retrying
	 * connect.
	 */
	private static final long WIFI_TIMEOUT = 60 * 1000;
	private static final long BT_TIMEOUT = 30 * 1000;
	private static final long HOTSPOT_TIMEOUT = 30 * 1000;
	private static final long BT_RETRY_INTERVAL = 3 * 1000;

	/**
	 * Stored under the "nfc_bt" key; initData treats any value other than NFC_BT_ON as off.
	 */
	private static final int NFC_BT_OFF = 0;

	private static final int NFC_BT_ON = 1;

	/**
	 * Wi‑Fi and hotspot share the single "nfc_network" key, so when initData reads it back, at
	 * most one of nfcWifi and nfcHotspot is true.
	 */
	private static final int NFC_NETWORK_NONE = 0;

	private static final int NFC_NETWORK_WIFI = 1;

	private static final int NFC_NETWORK_HOTSPOT = 2;

	private static final int NFC_THEME_OFF = 0;

	private static final int NFC_THEME_ON = 1;

	private static final int NFC_THEME_NONE = 255;

	private Switch btSwitch;
	private Switch wifiSwitch;
	private Switch hotspotSwitch;
	private Switch themeSwitch;

	private TextView btStateTxt;
	private TextView wifiStateTxt;
	private TextView hotspotStateTxt;
	private TextView themeTxt;
	private RelativeLayout themeShowRelative;

	/**
	 * These defaults are overwritten by initData before any code reads them; a missing "nfc_bt"
	 * key reads as 0, which means off.
	 */
	private boolean nfcBt = true;
	private boolean nfcWifi = false;
	private boolean nfcHotspot = false;
	private boolean nfcTheme = false;
	private RelativeLayout hotspotShowRelative;
	private TextView ssidTxt;
	/**
	 * Set from preferences or from ThemeActivity. themeId is sent to the tag only when themeModel
	 * matches the product reported by the tag.
	 */
	private int themeId = 0;
	private String themeModel;
	private String ssid;
	private String password;

	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private NFCHelper nfcHelper = new NFCHelper();
	private Vibrator vibrator;

	/**
	 * The last message decoded from a tag, restored from "rece_message" at startup. Its MAC
	 * addresses feed every Bluetooth, Wi‑Fi and hotspot status check.
	 */
	private ReceMessage receMsgHistory;
	private WIFIManager wifiManager = new WIFIManager();

	private Broadcast broadcast = new Broadcast();
	/**
	 * Refreshed in initNfc and onResume; while false, every status line shows nfc_not_open instead
	 * of a connection state.
	 */
	private boolean isNfcOpen = false;

	/**
	 * Progress flags read by the update methods to choose between enabling, connecting and
	 * not‑connected texts. They are cleared by the timeout runnables or by success events.
	 */
	private boolean btEnabling = false;
	private boolean btConnecting = false;
	private boolean hotspotConnecting = false;
	private boolean wifiConnecting = false;
	private boolean wifiEnabling = false;
	/**
	 * Copied from the Wi‑Fi request written to the tag; connectWIFI does nothing unless it is
	 * true.
	 */
	private boolean isWifiLaterConnect = false;

	/**
	 * onActivityResult sets this to false, so the onResume that follows a child activity skips one
	 * full refresh; that onResume sets it back to true.
	 */
	private boolean isNeedUpdate = true;

	private CheckChangeEvent checkChangeEvent = new CheckChangeEvent();
	private ClickEvent clickEvent = new ClickEvent();

	/**
	 * Created on the main thread, so every posted runnable runs there and can touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Hotspot timeout: clears the waiting flag so the status falls back to not_connected unless
	 * the device has joined.
	 */
	private Runnable hotspotRunnable = new Runnable() {
		@Override
		public void run() {

			hotspotConnecting = false;

			updateHotspotState();
		}
	};

	/**
	 * Wi‑Fi timeout: ends the connecting state after WIFI_TIMEOUT, then re-checks the real
	 * connection.
	 */
	private Runnable wifiRunnable = new Runnable() {
		@Override
		public void run() {

			wifiConnecting = false;

			updateWifiState();
		}
	};

	/**
	 * Bluetooth timeout: even when the connect failed, it ends the connecting state and starts the
	 * deferred Wi‑Fi step before refreshing the text.
	 */
	private Runnable btRunnable = new Runnable() {
		@Override
		public void run() {

			updateBtConnectingAndConnectWIFI();
			updateBTState();
		}
	};

	/**
	 * Delayed refresh posted by the receiver when a Bluetooth connection event carries no device.
	 */
	private Runnable updateBTRunnable = new Runnable() {
		@Override
		public void run() {

			updateBTState();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc);
		// Starts the service kit only when it is not already bound.
		if (!AutoLinkServiceIF.isBindService())
			AutoLinkServiceIF.startIAutoLinkKit(this);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// initNfc must run first because it sets isNfcOpen. initData must run before initCtrl,
		// which reads the loaded fields to set the switches.
		initNfc();
		initData();
		initCtrl();

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction("com.zaldemex.iautolink.HOTSPOT_CONNECTION_CHANGED_ACTION");
		filter.addAction("com.zaldemex.iautolink.HOTSPOT_STATE_CHANGED_ACTION");
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(broadcast, filter);

		// Covers a launch caused directly by a tag tap; later taps arrive through onNewIntent.
		nfcDataProcess(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null)
		{
			// Null filters route every tag to this activity while it is in front. The single‑top
			// pending intent delivers them to onNewIntent.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null );
			// Re-read on each resume because the user may have turned NFC on in system settings
			// meanwhile.
			isNfcOpen = nfcAdapter.isEnabled();
		}

		Logger.getLogger().d(TAG, "isNeedUpdate: " + isNeedUpdate);

		if (isNeedUpdate)
		{
			updateState();
		} else
		{
			isNeedUpdate = true;
		}
	}

	private void updateState()
	{
		updateBTState();
		updateWifiState();
		updateHotspotState();
		updateThemeState();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		nfcDataProcess(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null)
		{
			// Foreground dispatch may only be active while the activity is resumed, so it is
			// released here.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcast);
		// Drops all pending timeout and refresh runnables so none fire on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		wifiManager.destroy();
		if (vibrator != null)
		{
			vibrator.cancel();
		}
		super.onDestroy();
	}

	private void showAlertDlg(String text) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(DialogStyle.getAlertView(this));
		TextView tv = (TextView) window.findViewById(R.id.text);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * The confirm button opens system settings so the user can turn the hotspot on; cancel just
	 * closes the dialog.
	 */
	private void showHotspotConfirmDlg() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(DialogStyle.getConfirmView(this));
		window.findViewById(R.id.textView1).setVisibility(View.GONE);
		TextView tv = (TextView) window.findViewById(R.id.text);
		tv.setText(R.string.open_hotspot);
		tv.setGravity(Gravity.CENTER);
		Button no = (Button) window.findViewById(R.id.btn_cancel);
		no.setText(R.string.no);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Button yes = (Button) window.findViewById(R.id.btn_ok);
		yes.setText(R.string.yes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				startActivity(new Intent( Settings.ACTION_SETTINGS));
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Prevents the onResume that follows from recomputing all states over the result handled
		// here.
		isNeedUpdate = false;

		switch (requestCode) {
		case Const.REQUEST_ENABLE_BT:
			if (resultCode == RESULT_OK) {
				// Only an enable started by a tag tap (btEnabling) continues the flow. Success
				// retries connectBT; refusal moves straight on to Wi‑Fi, since Bluetooth will no
				// longer block it.
				if (btEnabling)
				{
					btEnabling = false;
					connectBT(receMsgHistory);
				}
			} else {
				if (btEnabling)
				{
					btEnabling = false;
					connectWIFI(receMsgHistory);
				}
				Toast.makeText(this, R.string.unable_bluetooth,
						Toast.LENGTH_LONG).show();
				updateBTState();
			}
			break;

		case Const.REQUEST_HOTSPOT:
			if (resultCode == RESULT_OK) {
				// Checked before ssid is overwritten: only the first hotspot configuration also
				// prompts to turn the hotspot on.
				if (ssid == null) {
					openHotspotIfNeed();
				}
				ssid = data.getStringExtra("ssid");
				password = data.getStringExtra("password");
				ssidTxt.setText(ssid);
				SharedPreferences sp = getSharedPreferences("sp_nfc",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("ssid", ssid);
				editor.putString("password", password);
				editor.commit();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Cancelling with nothing configured unchecks the switch, and its listener then
				// saves NFC_NETWORK_NONE.
				if (ssid == null) {
					hotspotSwitch.setChecked(false);
				}
			}
			break;

		case Const.REQUEST_THEME:
			if (resultCode == RESULT_OK) {
				this.themeModel = data.getStringExtra("theme_model");
				// Defaults to 0 if ThemeActivity returns no theme extra.
				this.themeId = data.getIntExtra("theme", 0);
				String themeName = data.getStringExtra("theme_name");
				themeTxt.setText(themeName);
				SharedPreferences sp = getSharedPreferences("sp_nfc",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("theme_model", themeModel);
				editor.putInt("theme", themeId);
				editor.commit();
			}
			break;

		default:
			break;
		}
	}

	private void initData() {
		SharedPreferences sp = getSharedPreferences("sp_nfc", MODE_PRIVATE);
		// Missing keys give 0 (off or none); a missing theme gives -1 and a null model.
		int btValue = sp.getInt("nfc_bt", 0);
		nfcBt = btValue == NFC_BT_ON;
		int networkValue = sp.getInt("nfc_network", 0);
		nfcWifi = networkValue == NFC_NETWORK_WIFI;
		nfcHotspot = networkValue == NFC_NETWORK_HOTSPOT;
		ssid = sp.getString("ssid", null);
		password = sp.getString("password", null);
		int themeValue = sp.getInt("nfc_theme", 0);
		nfcTheme = themeValue == NFC_THEME_ON;
		themeId = sp.getInt("theme", -1);
		themeModel = sp.getString("theme_model", null);
		String receStr = sp.getString("rece_message", null);
		receMsgHistory = ReceMessage.parse(receStr);
	}

	private void initCtrl() {
		btSwitch = (Switch) findViewById(R.id.nfc_bt_switch);
		btStateTxt = (TextView) findViewById(R.id.bt_state_txt);
		btStateTxt.setVisibility(nfcBt ? View.VISIBLE : View.GONE);
		btSwitch.setChecked(nfcBt);
		wifiSwitch = (Switch) findViewById(R.id.nfc_wifi_switch);
		wifiStateTxt = (TextView) findViewById(R.id.wifi_state_txt);
		wifiStateTxt.setVisibility(nfcWifi ? View.VISIBLE : View.GONE);
		wifiSwitch.setChecked(nfcWifi);
		hotspotSwitch = (Switch) findViewById(R.id.nfc_hotspot_switch);
		hotspotShowRelative = (RelativeLayout) findViewById(R.id.hotspot_show_relative);
		hotspotStateTxt = (TextView) findViewById(R.id.hotspot_state_txt);
		hotspotStateTxt.setVisibility(nfcHotspot ? View.VISIBLE : View.GONE);
		ssidTxt = (TextView) findViewById(R.id.hotspot_ssid_txt);
		hotspotShowRelative.setVisibility(nfcHotspot ? View.VISIBLE : View.GONE);
		hotspotSwitch.setChecked(nfcHotspot);
		ssidTxt.setText(ssid);
		themeSwitch = (Switch) findViewById(R.id.nfc_theme_switch);
		themeTxt = (TextView) findViewById(R.id.theme_txt);
		themeShowRelative = (RelativeLayout) findViewById(R.id.theme_show_relative);
		themeShowRelative.setVisibility(nfcTheme ? View.VISIBLE : View.GONE);
		themeSwitch.setChecked(nfcTheme);

		// If the stored model or id is not found, the label falls back to the theme_select prompt.
		ThemeGroup themeGroup = ThemeManager.getThemeGroup(themeModel);
		ThemeGroup.Theme theme = null;
		if (themeGroup != null) {
			theme = themeGroup.getTheme(themeId);
		}

		if (theme != null) {
			themeTxt.setText(theme.getName());
		} else {
			themeTxt.setText(R.string.theme_select);
		}

		// Listeners are attached after the setChecked calls above, so restoring the switches saves
		// nothing and starts nothing.
		btSwitch.setOnCheckedChangeListener(checkChangeEvent);
		wifiSwitch.setOnCheckedChangeListener(checkChangeEvent);
		hotspotSwitch.setOnCheckedChangeListener(checkChangeEvent);
		hotspotShowRelative.setOnClickListener(clickEvent);
		themeSwitch.setOnCheckedChangeListener(checkChangeEvent);
		themeShowRelative.setOnClickListener(clickEvent);
	}

	private void updateThemeState() {
		boolean enabled = themeSwitch.isChecked();
		themeShowRelative.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	private void updateHotspotState() {
		// Checks run in order: NFC off, hotspot off, device connected, then waiting or not
		// connected. A connection found here also cancels the hotspot timeout.
		if (!isNfcOpen)
		{
			hotspotStateTxt.setText(R.string.nfc_not_open);
		} else if (!AutoLinkServiceIF.isHotspotEnabled())
		{
			hotspotStateTxt.setText(R.string.ap_not_open);
		} else if (AutoLinkServiceIF.isHotspotDeviceConnected(receMsgHistory.getWifiMac()))
		{
			hotspotStateTxt.setText(R.string.connected);
			if (hotspotConnecting)
			{
				hotspotConnecting = false;
				handler.removeCallbacks(hotspotRunnable);
			}
		} else
		{
			if (hotspotConnecting)
			{
				hotspotStateTxt.setText(R.string.wait_for_connecting);
			} else
			{
				hotspotStateTxt.setText(R.string.not_connected);
			}
		}
	}

	/**
	 * update WIFI connection state
	 * 
	 * @param isJudgeConnected
	 */
	private void updateWifiState(boolean isJudgeConnected)
	{
		// When isJudgeConnected is false, wifiManager is not asked. This path is used right after
		// starting a connect or on a disconnect event, and only the connecting flag decides the
		// text.
		if (!isNfcOpen)
		{
			wifiStateTxt.setText(R.string.nfc_not_open);
		} else if (isJudgeConnected)
		{
			if (wifiManager.isDeviceConnected(receMsgHistory.getWifiMac()))
			{
				wifiStateTxt.setText(R.string.connected);

				if (wifiConnecting)
				{
					wifiConnecting = false;
					handler.removeCallbacks(wifiRunnable);
				}

			} else
			{
				if (wifiConnecting)
				{

					wifiStateTxt.setText(R.string.connecting);
				} else
				{
					wifiStateTxt.setText(R.string.not_connected);
				}
			}
		} else
		{

			if (wifiConnecting)
			{
				wifiStateTxt.setText(R.string.connecting);
			} else
			{
				wifiStateTxt.setText(R.string.not_connected);
			}
		}

	}

	private void updateWifiState()
	{
		updateWifiState(true);
	}

	private void updateBTState()
	{
		// A connected device also ends any pending connect through
		// updateBtConnectingAndConnectWIFI, which starts the deferred Wi‑Fi step.
		if (!isNfcOpen)
		{
			btStateTxt.setText(R.string.nfc_not_open);
		} else if (isBTDeviceConnected(receMsgHistory.getBtMac()))
		{
			btStateTxt.setText(R.string.connected);
			updateBtConnectingAndConnectWIFI();
		} else
		{
			if (btEnabling)
			{
				btStateTxt.setText(R.string.enabling);
			} else if (btConnecting)
			{
				btStateTxt.setText(R.string.connecting);
			} else
			{
				btStateTxt.setText(R.string.not_connected);
			}

		}
	}

	private void updateBTDisconnectedState() {

		btStateTxt.setText(R.string.not_connected);
	}

	private void updateBTConnectedState() {

		btStateTxt.setText(R.string.connected);
	}

	private boolean isBTDeviceConnected(String macAddress)
	{
		// A null MAC counts as not connected. Otherwise the device counts as connected when the
		// service reports at least one connected profile; a null or empty array means none.
		boolean result = false;

		if (macAddress != null)
		{
			int[] profiles = AutoLinkServiceIF.getBTDeviceConnectedProfiles(macAddress);
			if (profiles != null && profiles.length > 0)
			{
				result = true;
			} else
			{
				result = false;
			}
		}

		return result;
	}

	/**
	 * 
	 * @Name: nfcDataProcess
	 * @Description: 处理NFC数据
	 * @param intent
	 * @return void
	 */
	private void nfcDataProcess(Intent intent) {
		String action = intent.getAction();
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
		{
			byte[] data = nfcHelper.readNfcTag(intent);
			// A null result means the tag could not be read, and nothing is stored or written.
			if (data == null)
			{
				Toast.makeText(this, R.string.nfc_unrecognized_tag, Toast.LENGTH_LONG).show();
				return;
			}

			try
			{
				ReceMessage receMessage = new ReceMessage();
				receMessage.decode(data);

				// 保存手机端数据
				AppLauncherApp.getAppContext().setSharedPreferencesString("sp_nfc", "rece_message", receMessage.toString());
				// Replaces the history before any connect step, so the timeouts and the receiver
				// check this device's MACs.
				this.receMsgHistory = receMessage;

				// The reply is built from the state before any connect starts, so devices that are
				// already connected are not asked to connect again.
				SendMessage sendMessage = prepareSendMessage(receMessage);
				Logger.getLogger().i(TAG, "Write NFC tag: " + sendMessage.toDebugString());
				if (nfcHelper.writeTag(intent, sendMessage.encode())) {
					// 震动
					noticeByVibrator();

					// 连接设备
					connectBT(receMessage);
					// Must be set before connectWIFI, which returns early when it is false.
					this.isWifiLaterConnect = sendMessage.getWpw();
					// While Bluetooth is enabling or connecting, Wi‑Fi is deferred to
					// onActivityResult or updateBtConnectingAndConnectWIFI.
					if (!btConnecting && !btEnabling)
					{
						connectWIFI(receMessage);
					} 
					
					connectHotspot(receMessage);
				} else
				{
					Toast.makeText(this, R.string.fail_to_write_data, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e)
			{
				Log.e(TAG, "Handle nfc tag failed", e);
				Toast.makeText(this, R.string.nfc_handle_failed, Toast.LENGTH_LONG).show();
			}
		} else
		{
			Log.e(TAG, "Not android.nfc.action.NDEF_DISCOVERED");
		}
	}

	private void noticeByVibrator() {
		if (vibrator != null)
		{
			vibrator.vibrate(200);
		}
	}

	/**
	 * The Wi‑Fi and hotspot parts both use the tag's Wi‑Fi MAC; prepareHotspotData ignores its MAC
	 * argument.
	 */
	private SendMessage prepareSendMessage( ReceMessage rece)
	{
		SendMessage sendMessage = new SendMessage();
		prepareBTData(sendMessage, rece.getBtMac());
		prepareWpwData(sendMessage, rece.getWifiMac());
		prepareHotspotData(sendMessage, rece.getWifiMac());
		prepareUfData(sendMessage, rece.getProductNum());
		return sendMessage;
	}

	private void prepareBTData(SendMessage sendMessage, String btMac)
	{
		boolean result = false;
		// Bluetooth is requested only when enabled and the target is not already connected; only
		// then is the local adapter MAC added.
		if (nfcBt)
		{
			if (!isBTDeviceConnected(btMac)) {
				result = true;
			} else
			{
				result = false;
			}
		}
		sendMessage.setBt(result);

		if (result) {
			sendMessage.setBtMac(BTHelper.getLocalMacAddress());
		}
	}

	private void prepareWpwData(SendMessage sendMessage, String  wifiMac)
	{
		boolean result = false;
		// Mirrors the Bluetooth rule: Wi‑Fi is requested only when chosen and the device is not
		// already connected to us.
		if (nfcWifi)
		{
			if (!wifiManager.isDeviceConnected(wifiMac))
			{
				result = true;
			} else
			{
				result = false;
			}

		}
		sendMessage.setWpw(result);
	}

	private void prepareHotspotData( SendMessage sendMessage, String mac)
	{
		// The stored ssid and password may still be null if no hotspot was ever configured; the AP
		// flag is always written.
		if (nfcHotspot)
		{
			sendMessage.setSsid(ssid);
			sendMessage.setPassword(password);
			sendMessage.setCipherType(wifiManager.getCipherType());
		}
		sendMessage.setAp(nfcHotspot);
	}

	private void prepareUfData(SendMessage sendMessage, int productNum)
	{
		
		// -1 means no theme. Example: with themeModel "A", themeId 3 and a product whose model is
		// "A", uf becomes 3. A model "B" instead shows the mismatch dialog and leaves -1.
		byte uf = -1;
		if (nfcTheme) {
			ThemeGroup product = ThemeManager.getThemeGroup(productNum);
			if (product == null) {
				showAlertDlg(getString(R.string.product_no_support));
			} else if (StringUtil.equals(product.getModel(), themeModel)) {
				uf = (byte) themeId;
			} else
			{
				String format = getString(R.string.product_not_match);
				String text = String.format( format, themeModel, product.getModel());
				showAlertDlg(text);
			}
		}
		sendMessage.setUf(uf);
	}

	/**
	 * 
	 * @Name: connectBT
	 * @Description: 连接蓝牙
	 * @return void
	 */
	private void connectBT(ReceMessage receMessage)
	{
		// Does nothing when Bluetooth is not selected. If the adapter is off, it asks to enable
		// it, and onActivityResult continues the flow.
		if (nfcBt)
		{
			if (BTHelper.isBluetoothEnabled())
			{
				if (!isBTDeviceConnected(receMessage.getBtMac()))
				{
					btConnecting = true;
					// Removes any earlier timeout first, so only one 30‑second timeout is pending
					// per attempt.
					handler.removeCallbacks(btRunnable);
					handler.postDelayed(btRunnable, BT_TIMEOUT);

					AutoLinkServiceIF.connectBTWithRetry(receMessage.getBtMac(), BT_TIMEOUT, BT_RETRY_INTERVAL);

				}
			} else
			{
				btEnabling = true;
				BTHelper.enableBluetooth(this);
			}
			updateBTState();
		}
	}

	/**
	 * 
	 * @Name: connectWIFI
	 * @Description: 连接WIFI
	 * @return void
	 */
	private void connectWIFI(ReceMessage receMessage)
	{

		// Needs both the user choice and a Wi‑Fi request actually written to the tag.
		if (nfcWifi && isWifiLaterConnect)
		{
			Logger.getLogger().i(TAG, "WIFI Connecting ...");
			if (wifiManager.isWifiEnabled())
			{
				if (!wifiManager.isDeviceConnected(receMessage.getWifiMac()))
				{
					wifiManager.connectWiFi( receMessage.getSsid(),  receMessage.getPassword(),
							receMessage.getCipherType(), receMessage.getWifiMac());
					setWifiConnect();
				} else
				{
					wifiStateTxt.setText(R.string.connected);
				}
			} else
			{
				wifiStateTxt.setText(R.string.not_connected);
				// wifiEnabling lets the receiver call setWifiConnect once the WIFI_STATE_ENABLED
				// broadcast arrives.
				wifiManager.enableWifi( receMessage.getSsid(),  receMessage.getPassword(), receMessage.getCipherType(),
						receMessage.getWifiMac());
				wifiEnabling = true;
			}
		}
	}

	/**
	 * 
	 * @Name: setWifiConnect
	 * @Description: 标记WIFI连接中并启动超时
	 * @return void
	 */
	private void setWifiConnect()
	{
		// Shows "connecting" without querying the connection, then restarts the 60‑second timeout.
		wifiConnecting = true;
		updateWifiState(false);
		handler.removeCallbacks(wifiRunnable);
		handler.postDelayed(wifiRunnable, WIFI_TIMEOUT);
	}

	/**
	 * 
	 * @Name: connectHotspot
	 * @Description: 连接
	 * @return void
	 */
	private void connectHotspot(ReceMessage rece) {
		// receMsgHistory was just set to the same message by nfcDataProcess, so both refer to the
		// same device.
		if (nfcHotspot)
		{
			if (!AutoLinkServiceIF.isHotspotEnabled())
			{
				Toast.makeText(this, R.string.connect_fail_hotspot_close,
						Toast.LENGTH_LONG).show();
			} else {
				if (!AutoLinkServiceIF.isHotspotDeviceConnected(receMsgHistory
						.getWifiMac())) {
					hotspotConnecting = true;
					handler.removeCallbacks(hotspotRunnable);
					handler.postDelayed(hotspotRunnable, HOTSPOT_TIMEOUT);
				}
			}

			updateHotspotState();
		}
	}

	/**
	 * 
	 * @Name: initNfc
	 * @Description: 初始化NFC（系统不支持NFC，提示后关闭Activity）
	 * @return void
	 */
	private void initNfc() {
		// Without an adapter the activity finishes, but onCreate still goes on to load data and
		// register the receiver, which onDestroy unregisters.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter == null)
		{
			Toast.makeText(this, R.string.nfc_not_available, Toast.LENGTH_LONG).show();
			finish();
		} else
		{
			isNfcOpen = nfcAdapter.isEnabled();
			if (!isNfcOpen)
			{
				showAlertDlg(getString(R.string.nfc_alert_msg));
			}
			pendingIntent = PendingIntent.getActivity(
					this,
					0,
					new Intent(this, NfcActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		}
	}

	/**
	 * 
	 * @Name: updateBtConnectingAndConnectWIFI
	 * @Description: 更新界面状态，并连接WIFI
	 * @return void
	 */
	private void updateBtConnectingAndConnectWIFI() {
		// Acts once per attempt because it clears btConnecting. It is reached from the timeout,
		// from updateBTState seeing a connection, and from the connected broadcast.
		if (btConnecting)
		{
			btConnecting = false;
			handler.removeCallbacks(btRunnable);

			connectWIFI(receMsgHistory);
		}
	}

	/**
	 * Turns system and service broadcasts into status refreshes, and finishes the Wi‑Fi enable
	 * step and the Bluetooth connect step.
	 */
	public class Broadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Logger.getLogger().d(TAG, "Received action: " + action);
			// state: CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING,
			// SUSPENDED, UNKNOWN
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
			{
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo != null) {
					Logger.getLogger().d(TAG, "\tstate: " + networkInfo.getState());
					// CONNECTED performs a full connection check; DISCONNECTED skips it and relies
					// on the connecting flag.
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
					{
						updateWifiState();
					} else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
						updateWifiState(false);
					}
				}
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				// 开启
				if (wifiEnabling)
				{
					// Only an enable started by connectWIFI is tracked. Reaching ENABLED starts
					// the connect timeout, and DISABLED abandons the wait.
					int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
					switch (wifistate)
					{
					case WifiManager.WIFI_STATE_ENABLING:
						// 开启中；
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						wifiEnabling = false;
						// 开启;
						setWifiConnect();
						break;
					case WifiManager.WIFI_STATE_DISABLING:
						// 关闭中;
						break;
					case WifiManager.WIFI_STATE_DISABLED:
						wifiEnabling = false;
						// 关闭;
						break;
					case WifiManager.WIFI_STATE_UNKNOWN:
						break;
					}
				}
			} else if ("com.zaldemex.iautolink.HOTSPOT_STATE_CHANGED_ACTION".equals(action)
					|| "com.zaldemex.iautolink.HOTSPOT_CONNECTION_CHANGED_ACTION".equals(action))
			{
				updateHotspotState();
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				updateBTState();
			} else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action))
			{
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null)
				{
					// Upper-cased before comparing with the stored Bluetooth MAC; events for other
					// devices are ignored.
					String macAddress = device.getAddress().toUpperCase(Locale.getDefault());
					if (TextUtils.equals(macAddress, receMsgHistory.getBtMac()))
					{
						if (BluetoothAdapter.STATE_CONNECTED == state)
						{
							updateBTConnectedState();
							updateBtConnectingAndConnectWIFI();
						} else if (state == BluetoothAdapter.STATE_DISCONNECTED && !btConnecting)
						{
							updateBTDisconnectedState();
						}
					}

				} else if (BluetoothAdapter.STATE_CONNECTED == state || state == BluetoothAdapter.STATE_DISCONNECTED)
				{
					// With no device extra, the state is re-read 3000 ms later.
					handler.postDelayed(updateBTRunnable, 3000);
				}
			}
		}

	}

	/**
	 * 在Hotspot未开启的情况下提示用户开启Hotspot
	 */
	private void openHotspotIfNeed() {
		if (!AutoLinkServiceIF.isHotspotEnabled())
		{
			showHotspotConfirmDlg();
		}
	}

	private class CheckChangeEvent implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// saveKey stays null for unknown views, so nothing is saved for them.
			String saveKey = null;
			int value = 0;
			switch (buttonView.getId())
			{
			case R.id.nfc_bt_switch:
				nfcBt = isChecked;
				saveKey = "nfc_bt";
				value = isChecked ? NFC_BT_ON : NFC_BT_OFF;
				// btEnabling is not set here, so the enable result only shows a toast if refused
				// and does not start a connect.
				if (isChecked && !BTHelper.isBluetoothEnabled())
				{
					BTHelper.enableBluetooth(NfcActivity.this);
				}
				btStateTxt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				updateBTState();
				break;

			case R.id.nfc_wifi_switch:
				nfcWifi = isChecked;
				saveKey = "nfc_network";
				value = isChecked ? NFC_NETWORK_WIFI : NFC_NETWORK_NONE;
				wifiStateTxt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				updateWifiState();
				// Unchecking the hotspot re-enters this listener, which saves NFC_NETWORK_NONE
				// first; the outer write of NFC_NETWORK_WIFI then happens last and wins.
				if (isChecked && hotspotSwitch.isChecked())
				{
					hotspotSwitch.setChecked(false);
				}
				if (isChecked && !wifiManager.isWifiEnabled())
				{
					wifiManager.enableWifi();
				}
				break;

			case R.id.nfc_hotspot_switch:
				nfcHotspot = isChecked;
				saveKey = "nfc_network";
				value = isChecked ? NFC_NETWORK_HOTSPOT : NFC_NETWORK_NONE;
				hotspotShowRelative.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				hotspotStateTxt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				updateHotspotState();
				if (isChecked && wifiSwitch.isChecked())
				{
					wifiSwitch.setChecked(false);
				}
				if (isChecked)
				{
					// With no saved hotspot, HotspotActivity opens prefilled from the system AP
					// configuration. Otherwise the user is only prompted to turn the hotspot on.
					if (ssid == null)
					{
						Intent hotspotIntent = new Intent(NfcActivity.this,
								HotspotActivity.class);
						WifiConfiguration config = wifiManager.getWifiApConfiguration();
						if (config != null)
						{
							hotspotIntent.putExtra("ssid", config.SSID);
							hotspotIntent.putExtra("password", config.preSharedKey);
						}
						startActivityForResult(hotspotIntent, Const.REQUEST_HOTSPOT);
					} else {
						openHotspotIfNeed();
					}
				}
				break;

			case R.id.nfc_theme_switch:
				nfcTheme = isChecked;
				saveKey = "nfc_theme";
				value = isChecked ? NFC_THEME_ON : NFC_THEME_OFF;
				updateThemeState();
				break;
			default:
				break;
			}

			if (saveKey != null)
			{
				SharedPreferences sp = getSharedPreferences("sp_nfc", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(saveKey, value);
				editor.commit();
			}
		}
	}

	private class ClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.hotspot_show_relative:
				Intent hotspotIntent = new Intent(NfcActivity.this,
						HotspotActivity.class);
				hotspotIntent.putExtra("ssid", ssid);
				hotspotIntent.putExtra("password", password);
				startActivityForResult(hotspotIntent, Const.REQUEST_HOTSPOT);
				break;

			case R.id.theme_show_relative:
				Intent themeIntent = new Intent(NfcActivity.this,
						ThemeActivity.class);
				// The current theme is passed only when a model is known, so ThemeActivity
				// otherwise opens with no selection.
				if (themeModel != null)
				{
					themeIntent.putExtra("theme", themeId);
					themeIntent.putExtra("theme_model", themeModel);
				}
				startActivityForResult(themeIntent, Const.REQUEST_THEME);
				break;

			default:
				break;
			}
		}
	}

}
