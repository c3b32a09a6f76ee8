/*
 * Shows an image given as a URI string, reading a cached file first and downloading only on a
 * cache miss. setImageURI looks for a file named from the URI's MD5 under AsyHttp.cachePath. On a
 * miss it downloads through AsyHttp, or, without Wi-Fi in empty image mode, shows a placeholder
 * and waits for a click. Each decoded bitmap goes through loadBitmapImage, which resizes the
 * layout, passes the bitmap through transBitmap, displays it and calls the ICallback. The width
 * and height fields, -1 when unset, drive both decode size and layout.
 */
package com.fenrivia.yhlib.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenrivia.yhlib.CommonSetting;
import com.fenrivia.yhlib.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class AsyLoadImage extends ImageView {
	

	Bitmap bitmap;
	/**
	 * -1 means unset; a positive width takes precedence over height when scaling.
	 */
	private int width = -1;
	private int height = -1;
	private ICallback callback;
	
	
	public AsyLoadImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth(); 
        _context = context;
	}
	
	private Context _context;
	public AsyLoadImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth(); 
	}

	public AsyLoadImage(Context context) {
		super(context);
		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth(); 
        _context = context;
	}

	public void set_CallBack(ICallback callBack)
	{
		callback = callBack;
	}
	
	public void setImageURI(String uriString, int width, int height) {
		this.width = width;
		this.height = height;
		setImageURI(uriString);

	}
	public void setWidth(int width)
	{
		this.width = width;
	}
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	/**
	 * Exceptions thrown while drawing are printed instead of propagating out of onDraw.
	 */
	public void onDraw(Canvas canvas){
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadBitmapImage() {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (width > 0) {
			// Scales the other side to keep the aspect ratio: an 800x600 bitmap with width 400
			// gives h = 400 * 600 / 800 = 300.
			h = width * h / w;
			w = width;
		} else if (height > 0) {
			w = height * w / h;
			h = height;
		}
		// The layout is resized only when both width and height have been set.
		if (width != -1 && height != -1) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(w, h);
			} else {
				lp.height = h;
				lp.width = w;
			}
			setLayoutParams(lp);
		}
		try {
			bitmap = transBitmap(bitmap);
			setImageBitmap(bitmap);
			// Without an explicit callback the Context is cast to ICallback. If the Context does
			// not implement it, the cast throws after the bitmap is already shown, and the
			// exception is only printed.
			if(callback==null)
				callback = (ICallback)_context;
			callback.onAsyImageLoaded(this, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	String uriString;
	private String retriedUri;
	public String getImageURI()
	{
		return uriString;
	}

	public void setImageURI(String uriString) {
		if (uriString == null || uriString.equals(""))
			return;
		String cacheName = AsyHttp.cachePath + CommonFunction.MD5(uriString)
				+ ".dat";
		bitmap = BitMapUtil.getBitmap(cacheName, width, height);
		if (bitmap == null) {
			// With no connection the view keeps whatever it showed before, and nothing is queued
			// for later.
			if(!CommonFunction.isConnect(_context))
			{
				return;
			}
			else	if (CommonFunction.isWifiConnected(_context)
					|| !CommonSetting.UseEmptyImageMode) {
				getBitmapFromNetWork(uriString);
			} else {
				// without wifi in empty image mode, show a placeholder and load on click
				setImageResource(R.drawable.list_thumbnail_none_m);
				this.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getBitmapFromNetWork(uriString);
					}
				});
			}
		} else
			loadBitmapImage();
	}
	
	/**
	 * A downloaded file that fails to decode is deleted, and the same URI is requested again once.
	 */
	private void getBitmapFromNetWork(final String uriString)
	{
		// Only network loads record the URI, so getImageURI does not change for images served from
		// the cache.
		this.uriString = uriString;
		Uri uri = Uri.parse(uriString);
		new AsyHttp(_context, new AsyHttp.IGetCallback() {
			@Override
			public void onAsyHttpSuccess(File file) {
				try {
					bitmap = BitMapUtil.getBitmap(file.getAbsolutePath(),
							width, height);
					if (bitmap == null) {
						file.delete();
						// retriedUri holds the last URI retried, so a second decode failure for
						// that URI stops here instead of downloading again.
						if (!uriString.equals(retriedUri)) {
							retriedUri = uriString;
							getBitmapFromNetWork(uriString);
						}
					} else
						loadBitmapImage();
				} catch (OutOfMemoryError oom) {
					oom.printStackTrace();
				}

			}

			@Override
			public void onAsyHttpProgress(int per) {
			}
		}).execute(uri.toString());
	}

	

	public void recycle() {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
		if (bitmapDrawable != null) {
			Bitmap bm = bitmapDrawable.getBitmap();
			if (bm != null && !bm.isRecycled())
				bm.recycle();
		}
	}
    WindowManager wm;
    int screenWidth;

	/**
	 * Decodes the file at full size on a background thread and shows it without resizing the
	 * layout or calling the callback.
	 */
	public void fromFile(String fileName) {		
		new Task().execute(fileName);
	}

	private class Task extends AsyncTask<String, Integer, Object> {
		@Override
		protected Object doInBackground(String... params) {
			return BitmapFactory.decodeFile(params[0]);
		}
		@Override
		protected void onPostExecute(Object result) {
			bitmap = (Bitmap)result;
			setImageBitmap(bitmap);
		}
	}
	
	public void setCallback(ICallback callback)
	{
		this.callback = callback;
	}
	
	public interface ICallback {
		public abstract void onAsyImageLoaded(AsyLoadImage imageView,
				Bitmap bitmap);
	}
	
	/**
	 * Identity hook; subclasses can override it to change a bitmap before loadBitmapImage displays
	 * it.
	 */
	public Bitmap transBitmap(Bitmap bitmap)
	{
		return bitmap;
	}
	private static Hashtable<String, SoftReference<Bitmap>> mImageCache = new Hashtable<String, SoftReference<Bitmap>>();
}
