/*
 * Runs in the foreground from creation, posting a low-importance notification on its own channel.
 * LocalBinder hands bound clients in the same process the service object itself, so they can call
 * startScan directly. startScan passes the caller's callback to the BleManager singleton, and scan
 * results go to that callback, not through the service.
 */
package com.edu.ustc.iai.pg_data_sync.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;

/**
 * Foreground service that keeps the wristband scan alive while the home screen binds to it.
 */
public class BluetoothService extends Service {

    private static final String CHANNEL_ID = "bluetooth_service";
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists has no effect, so this can run on every
        // service creation.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "手环扫描", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("手环数据同步")
                .setContentText("正在扫描手环")
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .build();
        startForeground(1, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void startScan(BleScanCallback callback) {
        BleManager.getInstance().scan(callback);
    }
}
