package com.zaldemex.iautolinkpro.appmanager;

/**
 * Latest version of this app on the server and the URL to fetch it from.
 */
public class AppUpdateInfo {
	private String version;
	private String updateUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
