/*
 * Callback that receives download progress as a single integer.
 */
package com.fenrivia.yhlib.Util;

public interface DownloadProgressListener {
    public void onDownloadSize(int progress);
}
