/*
 * Fetches an image over HTTP in one of two ways. One overload streams the response body into a
 * file and returns true or false. The other decodes the response into a Bitmap downsampled to an
 * ImageView's size: it reads the bounds first, then decodes again from the same buffered stream.
 * Both print any exception and return false or null.
 */
package com.fenrivia.yhlib.Util.ImageLoaderUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {
	
	public DownloadImgUtils() {
	}

	
	public static boolean downloadImgByUrl(String urlStr,File file){
		FileOutputStream fos = null; 
		InputStream is = null;
		try {
			URL url = new URL(urlStr);  
			HttpURLConnection	conn = (HttpURLConnection) url.openConnection();  
			is = conn.getInputStream(); 
			fos = new FileOutputStream(file);  
            byte[] buf = new byte[512];
            int len = 0;
            // Copies in 512-byte chunks until read returns -1 at end of stream. Only len bytes are
            // written, since the last read may be short.
            while ((len = is.read(buf)) != -1)
            {
            	fos.write(buf, 0, len);
            }
            fos.flush();
            return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Close failures are ignored, so a failing close cannot change the true or false
			// result.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		return false;
	}
	public static Bitmap downloadImgByUrl(String urlStr,ImageView imageview) {
		FileOutputStream fos = null; 
		InputStream is = null;
		try {
			URL url = new URL(urlStr);  
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
			is = new BufferedInputStream(conn.getInputStream());  
			is .mark(Integer.MAX_VALUE);   
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeStream(is , null, options);
			// 拿到imageview的大小
			ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageview);
			int sampleSize = ImageSizeUtil.caculateInSampleSize(options,// 设定oom异常的问题
					imageViewSize.width, imageViewSize.height);
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			is.reset();
			bitmap = BitmapFactory.decodeStream(is, null, options);
			conn.disconnect();
            return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

}
