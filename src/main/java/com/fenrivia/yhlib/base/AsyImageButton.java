/*
 * Decodes an image file into the button off the UI thread at a reduced size. fromFile records the
 * layout size; the task decodes once for bounds and again with a sample size, then sets the bitmap
 * on the UI thread.
 */
package com.fenrivia.yhlib.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AsyImageButton extends ImageButton {
	private float w;
	private float h;
	public AsyImageButton(Context context) {
		super(context);
	}
	public AsyImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public AsyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public void fromFile(String fileName)
	{
		// Layout params are read at call time, so they must already be set when fromFile is
		// called.
		w = this.getLayoutParams().width;
		h = this.getLayoutParams().height;
		new Task().execute(fileName);
	}
	
	private class Task extends AsyncTask<String, Integer, Object>
	{
		@Override
		protected Object doInBackground(String... params) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(params[0], option);
			float realWidth = option.outWidth;
			// Integer ratio of file width to button width, truncated: a 1200-pixel-wide file in a
			// 300-wide button gives 4, a quarter-scale decode.
			int scale = (int)(realWidth / w);
			option.inSampleSize = scale;
			option.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(params[0],option);
		}
		@Override
		protected void onPostExecute(Object result) {
			Bitmap bm = (Bitmap)result;
			setImageBitmap(bm);
		}
	}
}
