/*
 * Shows one of three static text screens (service terms, privacy policy or legal notices), chosen
 * by the int extra "screen", in a layout matched to the display size. onCreate registers with
 * AppLauncherApp, reads the extra and dispatches to one of three setContentViewFor methods;
 * onDestroy unregisters. Each of those methods asks DensityUtil for a display class and maps it to
 * a size-specific layout, with the default layout for LANDSCAPE_1920 and for any unlisted class.
 */
package com.zaldemex.iautolink3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GerneralXmlActivity extends Activity
{
	/**
	 * Callers put one of the SCREEN_ values under this key, for example 2 for the privacy policy.
	 */
	public static final String SCREEN_PRM="screen";
	public static final int SCREEN_SERVICE_TERM=1;
	public static final int SCREEN_PRIVACY_POLICY=2;
	public static final int SCREEN_LEGAL_NOTICES=3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//记录所有的activity
		AppLauncherApp app=(AppLauncherApp)GerneralXmlActivity.this.
				getApplicationContext();
	    app.add(GerneralXmlActivity.this);
	    
	    //获取传过来的参数
	    Intent intent = getIntent();
	    Bundle bundle = null;
	    // Guards against a missing intent; a missing bundle then leaves sel at 0.
	    if(intent!=null)
	    	bundle = intent.getExtras();
	    
	    int sel=0;
	    if(bundle!=null)
	    	sel=bundle.getInt(SCREEN_PRM);
	    switch(sel)
	    {
	    case SCREEN_SERVICE_TERM:
	    	setContentViewForServiceTerm();	
	    	break;
	    case SCREEN_PRIVACY_POLICY:
	    	setContentViewForPrivacyPolicy();
	    	
	    	break;
	    case SCREEN_LEGAL_NOTICES:
	    	setContentViewForLegalNotices();
	    	
	    	break;
	    default:
	    	// With no valid screen value the activity closes without ever setting a layout.
	    	finish();
	    }
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
        AppLauncherApp app=(AppLauncherApp)GerneralXmlActivity.this.
        		getApplicationContext();
        // Removes the entry that onCreate added to the app's activity list.
        app.remove(GerneralXmlActivity.this);
	}
	
	private void setContentViewForServiceTerm()
	{
	    // The returned display class picks the layout; LANDSCAPE_1920 and any unlisted class share
	    // the default layout.
	    DensityUtil du=new DensityUtil();
	    int iScreenDisplay=du.getDefaultDisplay(GerneralXmlActivity.this);
	    switch(iScreenDisplay)
	    {
	    case DensityUtil.LANDSCAPE_800:
	    	setContentView(R.layout.activity_serviceterm);
	    	break;
	    case DensityUtil.LANDSCAPE_854:
	    	setContentView(R.layout.activity_serviceterm_854x480);
	    	break;
	    case DensityUtil.LANDSCAPE_960:
	    	setContentView(R.layout.activity_serviceterm_960x540);
	    	break;
	    case DensityUtil.LANDSCAPE_1280:
	    	setContentView(R.layout.activity_serviceterm_1280x720);
	    	break;
	    case DensityUtil.LANDSCAPE_1184:
	    	setContentView(R.layout.activity_serviceterm_1184x720);
	    	break;
	    case DensityUtil.LANDSCAPE_1920:
	    	setContentView(R.layout.activity_serviceterm_default);
	    	break;
	    case DensityUtil.LANDSCAPE_1794:
	    	setContentView(R.layout.activity_serviceterm_1794x1080);
	    	break;
	    default:
	    	setContentView(R.layout.activity_serviceterm_default);
	    	break;
	    }
	}
	
	private void setContentViewForPrivacyPolicy()
	{
		// Same display-class mapping as the service terms screen, using the privacy policy
		// layouts.
		DensityUtil du=new DensityUtil();
		int iScreenDisplay=du.getDefaultDisplay(GerneralXmlActivity.this);
	    switch(iScreenDisplay)
	    {
	    case DensityUtil.LANDSCAPE_800:
	    	setContentView(R.layout.activity_privacypolicy);
	    	break;
	    case DensityUtil.LANDSCAPE_854:
	    	setContentView(R.layout.activity_privacypolicy_854x480);
	    	break;
	    case DensityUtil.LANDSCAPE_960:
	    	setContentView(R.layout.activity_privacypolicy_960x540);
	    	break;
	    case DensityUtil.LANDSCAPE_1280:
	    	setContentView(R.layout.activity_privacypolicy_1280x720);
	    	break;
	    case DensityUtil.LANDSCAPE_1184:
	    	setContentView(R.layout.activity_privacypolicy_1184x720);
	    	break;
	    case DensityUtil.LANDSCAPE_1920:
	    	setContentView(R.layout.activity_privacypolicy_default);
	    	break;
	    case DensityUtil.LANDSCAPE_1794:
	    	setContentView(R.layout.activity_privacypolicy_1794x1080);
	    	break;
	    default:
	    	setContentView(R.layout.activity_privacypolicy_default);
	    	break;
	    }
	}
	
	private void setContentViewForLegalNotices()
	{
	    // Same display-class mapping again, using the legal notice layouts.
	    DensityUtil du=new DensityUtil();
	    int iScreenDisplay=du.getDefaultDisplay(GerneralXmlActivity.this);
	    switch(iScreenDisplay)
	    {
	    case DensityUtil.LANDSCAPE_800:
	    	setContentView(R.layout.activity_legalnotices);
	    	break;
	    case DensityUtil.LANDSCAPE_854:
	    	setContentView(R.layout.activity_legalnotices_854x480);
	    	break;
	    case DensityUtil.LANDSCAPE_960:
	    	setContentView(R.layout.activity_legalnotices_960x540);
	    	break;
	    case DensityUtil.LANDSCAPE_1280:
	    	setContentView(R.layout.activity_legalnotices_1280x720);
	    	break;
	    case DensityUtil.LANDSCAPE_1184:
	    	setContentView(R.layout.activity_legalnotices_1184x720);
	    	break;
	    case DensityUtil.LANDSCAPE_1920:
	    	setContentView(R.layout.activity_legalnotices_default);
	    	break;
	    case DensityUtil.LANDSCAPE_1794:
	    	setContentView(R.layout.activity_legalnotices_1794x1080);
	    	break;
	    default:
	    	setContentView(R.layout.activity_legalnotices_default);
	    	break;
	    }
	}
}
