/*
 * Reusable header with a back button and a text label that both trigger one back action. The
 * default listener finishes the host activity, and setListener can replace it. The title is read
 * from XML attributes in onInflate, before the view exists, and applied when registerBackControl
 * wires the views. The label's touch handler mirrors its press state onto the button image and
 * fires a click only if the finger lifts without leaving the label.
 */
package com.zaldemex.iautolink3;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class HeaderFragment extends Fragment
{
	/**
	 * True between a press on the label and either its release or the finger leaving it.
	 */
	private boolean isBack = false;
	private TextView backText;
	private CharSequence title;
	private Rect rect = new Rect();
	/**
	 * Used until setListener is called: closes the activity the header sits in.
	 */
	private HeaderFragmentListener listener = new HeaderFragmentListener()
	{
		@Override
		public void onBack(Activity activity)
		{
			activity.finish();
		}
	};
	
	public void setListener(HeaderFragmentListener l)
	{
		// A null argument is ignored, so listener is never null when a click arrives.
		if (l != null)
			listener = l;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_header, container, false);
		registerBackControl(view, getActivity());
		return view;
	}
	
	protected void registerBackControl(View view, final Activity activity)
	{
		View.OnClickListener ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onBack(activity);
			}
		};

		final Button backBtn = (Button) view.findViewById(R.id.back_button);
		backBtn.setOnClickListener(ocl);

		backText = (TextView) view.findViewById(R.id.backText);
		backText.setText(title);
		backText.setOnClickListener(ocl);
		// Returns true for every event, so the label's click fires only through performClick on
		// ACTION_UP.
		backText.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent me)
			{
				switch (me.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					backBtn.setBackgroundResource(R.drawable.ia_link_004_select);
					backBtn.invalidate();
					isBack = true;
					break;
				case MotionEvent.ACTION_UP:
					backBtn.setBackgroundResource(R.drawable.ia_link_004_normal);
					backBtn.invalidate();
					if (isBack)
					{
						v.performClick();
						isBack = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					Point p = new Point();
					// Both the global rect and the raw touch point are in screen coordinates, so
					// they can be compared directly.
					v.getGlobalVisibleRect(rect, p);
					if (!rect.contains((int) me.getRawX(), (int) me.getRawY()))
					{
						backBtn.setBackgroundResource(R.drawable.ia_link_004_normal);
						backBtn.invalidate();
						isBack = false;
					}
					break;
				default:
					// Cancel and other actions reset the image and drop the pending click.
					backBtn.setBackgroundResource(R.drawable.ia_link_004_normal);
					backBtn.invalidate();
					isBack = false;
					break;
				}
				return true;
			}
		});
	}
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState)
	{
		super.onInflate(activity, attrs, savedInstanceState);
		
		TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.header);
		// Reads the first attribute of the header styleable as the title text.
		title = a.getText(0);
		a.recycle();
	}
	
	/**
	 * backText is set only in onCreateView, so this must be called after the view is created.
	 */
	public void setTitle(int resid)
	{
		backText.setText(resid);
	}
	
	public static interface HeaderFragmentListener
	{
		public void onBack(Activity activity);
	}
}
