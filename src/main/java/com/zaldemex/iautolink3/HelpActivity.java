/*
 * Overrides two BaseActivity hooks: one sets the help menu layout, and the other binds each of
 * five rows so that a click opens that topic's help screen.
 */
package com.zaldemex.iautolink3;

public class HelpActivity extends BaseActivity
{
	/**
	 * 设置界面布局
	 */
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.activity_help);
	}
	
	/**
	 * 注册各帮助项的点击跳转
	 */
	@Override
	protected void initControl()
	{
    	startActivityOnClick(R.id.ConnectPhoneNavi, DeviceConnectHelp.class);
    	startActivityOnClick(R.id.rl_sync_help, SyncHelpActivity.class);
    	startActivityOnClick(R.id.nfc_help, NFCHelpActivity.class);
    	startActivityOnClick(R.id.connect_comfirm_help, ConnectionConfirmHelpActivity.class);
    	startActivityOnClick(R.id.poi_transfer_help, POITransferHelpActivity.class);
	}
}
