/*
 * Holds one parsed app list as plain get/set fields filled by the XML parser: its commit date, its
 * version text and its app entries.
 */
package com.zaldemex.iautolinkpro.appmanager;

import java.util.ArrayList;
import java.util.List;

public class AppsXmlInfo {
	private String commitdate;
	private String version;
	/**
	 * Starts as an empty list, not null.
	 */
	private List<AppsXmlAppItemInfo> apps = new ArrayList<AppsXmlAppItemInfo>();

	public String getCommitdate() {
		return commitdate;
	}

	public void setCommitdate(String commitdate) {
		this.commitdate = commitdate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<AppsXmlAppItemInfo> getApps() {
		return apps;
	}

	public void setApps(List<AppsXmlAppItemInfo> apps) {
		this.apps = apps;
	}
	
}
