/*
 * Sorts the device screen into one of seven LANDSCAPE_* buckets by pixel size and records the
 * result in the static screenSize. DeviceConnectActivity uses the bucket to choose a layout.
 * getDefaultDensity just returns the display density ratio.
 */
package com.zaldemex.iautolink3;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
	
	public static boolean bUserConnectedFlag = true;
		
	public static int screenSize = 0;
	public static final int LANDSCAPE_800 = 0;
	public static final int LANDSCAPE_854 = 1;
	public static final int LANDSCAPE_960 = 2;
	public static final int LANDSCAPE_1280 = 3;
	public static final int LANDSCAPE_1184 = 4;
	public static final int LANDSCAPE_1920 = 5;
	public static final int LANDSCAPE_1794 = 6;

	
	/**
	 * The short side becomes screenWidth and the long side screenHeight, so orientation does not
	 * matter. The checks run from largest to smallest, and the first match wins. For example,
	 * 720x1280 in either orientation fails the first three checks and lands on LANDSCAPE_1280.
	 * 1776x1080 is matched explicitly to LANDSCAPE_1920. Anything below 800x480 falls back to
	 * LANDSCAPE_800.
	 */
	public int getDefaultDisplay(Context context) {
		int nRet = 0;
		int screenWidth = 0, screenHeight = 0;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if(dm.widthPixels > dm.heightPixels){
			screenWidth = dm.heightPixels;
			screenHeight = dm.widthPixels;
		}
		else{
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		if (screenHeight>=1920 && screenWidth>=1080) {
			//LANDSCAPE_1920
			nRet = LANDSCAPE_1920;

		} else if (screenHeight ==1776 && screenWidth==1080) {
			//LANDSCAPE_1920
			nRet = LANDSCAPE_1920;

		} else if (screenHeight >= 1794 && screenWidth >= 1080) {
			//LANDSCAPE_1794
			nRet = LANDSCAPE_1794;

		} else if (screenHeight >=1280 && screenWidth >= 720) {
			//LANDSCAPE_1280
			nRet = LANDSCAPE_1280;

		} else if (screenHeight >= 1184 && screenWidth >= 720) {
			//LANDSCAPE_1184
			nRet = LANDSCAPE_1184;

		} else if (screenHeight >= 960 && screenWidth >= 540) {
			//LANDSCAPE_960
			nRet = LANDSCAPE_960;

		} else if (screenHeight >= 854 && screenWidth >= 480) {
			//LANDSCAPE_854
			nRet = LANDSCAPE_854;

		} else if (screenHeight >= 800 && screenWidth >= 480) {
			//LANDSCAPE_800
			nRet = LANDSCAPE_800;

		} else {
		//default
			nRet = LANDSCAPE_800;

		}
		
		// Every call overwrites the shared static value, although the method itself is an instance
		// method.
		screenSize = nRet;
		return nRet;
	}
	
	public static float getDefaultDensity(Context context) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density; // 屏幕密度像素比例（0.75 / 1.0 / 1.5）
		
		return density;
	}
}
