/*
 * Shows one list row per display that DisplayManager reports, giving the display's name and its
 * toString text. The manager, list and adapter are set up only on API 17 and above. Below that,
 * the screen shows just the bare layout. getCount queries the displays again on every call. So
 * when the options menu calls notifyDataSetChanged, the list picks up displays that were added or
 * removed. getView reads the array filled by the most recent getCount. The activity registers with
 * the application on create and removes itself on destroy.
 */
package com.zaldemex.iautolink3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

@SuppressLint("InlinedApi")
public class DisplaysInfo extends Activity {
    private DisplayManager mDisplayManager;
    /**
     * Refilled by each getCount call and indexed by position in getView.
     */
    private Display[] displays;

    private ListView mDispList ;
    private MyAdapter mAdapter ;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.displaysinfo);

		AppLauncherApp app = (AppLauncherApp) getApplicationContext();
		app.add(this);
		
		// Below API 17 no adapter is set, so the list stays empty.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mDisplayManager = (DisplayManager)getSystemService(DISPLAY_SERVICE);
		
			mDispList = (ListView)findViewById(R.id.listView1);
			mAdapter = new MyAdapter(DisplaysInfo.this);
		
			mDispList.setAdapter(mAdapter);
			mDispList.refreshDrawableState();
		}
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		AppLauncherApp app = (AppLauncherApp) getApplicationContext();
		app.remove(this);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }
	
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){
		UpdateDispInfo();
		return true;
	}
	
	private void UpdateDispInfo(){
		// Makes the list call getCount again, which is where the display array is actually
		// refreshed.
		mAdapter.notifyDataSetChanged();
	}

    /**
     * 继承BaseAdapter实现自己的适配器
     */
    private class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
         
        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }
 
        @SuppressLint("NewApi")
		@Override
        public int getCount() {
            // 返回显示器的数量
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) displays = mDisplayManager.getDisplays();
            return displays.length;
        }
         
        @Override
        public Object getItem(int arg0) {
            // Rows read displays by position directly, so getItem and getItemId return fixed
            // values that the rows do not use.
            return null;
        }
 
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
 
        @SuppressLint("NewApi")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both branches set the texts, so a recycled row always shows the display at its new
            // position.
            if (convertView == null) {
                // 从display_item中读取条目布局
                convertView = mInflater.inflate(R.layout.display_item, parent, false);
                 
                // 如果重新加载条目，则利用viewholder存储已经加载的控件，再次取时可快速方便
                ViewHolder holder = new ViewHolder();
                 
                // 从布局中加载所有控件
                holder.Device_Name = (TextView)convertView.findViewById(R.id.Device_Name);
                holder.Device_info = (TextView)convertView.findViewById(R.id.Device_info);
                 
                convertView.setTag(holder);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	                holder.Device_Name.setText(displays[position].getName());
	                holder.Device_info.setText(displays[position].toString());
                }
            } else {
            	
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	                 ViewHolder holder = (ViewHolder)convertView.getTag();
	                 holder.Device_Name.setText(displays[position].getName());
	                 holder.Device_info.setText(displays[position].toString());
            	}
            }

            return convertView;
        }
         
        public final class ViewHolder{
            public TextView Device_Name;
            public TextView Device_info;
        }
         
    }
}
