/*
 * RadioService is a started service: each onStart launches a new thread that loops without work
 * while started is true. onDestroy clears the flag, which ends every such loop. onBind returns
 * null, so binding is unsupported.
 */
package com.fenrivia.yhlib.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RadioService extends Service {

    /**
     * volatile makes the write in onDestroy visible to the looping threads.
     */
    private volatile boolean started;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        started = true;
    }

    public void onStart(Intent intent, int startId) {
        startService();
    }

    private void startService() {
        new Thread() {
            public void run() {
                // 空循环，直到服务被销毁
                while (started) {
                }
            }
        }.start();
    }

    public void onDestroy() {
        this.started = false;
        super.onDestroy();
    }

}
