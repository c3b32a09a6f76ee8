/*
 * Draws a mask bitmap over a photo at the origin on a background thread. It writes the result as
 * bytes to the path formed by joining execute's first two strings, then recycles both bitmaps.
 */
package com.fenrivia.yhlib.base;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

/**
 * 异步裁剪图片<br>
 */
public class AsyClipPhoto extends AsyncTask<String, Integer, Object> {

	private ContentResolver cr;

	private Bitmap bitmap;

	private Bitmap newMask;

	public AsyClipPhoto(ContentResolver cr, Bitmap bitmap, Bitmap newMask) {
		this.cr = cr;
		this.bitmap = bitmap;
		this.newMask = newMask;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected Object doInBackground(String... params) {
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(newMask, 0, 0, null);
		CommonFunction.writeToFile(params[0] + params[1], CommonFunction.Bitmap2Bytes(bitmap));

		// Both bitmaps are recycled here, so callers must not draw or reuse them after execute.
		newMask.recycle();
		bitmap.recycle();
		newMask = null;
		bitmap = null;
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
	}
}
