/*
 * Returns the bitmap for an image URL from one of three places, tried in order: a memory cache of
 * soft references keyed by the full URL, a file in a pic folder named after the URL's last path
 * segment, and finally a download on a new thread. When it downloads, loadBitmap returns null at
 * once. Later the thread caches the bitmap in memory, hands it to the ImageCallBack on the thread
 * that called loadBitmap, and writes it to the pic folder as a PNG. The constructor chooses
 * external storage when it is mounted and the app data path otherwise, and it creates only the
 * parent folder.
 */
package com.zaldemex.iautolinkpro.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * load online images
 */

@SuppressLint("SdCardPath")
public class AsyncBitmapLoader {

    private final static String TAG = "AsyncBitmapLoader";
    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure, so a key
     * can be present while its bitmap is gone.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = null;
    private String picPath = null;
    private final String DataPath = "/data/data/com.zaldemex.iautolink3/";

    public AsyncBitmapLoader() {
        imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
        String parentPath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // <external storage>/iAutoLink/pic/
            picPath = Environment.getExternalStorageDirectory()
                    + "/iAutoLink/pic/";
            parentPath = Environment.getExternalStorageDirectory() + "/iAutoLink";

        } else {
            // /data/data/com.zaldemex.iautolink3//iAutoLink/pic/
            picPath = DataPath + "/iAutoLink/pic/";
            parentPath = DataPath + "/iAutoLink";

        }
        // This uses mkdir rather than mkdirs, so only the last level is created here. The pic
        // subfolder is created on the first load.
        File f = new File(parentPath);
        if (!f.exists()) {
            boolean b = f.mkdir();
            Logger.getLogger().d(TAG, "create pic  parent dir:" + b);
        }
    }

    /**
     * load image
     */
    @SuppressLint("HandlerLeak")
    public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
            final ImageCallBack imageCallBack) {
        // if cache is exist
        if (imageCache.containsKey(imageURL)) {
            // If the key exists but the bitmap was reclaimed, the else branch is skipped. No disk
            // lookup happens and control falls straight through to the download.
            SoftReference<Bitmap> reference = imageCache.get(imageURL);
            Bitmap bitmap = reference.get();
            if (bitmap != null) {
                return bitmap;
            }

        }
        else {
            // check whether cache in phone is exist
            String bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
            File cacheDir = new File(picPath);
            if (!cacheDir.exists()) {
                boolean b = cacheDir.mkdir();
                Logger.getLogger().d(TAG, "create pic dir:" + b);
            }
            File[] cacheFiles = cacheDir.listFiles();
            if (cacheFiles == null) {
                // the pic folder could not be made: no disk hit, download
                cacheFiles = new File[0];
            }
            int i = 0;
            for (; i < cacheFiles.length; i++) {
                // find if the shortname of image url is the same as each cache
                // file
                if (bitmapName.equals(cacheFiles[i].getName())) {
                    break;
                }
            }
            // i stays below the array length only when the loop broke on a matching name.
            if (i < cacheFiles.length) {
                // A disk hit is returned directly, and the callback is not invoked.
                return BitmapFactory.decodeFile(cacheDir.getAbsolutePath() + "/"
                        + bitmapName);
            }
        }
        // A Handler built with no arguments binds to the calling thread's Looper, so loadBitmap
        // must run on a thread that has one. The callback then runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);
            }
        };
        new Thread() {
            @Override
            public void run() {

                // urlConnection get image
                InputStream bitmapIs = null;
                HttpURLConnection conn = null;
                // A connection failure is only logged. Decoding still runs, and a null bitmap ends
                // the thread at the check below.
                try {
                    URL url = new URL(imageURL);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    bitmapIs = conn.getInputStream();
                } catch (Exception e) {
                    Logger.getLogger().e(TAG, "download failed", e);
                }
                Bitmap bitmap = BitmapFactory.decodeStream(bitmapIs);
                if (conn != null) {
                    conn.disconnect();
                }
                if (bitmap == null) {
                    // A failed download is neither cached, called back nor stored, so the
                    // placeholder stays and a later load downloads again.
                    return;
                }
                // put image in cache
                imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
                // The bitmap travels in the message's obj field. It is posted before the disk
                // write, so the UI update does not wait for file I/O.
                Message msg = handler.obtainMessage(0, bitmap);
                handler.sendMessage(msg);

                // store image
                File dir = new File(picPath);
                if (!dir.exists()) {
                    // Unlike the constructor, this uses mkdirs, so any missing parent folders are
                    // created too.
                    dir.mkdirs();
                }
                File bitmapFile = new File(picPath
                        + imageURL.substring(imageURL.lastIndexOf("/") + 1));
                if (!bitmapFile.exists()) {
                    try {
                        bitmapFile.createNewFile();
                    } catch (IOException e) {
                        Logger.getLogger().e(TAG, "create file failed", e);
                    }
				}

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(bitmapFile);
					try {
						// The file is always written as PNG, whatever the URL's extension. PNG is
						// lossless, so the quality argument of 100 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} finally {
						fos.close();
					}

				} catch (Exception e) {
					Logger.getLogger().e(TAG, "compress file failed", e);

				}

			}
		}.start();
		// Null means the image is being downloaded. The callback supplies it later, and only if
		// the download succeeds.
		return null;
	}

	/**
	 * image CallBack
	 */
	public interface ImageCallBack {
		/**
		 * Called on the thread that created the loader's Handler, always with a non-null bitmap.
		 */
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
