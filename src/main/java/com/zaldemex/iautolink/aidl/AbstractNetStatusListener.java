/*
 * Gives every INetStatusListener callback an empty body, so a subclass overrides only the events
 * it cares about.
 */
package com.zaldemex.iautolink.aidl;

public class AbstractNetStatusListener implements INetStatusListener{

	@Override
	public void onReceiveServiceConnectState(int state, String strMessage) {
        
	}

	@Override
	public void onConnectIAutoLinkService() {
		
	}
	
	@Override
	public void onDisonnectIAutoLinkService() {
		
	}
	
	@Override
	public void onReceiveDeviceInfo(DeviceInfo deviceInfo) {
		
	}

	@Override
	public void onCertifiedResult(CertificationInfo result) {
		
	}
    
}
