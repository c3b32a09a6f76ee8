// Stand-in for the photo-picker plugin's com.jointem.plugin.photo.util.FileUtils (the folder the
// app keeps its own photo files in).
package com.jointem.plugin.photo.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * The folder, with a trailing "/": callers append a file name.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/Photo/";

    /**
     * Writes the bitmap to SDPATH + picName (PNG for a ".png" name, JPEG otherwise), making the
     * folder if needed. A null bitmap or a storage failure writes nothing.
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        if (bm == null) {
            return;
        }
        new File(SDPATH).mkdirs();
        Bitmap.CompressFormat format = picName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(SDPATH + picName);
            bm.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the file at that full path, if there is one.
     */
    public static void delFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
