/*
 * onStartCommand checks the url extra and shows a toast, then runs download on a new thread. On
 * success it starts the installer activity with the saved file. On IOException it posts a failure
 * toast back to the main looper. Either way the finally block stops the service for that startId.
 */
package com.lorvivo.ShangYouCJ.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvivo.ShangYouCJ.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK from the "url" extra and opens the package installer on it,
 * then stops. With no url there is nothing to download, and it stops at once.
 */
public class UpdateService extends Service {

    /**
     * Toasts from the worker thread are posted through this handler, since a toast needs a looper
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent is read as no url.
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            // stopSelf with a startId stops the service only if no later start request came in, so
            // an overlapping update start keeps it alive.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ToastUtil.showToast(this, "正在更新");
        new Thread() {
            @Override
            public void run() {
                try {
                    File apk = download(url);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // The activity is started from a Service rather than an Activity, so it needs
                    // a new task.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (IOException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(UpdateService.this, "更新下载失败");
                        }
                    });
                } finally {
                    stopSelf(startId);
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    /**
     * Saves the file in the app's external download folder, which the installer can read.
     */
    private File download(String url) throws IOException {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            throw new IOException("no external storage");
        }
        // Fixed name: each update overwrites the previous download.
        File apk = new File(dir, "update.apk");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any answer but 200 fails the download instead of saving the response body as the
            // APK.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        return apk;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
