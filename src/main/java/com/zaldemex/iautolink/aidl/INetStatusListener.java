package com.zaldemex.iautolink.aidl;

/**
 * IAutoLink应用调用SDK接口，通过回调对应的监听接口实现技术服务支持
 */
public interface INetStatusListener {


	/**
	 * 服务连接状态改变的回调
	 * @param  state
	 * @param  strMessage
	 */
	public void onReceiveServiceConnectState(final int state, final String strMessage);
	
	/**
	 * IAutoLink服务连接
	 * */
	public void onConnectIAutoLinkService();
	
	/**
	 * IAutoLink服务断开
	 * */
	public void onDisonnectIAutoLinkService();
	
	/**
	 * 接收配对手机信息
	 *
	 * */
	public void onReceiveDeviceInfo(final DeviceInfo deviceInfo);
	
	/**
	 * 认证信息
	 * 
	 * @param certificationInfo 认证状态及认证信息
	 * */
	public void onCertifiedResult(final CertificationInfo certificationInfo);
}
