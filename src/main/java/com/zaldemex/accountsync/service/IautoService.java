/*
 * Exposes an error message (empty by default) and a success flag (false by default) through
 * getters. getInstallURL returns an empty string whatever the configured server URL is, and main
 * writes one debug log line.
 */
package com.zaldemex.accountsync.service;

import com.zaldemex.accountsync.AppConfig;
import com.zaldemex.iautolinkpro.util.Logger;

public final class IautoService {
	String errMsg="";
	boolean isSuccess=false;
	
	public String getErrMsg() {
		return errMsg;
	}
	
	public boolean isSuccess() {
		return isSuccess;
	}
	
	public String getInstallURL() {
		String ret = "";
		String iautoSrv = AppConfig.IAUTO_SERVER_URL;
		if (iautoSrv != null && iautoSrv.equals("")) {
			
		}
		return ret;
	}
	
	public static void main() {
		Logger.getLogger().d("AccountSync", "main");
	}
}
