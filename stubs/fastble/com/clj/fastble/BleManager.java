/*
 * Stand-in for FastBle (com.clj.fastble), which no registry here serves. Written from the app's
 * calls: only the members it uses. Its radio is the set of stand-in wristbands (Wristband) that a
 * run puts in range. Callbacks reach the app on the main looper, as with FastBle; the radio's own
 * timing runs on its own thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BleManager {

    private static final BleManager instance = new BleManager();

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ble-radio");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Wristband> inRange = new ConcurrentHashMap<>();
    private final Map<String, BleGattCallback> connections = new ConcurrentHashMap<>();
    private final Map<String, BleNotifyCallback> notifications = new ConcurrentHashMap<>();

    private Application context;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long operateTimeout;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private ScheduledFuture<?> scanning;
    private BleScanCallback scanCallback;
    private final Map<String, BleDevice> scanResults = new ConcurrentHashMap<>();

    public static BleManager getInstance() {
        return instance;
    }

    /**
     * Only keeps the Application here; FastBle's init also sets up the Bluetooth adapter.
     */
    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /**
     * Stored but never used: a failed connect here is reported at once, whereas FastBle retries
     * that many times at the given interval.
     */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    /**
     * Stored but never used, so no operation here times out, unlike FastBle.
     */
    public BleManager setOperateTimeout(long timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /** Puts a stand-in wristband in range of the radio. */
    public void putInRange(Wristband wristband) {
        inRange.put(wristband.getMac(), wristband);
    }

    public void clearRange() {
        inRange.clear();
    }

    /**
     * About once a second, onLeScan for each wristband in range that the scan rule passes. A scan
     * that is already running keeps its callback; the new one hears onScanStarted(false).
     */
    public synchronized void scan(BleScanCallback callback) {
        if (scanning != null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        scanCallback = callback;
        scanResults.clear();
        post(() -> callback.onScanStarted(true));
        // Repeats every second until cancelScan and ignores the rule's scan timeout, whereas
        // FastBle ends the scan itself; onScanning is never called here.
        scanning = radio.scheduleAtFixedRate(() -> {
            for (Wristband wristband : inRange.values()) {
                BleDevice device = wristband.broadcast();
                if (scanRule.accepts(device.getName())) {
                    scanResults.put(device.getMac(), device);
                    post(() -> callback.onLeScan(device));
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    public synchronized void cancelScan() {
        if (scanning == null) {
            return;
        }
        scanning.cancel(false);
        scanning = null;
        BleScanCallback callback = scanCallback;
        List<BleDevice> found = new ArrayList<>(scanResults.values());
        post(() -> callback.onScanFinished(found));
    }

    public void connect(String mac, BleGattCallback callback) {
        post(callback::onStartConnect);
        radio.execute(() -> {
            Wristband wristband = inRange.get(mac);
            if (wristband == null) {
                BleDevice device = new BleDevice(null, mac, 0, null);
                post(() -> callback.onConnectFail(device, new BleException("no device " + mac + " in range")));
                return;
            }
            BleDevice device = wristband.broadcast();
            connections.put(mac, callback);
            post(() -> callback.onConnectSuccess(device, null, 0));
        });
    }

    public void disconnect(BleDevice device) {
        notifications.remove(device.getMac());
        BleGattCallback callback = connections.remove(device.getMac());
        if (callback != null) {
            post(() -> callback.onDisConnected(true, device, null, 0));
        }
    }

    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        if (connections.containsKey(device.getMac())) {
            // Reports the requested MTU as if it were granted, without the negotiation that
            // FastBle goes through with the device.
            post(() -> callback.onMtuChanged(mtu));
        } else {
            post(() -> callback.onSetMTUFailure(notConnected(device)));
        }
    }

    public void notify(BleDevice device, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        if (connections.containsKey(device.getMac())) {
            notifications.put(device.getMac(), callback);
            post(callback::onNotifySuccess);
        } else {
            post(() -> callback.onNotifyFailure(notConnected(device)));
        }
    }

    /**
     * The wristband acts on the bytes before this returns; its answers follow as notifications,
     * one every 20 ms, while the connection lasts.
     */
    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        Wristband wristband = inRange.get(device.getMac());
        if (wristband == null || !connections.containsKey(device.getMac())) {
            post(() -> callback.onWriteFailure(notConnected(device)));
            return;
        }
        List<byte[]> answers = wristband.onWrite(data);
        post(() -> callback.onWriteSuccess(1, 1, data));
        for (int i = 0; i < answers.size(); i++) {
            byte[] answer = answers.get(i);
            radio.schedule(() -> {
                BleNotifyCallback notifyCallback = notifications.get(device.getMac());
                if (notifyCallback != null) {
                    post(() -> notifyCallback.onCharacteristicChanged(answer));
                }
            }, 20L * (i + 1), TimeUnit.MILLISECONDS);
        }
    }

    /** The wristbands have nothing to read. */
    public void read(BleDevice device, String serviceUuid, String readUuid, BleReadCallback callback) {
        // Always fails here, whereas FastBle reads the characteristic.
        post(() -> callback.onReadFailure(new BleException("read is not supported")));
    }

    private static BleException notConnected(BleDevice device) {
        return new BleException("device " + device.getMac() + " is not connected");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
