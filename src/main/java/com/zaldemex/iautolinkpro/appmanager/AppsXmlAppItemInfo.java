/*
 * Holds one app entry as plain fields with no logic. Every value keeps its Java default, null or
 * false, until a setter fills it, and nothing is checked. References are stored exactly as they
 * are passed in.
 */
package com.zaldemex.iautolinkpro.appmanager;

import java.util.List;

/**
 * One App entry of Apps_info.xml, plus the install and update state the launcher works out for it.
 */
public class AppsXmlAppItemInfo {
	private String packageName;
	/**
	 * The caller's list itself is kept, so later changes to it show through here.
	 */
	private List<Integer> regionList;
	private boolean subApp;
	private boolean offlineUse;
	private String appName;
	private String iconResource;
	private String marketURL;
	private String updateDate;
	/**
	 * The version is held as a String, so any comparison with another version is left to the
	 * caller.
	 */
	private String appVersion;
	private String action;
	private String apkName;
	private boolean needUpdate;
	/**
	 * Stays false until setInstalled is called, so a fresh entry reads as not installed.
	 */
	private boolean installed;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setRegionList(List<Integer> regionList) {
		this.regionList = regionList;
	}

	public boolean isSubApp() {
		return subApp;
	}

	public void setSubApp(boolean subApp) {
		this.subApp = subApp;
	}

	public void setOfflineUse(boolean offlineUse) {
		this.offlineUse = offlineUse;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconResource() {
		return iconResource;
	}

	public void setIconResource(String iconResource) {
		this.iconResource = iconResource;
	}

	public String getMarketURL() {
		return marketURL;
	}

	public void setMarketURL(String marketURL) {
		this.marketURL = marketURL;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
