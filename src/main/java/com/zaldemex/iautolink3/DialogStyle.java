/*
 * Maps the display class from DensityUtil to a layout resource for two dialogs: the exit-confirm
 * dialog and the warning dialog. Both methods use the same table. Seven landscape classes get
 * their own sized layouts, and any other value falls back to the 1280x720 variant. The initial
 * value each method starts with is therefore always overwritten before it returns. Callers get a
 * layout id to inflate and do no size checks of their own.
 */
package com.zaldemex.iautolink3;

import android.content.Context;

public class DialogStyle {

	/**
	 * Example: LANDSCAPE_854 returns confrim_exit_dialog_854x480, and an unmatched class returns
	 * confrim_exit_dialog_1280x720.
	 */
	public static int getConfirmView(Context context){
		DensityUtil du = new DensityUtil();
		int screenDisplay = du.getDefaultDisplay(context);
		int    confirmReturn = R.layout.confrim_exit_dialog;
	    switch( screenDisplay ){
	    case DensityUtil.LANDSCAPE_800:
	    	confirmReturn = R.layout.confrim_exit_dialog;
	        break;
		case DensityUtil.LANDSCAPE_854:
			confirmReturn = R.layout.confrim_exit_dialog_854x480;
	        break;
		case DensityUtil.LANDSCAPE_960:
			confirmReturn = R.layout.confrim_exit_dialog_960x540;
	        break;
		case DensityUtil.LANDSCAPE_1280:
			confirmReturn = R.layout.confrim_exit_dialog_1280x720;
	        break;
		case DensityUtil.LANDSCAPE_1184:
			confirmReturn = R.layout.confrim_exit_dialog_1184x720;
	        break;
		case DensityUtil.LANDSCAPE_1920:
			confirmReturn = R.layout.confrim_exit_dialog_1920x1080;
	        break;
		case DensityUtil.LANDSCAPE_1794:
			confirmReturn = R.layout.confrim_exit_dialog_1794x1080;
	        break;
		default:
	        confirmReturn = R.layout.confrim_exit_dialog_1280x720;
	        break;
	    }
	    return confirmReturn;
	}
	
	/**
	 * Same mapping for warning dialogs. For example, LANDSCAPE_1920 returns warn_dialog_1920x1080,
	 * and an unknown class returns warn_dialog_1280x720.
	 */
	public static int getAlertView(Context context){
		DensityUtil du = new DensityUtil();
		int screenDisplay = du.getDefaultDisplay(context);
		int alertReturn = R.layout.warn_dialog;
	    switch( screenDisplay ){
	    case DensityUtil.LANDSCAPE_800:
	    	alertReturn = R.layout.warn_dialog;
	        break;
		case DensityUtil.LANDSCAPE_854:
			alertReturn = R.layout.warn_dialog_854x480;
	        break;
		case DensityUtil.LANDSCAPE_960:
			alertReturn = R.layout.warn_dialog_960x540;
	        break;
		case DensityUtil.LANDSCAPE_1280:
			alertReturn = R.layout.warn_dialog_1280x720;
	        break;
		case DensityUtil.LANDSCAPE_1184:
			alertReturn = R.layout.warn_dialog_1184x720;
	        break;
		case DensityUtil.LANDSCAPE_1920:
			alertReturn = R.layout.warn_dialog_1920x1080;
	        break;
		case DensityUtil.LANDSCAPE_1794:
			alertReturn = R.layout.warn_dialog_1794x1080;
	        break;
		default:
			alertReturn = R.layout.warn_dialog_1280x720;
	        break;
	    }
	    return alertReturn;
	}
	
}
