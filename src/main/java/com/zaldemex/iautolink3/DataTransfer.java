package com.zaldemex.iautolink3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows entries from the static mTransfDataList, which WebSocketManager fills with the messages
 * sent to and received from the head unit; new entries appear only after a refresh.
 */
public class DataTransfer extends Activity { 
	public static ArrayList<String> mTransfDataList = new ArrayList<String>();
	private MyAdapter mAdapter;		   	
	private ListView listView;		   	
	private int mListSize = 0;

	@Override		
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 

		// The count is a snapshot; entries added later stay hidden until UpdateDataTransferInfo
		// runs.
		mListSize = mTransfDataList.size();
	
		listView = new ListView(this);		
		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);		
		this.setContentView(listView);

        // Registers by hand, as BaseActivity would, so finishAll reaches this screen too.
        AppLauncherApp app = (AppLauncherApp)getApplicationContext();
		app.add(this);
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
        AppLauncherApp app = (AppLauncherApp)getApplicationContext();
		app.remove(this);
	}
	
	@Override		
	public boolean onCreateOptionsMenu(Menu menu) { 	// Plugin Menu resource file  	
		getMenuInflater().inflate(R.menu.refresh, menu); 	
		return true; 	
	} 

	@Override 	
	public boolean onMenuItemSelected(int featureId, MenuItem item) { 		
		// Any menu item refreshes the list; featureId and item are not checked.
		UpdateDataTransferInfo();

		return true; 	
	}

	private void UpdateDataTransferInfo() {
		mListSize = mTransfDataList.size();
		mAdapter.notifyDataSetChanged();
	}

	//data transfer list Adapter
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			
			// Returns the snapshot, not the live size, so the row count changes only together with
			// notifyDataSetChanged.
			return mListSize;

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			String strTempResult = mTransfDataList.get(position);

			// Every entry must have the form "<time>@#@<data>"; part 0 goes to the time view, part
			// 1, all the rest even when empty, to the data view.
			String[] strResultGroup =  strTempResult.split("@#@", 2);

			//making views
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.display_item, parent,false);

				ViewHolder holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.Device_Name);
				holder.data = (TextView) convertView.findViewById(R.id.Device_info);
				convertView.setTag(holder);

				holder.time.setText(strResultGroup[0]);
				holder.data.setText(strResultGroup[1]);
				
			} else {
				// Recycled rows reuse the holder stored in the tag and only have their text
				// replaced.
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.time.setText(strResultGroup[0]);
				holder.data.setText(strResultGroup[1]);
			}
			return convertView;
		}

		public final class ViewHolder {
			public TextView time;
			public TextView data;
		}

	}		
}
