package com.zaldemex.iautolink3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Template for screens: onCreate sets the layout, registers with AppLauncherApp, then calls
 * initControl; onDestroy unregisters.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initControl, since subclasses look up views and fragments
		// there.
		setContentView();
		
        // The cast requires the manifest's application class to be AppLauncherApp.
        AppLauncherApp app = (AppLauncherApp)getApplicationContext();
		app.add(this);
        initControl();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
        AppLauncherApp app = (AppLauncherApp)getApplicationContext();
		app.remove(this);
	}


	/**
	 * Sets resource layout content view for this activity.
	 * This is called by BaseActivity's onCreate() method.
	 */
	protected abstract void setContentView();

	/**
	 * Initialize the control to display date.
	 * In initControl you may want to bind the view click event to new intent to start other Activity.
	 * This action can be done like this:
	 * startActivityOnClick(R.id.target_view, TargetActivity.class);
	 */
	protected abstract void initControl();
	
	/**
	 * Binds view(ViewId) click event with target Activity.
	 * @param viewId view id.
	 * @param targetActivity target Activity.
	 */
	public void startActivityOnClick(int viewId, final Class<? extends Activity> targetActivity) {
		startActivityOnClick(viewId, targetActivity, null);
	}

	public void startActivityOnClick(int viewId, final Class<? extends Activity> targetActivity, final Bundle bundle) {

		View boundView = findViewById(viewId);

		// Views absent from the current layout are skipped without error, so one call can serve
		// layouts that lack the view.
		if(boundView != null) {
			boundView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), targetActivity);
					// A null or empty bundle adds no extras.
					if(bundle != null && !bundle.isEmpty()) {
						intent.putExtras(bundle);
					}
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Show the view with viewId.
	 * @param viewId Target view id.
	 */
	public void showView(int viewId) {
		View target = findViewById(viewId);
		if(target != null) {
			target.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hide the view with viewId.
	 * @param viewId Target view id.
	 */
	public void hideView(int viewId) {
		View target = findViewById(viewId);
		if(target != null) {
			target.setVisibility(View.GONE);
		}
	}
}
