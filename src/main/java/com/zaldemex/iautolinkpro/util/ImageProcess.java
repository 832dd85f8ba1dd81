package com.zaldemex.iautolinkpro.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ImageProcess {

	private static final String TAG = "ImageProcess";

	/**
	 * String转换成Bitmap
	 */
	public static Bitmap stringToBitmap(String string)
	{
		// Returns null if decoding fails; a null bitmap leaves the image view empty.
		Bitmap bitmap = null;
		try
		{
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray,0,bitmapArray.length);
		}
		catch (Exception e)
		{
			Logger.getLogger().e(TAG,"stringToBitmap failed",e);
		}

		return bitmap;
	}
}
