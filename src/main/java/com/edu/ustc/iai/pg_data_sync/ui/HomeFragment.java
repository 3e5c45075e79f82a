/*
 * Runs a screen that loads a teacher's classes and wristband devices over Retrofit, shows them in
 * a grid, and syncs stored records (heart rate, steps, sequence) from selected bands over BLE,
 * then publishes them over MQTT using the selected class's receiver box credentials. Manual sync
 * queues MACs for executorManualConnect, which connects up to five bands; each then runs setMtu,
 * enableNotifyManual and buildSyncDataManual. Auto sync scans broadcasts into
 * deviceDataBroadcastMap, ranks them every 120 s with getSyncPriority and tops connections up to
 * five every 5 s; each connected band then runs setMtuAutoSync, enableNotifyAutoSync and
 * buildSyncData. Gateway mode batches scanned bands and publishes them every second. Both sync
 * paths share sportDataMap, isUploadMap and the viewModel LiveData. startScan needs
 * bluetoothService, which is set only after onStart's bind completes.
 */
package com.edu.ustc.iai.pg_data_sync.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.edu.ustc.iai.pg_data_sync.MainActivity;
import com.edu.ustc.iai.pg_data_sync.R;
import com.edu.ustc.iai.pg_data_sync.adapter.StudentDeviceAdapter;
import com.edu.ustc.iai.pg_data_sync.databinding.FragmentHomeBinding;
import com.edu.ustc.iai.pg_data_sync.enums.DeviceStatusEnum;
import com.edu.ustc.iai.pg_data_sync.enums.UploadStatusEnum;
import com.edu.ustc.iai.pg_data_sync.gateway.FastBluetooth;
import com.edu.ustc.iai.pg_data_sync.gateway.JsonMethod;
import com.edu.ustc.iai.pg_data_sync.gateway.PahoMqttClient;
import com.edu.ustc.iai.pg_data_sync.network.HttpResponse;
import com.edu.ustc.iai.pg_data_sync.network.RetrofitNetwork;
import com.edu.ustc.iai.pg_data_sync.network.dto.Clazz;
import com.edu.ustc.iai.pg_data_sync.network.dto.Device;
import com.edu.ustc.iai.pg_data_sync.network.dto.DeviceDataBroadcast;
import com.edu.ustc.iai.pg_data_sync.network.dto.DeviceDataSync;
import com.edu.ustc.iai.pg_data_sync.network.dto.SportData;
import com.edu.ustc.iai.pg_data_sync.network.dto.SyncData;
import com.edu.ustc.iai.pg_data_sync.network.dto.Teacher;
import com.edu.ustc.iai.pg_data_sync.service.BluetoothService;
import com.edu.ustc.iai.pg_data_sync.util.ListUtils;
import com.edu.ustc.iai.pg_data_sync.util.MqttUtils;
import com.edu.ustc.iai.pg_data_sync.viewModel.HomeViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment owns all sync state itself; the ViewModel only carries device lists, checked MACs,
 * upload status and progress to the observers in onViewCreated.
 */
public class HomeFragment extends Fragment {
    private FragmentHomeBinding binding;

    private StudentDeviceAdapter adapter;
    private HomeViewModel viewModel;
    /**
     * Replaced as a whole by the class list from queryTeacherClazz. setClazzSpinner uses index 0
     * as the default class, and spinner positions index straight into this list.
     */
    private List<Clazz> clazzDataList = new ArrayList<>();
    /**
     * Devices of every class, merged per class response and kept free of MACs already present. Its
     * order sets the sync ids in syncIdMap, and the adapter is built over this same list.
     */
    private List<Device> deviceDataList = new ArrayList<>();
    /**
     * Devices of the class shown in the spinner; a manual sync connects only those of them whose
     * MAC is checked.
     */
    private List<Device> deviceCurrList = new ArrayList<>();

    /**
     * Null until setClazzSpinner runs. While it is null, no upload path publishes anything,
     * because the box credentials are looked up by this class's id.
     */
    private Clazz clazzCurr = null;
    /**
     * Class id to receiver box Device; the box's device name and secret are passed to MqttUtils
     * for every upload.
     */
    private Map<String, Device> classBoxMap = new HashMap<>();
    /**
     * Per-MAC upload state for manual sync. A new map replaces it on each manual click, and it is
     * posted to the viewModel so the observer can tell when every band is UPLOADED.
     */
    private Map<String, UploadStatusEnum> uploadStatus = new HashMap<>();
    /**
     * Per-MAC percentage, written by buildSportData and the manual completion step, and posted by
     * executorProgress every 3 s.
     */
    private Map<String, Integer> uploadProgress = new HashMap<>();
    /**
     * MAC to its position in deviceDataList, sent to the band as the sync id byte; a band with no
     * entry gets 1.
     */
    private Map<String, Integer> syncIdMap = new HashMap<>();
    /**
     * Records buffered per MAC across notification packets. compute makes
     * get-or-create-then-append a single step for a key, because parse tasks from executorParse
     * can run at the same time.
     */
    private Map<String, List<SportData>> sportDataMap = new ConcurrentHashMap<>();
    private ScheduledExecutorService executorManualConnect;

    /**
     * Matched against the first two bytes of a notification in enableNotify; it equals the FA 80
     * header that prepare_send_data writes.
     */
    private final int FRAME_HEAD = 0xFA80;
    /**
     * Commands go to m_uart_characteristic_write under this service; replies arrive on
     * m_uart_characteristic_notify.
     */
    private String m_uart_service = "86530006-43e6-47b7-9cb0-5fc21d4ae340";
    private String m_uart_characteristic_write = "86530006-43e6-47b7-9cb0-5fc21d4ae340";
    private String m_uart_characteristic_notify = "86530007-43e6-47b7-9cb0-5fc21d4ae340";
    /**
     * Requested right after each connection. With an MTU of 247 a notification can carry up to 244
     * bytes (MTU minus the 3-byte ATT header), which is ten whole 23-byte records.
     */
    private final int mtu = 247;

    /**
     * Record size for 0xFA81 frames in buildSportData; SYNC_DATA_LEN_NEW is the size used for
     * 0xFFBB frames.
     */
    private final int SYNC_DATA_LEN = 34;

    /**
     * Every notification is parsed on this 8-thread pool instead of the BLE callback thread, so
     * two packets from one band can be parsed at the same time; sportDataMap and isUploadMap are
     * written with that in mind.
     */
    private ExecutorService executorParse = Executors.newFixedThreadPool(8);
    private ScheduledExecutorService executorProgress;
    private ExecutorService executorUpload;

    /**
     * MACs waiting for a manual connection. The manual loop polls one MAC per 3-s tick, and failed
     * or dropped connections are offered back at the tail.
     */
    private ConcurrentLinkedQueue<String> deviceConnectQueue = new ConcurrentLinkedQueue<>();
    /**
     * Manual connection state per MAC. A missing entry means the MAC was never tried, which is the
     * only case in which connect() queues it; a new map is assigned on each manual click.
     */
    private ConcurrentMap<String, DeviceStatusEnum> deviceStatus = new ConcurrentHashMap<>();
    /**
     * Bands connected by the manual loop, kept only so onDestroyView can disconnect them.
     */
    private List<BleDevice> deviceList = new ArrayList<>();
    /**
     * Recreated each time auto sync starts, because the stop branch shuts it down and a shut-down
     * executor cannot take new tasks.
     */
    private ScheduledExecutorService executorSyncAuto = Executors.newSingleThreadScheduledExecutor();

    /**
     * Latest broadcast per checked MAC, written by startScan during auto sync and read by
     * getSyncPriority every 120 s.
     */
    private Map<String, DeviceDataBroadcast> deviceDataBroadcastMap = new ConcurrentHashMap<>();
    /**
     * Ranked auto-sync targets, replaced every 120 s. enableNotifyAutoSync and buildSyncData look
     * up a band's requested record count here, so a band not in this list is never asked for data.
     */
    private List<DeviceDataSync> syncPriority = new CopyOnWriteArrayList<>();
    /**
     * Size of one record in a 0xFFBB packet.
     */
    private final int SYNC_DATA_LEN_NEW = 23;

    /**
     * Bands connected during auto sync; all are disconnected at the start of each 120-s round and
     * when auto sync stops.
     */
    private Set<BleDevice> autoSyncDeviceList = ConcurrentHashMap.newKeySet();
    private boolean isAutoSync = false;
    private BluetoothService bluetoothService;
    /**
     * Running total of records uploaded per MAC in auto sync. Neither the start nor the stop
     * branch clears it, so the total carries across auto-sync sessions.
     */
    private Map<String, Integer> syncedCntMap = new ConcurrentHashMap<>();

    /**
     * True while a MAC's buffered records are being uploaded; checked and set in one put so a
     * second packet cannot start another upload.
     */
    private Map<String, Boolean> isUploadMap = new ConcurrentHashMap<>();
    private ScheduledExecutorService executorAutoConnect = Executors.newSingleThreadScheduledExecutor();

    /**
     * Auto-connect candidates, rebuilt from syncPriority every 120 s; each entry tracks whether
     * and when its band was connected.
     */
    private List<DeviceStatus> deviceAutoConnectList = new CopyOnWriteArrayList<>();
    /**
     * Passed to PahoMqttClient each time the gateway switch is turned on.
     */
    private final String PRODUCTKEY="YOUR_PRODUCT_KEY";
    private final String DEVICENAME="DTU01";
    private final String DEVICESECRET="YOUR_DEVICE_SECRET";
    /**
     * Used as the scan name filter in initBleScanConfig and checked again before a band enters the
     * gateway queues.
     */
    private final String WATCH_NAME="HEART_BELT";
    /**
     * Gateway buffer. bleDeviceMacQueue is used only to skip MACs already buffered, and the
     * gateway task clears both queues after each publish.
     */
    public ConcurrentLinkedQueue<BleDevice> bleDeviceQueue = new ConcurrentLinkedQueue<>();
    public ConcurrentLinkedQueue<String> bleDeviceMacQueue = new ConcurrentLinkedQueue<>();
    ScheduledExecutorService executorGateway = Executors.newSingleThreadScheduledExecutor();
    private boolean isGatewayOn = false;

    /**
     * A new client is created every time the gateway switch is turned on.
     */
    PahoMqttClient pahoMqttClient;
    FastBluetooth fastBluetooth;
    /**
     * Stores the service handed back by the binding from onStart. startScan calls bluetoothService
     * directly, so scanning has to wait until onServiceConnected has run.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bluetoothService = ((BluetoothService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // The binding stays set until onDestroyView; callbacks that arrive later use binding and
        // adapter fields.
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        // Scoped to this fragment, so the LiveData it holds lasts as long as the fragment
        // instance.
        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made here, not with the fields: onDestroyView shuts these down, and a shut-down executor
        // cannot be reused, so each view gets new ones.
        executorManualConnect = Executors.newSingleThreadScheduledExecutor();
        executorProgress = Executors.newSingleThreadScheduledExecutor();
        executorUpload = Executors.newFixedThreadPool(8);
        // The toolbar setup and both network loads run only when the host is MainActivity and
        // still attached.
        MainActivity activity=(MainActivity)getActivity();
        if(activity!=null){
            Toolbar toolbar=binding.toolbar;
            activity.setSupportActionBar(binding.toolbar);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            TextView textView=toolbar.findViewById(R.id.toolbar_text);
            textView.setText("手环数据同步");
            // Both loads are keyed by the stored user id.
            SharedPreferences sp=activity.getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
            String userId=sp.getString("userId","");
            getTeacherInfoFromNet(userId);
            // Besides loading classes, getDevicesFromNet schedules the manual-connect and progress
            // tasks. It must run after the executors above are created, and if the activity is
            // null those loops never start.
            getDevicesFromNet(userId);

        }

        RecyclerView recyclerView = getView().findViewById(R.id.student_device_recycler);
        Configuration newConfig = this.getResources().getConfiguration();
        // Two columns in portrait and four in any other orientation.
        int spanCount = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        // The adapter writes checks into the viewModel's checked-MAC LiveData, which both sync
        // buttons and startScan read.
        adapter = new StudentDeviceAdapter(deviceDataList,viewModel.getCheckedDeviceMacs());
        recyclerView.setAdapter(adapter);

        viewModel.getDevices().observe(getViewLifecycleOwner(), new Observer<List<Device>>() {
            @Override
            public void onChanged(List<Device> devices) {
                // Incoming lists replace what the grid shows; deviceDataList itself is not changed
                // here.
                adapter.setDevices(devices);
            }
        });
        viewModel.getUploadStatus().observe(getViewLifecycleOwner(), new Observer<Map<String, UploadStatusEnum>>() {
            @Override
            public void onChanged(Map<String, UploadStatusEnum> statusEnumMap) {
                // Resets the buttons only when the map is non-empty and no value differs from
                // UPLOADED. For example, {A: UPLOADED, B: UPLOADING} changes nothing; once B
                // becomes UPLOADED, both buttons are enabled again.
                if (statusEnumMap != null && statusEnumMap.size() > 0 && !statusEnumMap.values().stream().filter(
                        o -> o != UploadStatusEnum.UPLOADED).findFirst().isPresent()) {
                    adapter.setWholeSyncStatus(UploadStatusEnum.UPLOADED);
                    binding.buttonUpload.setEnabled(true);
                    binding.buttonSyncAuto.setEnabled(true);
                    binding.buttonUpload.setText("手动同步");
                }
            }
        });
        viewModel.getUploadProgress().observe(getViewLifecycleOwner(), new Observer<Map<String, Integer>>() {
            @Override
            public void onChanged(Map<String, Integer> progress) {
                // An empty map is ignored, so the grid keeps its last progress values.
                if (progress != null && progress.size() > 0) {
                    adapter.setUploadProgress(progress);
                }
            }
        });
        //启动网关监听
        binding.gatewayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch on creates the MQTT client, applies the scan rule and starts
                // scanning. After 3 s the gateway task publishes the buffered bands every second.
                if(isChecked){
                    isGatewayOn=true;
                    pahoMqttClient=new PahoMqttClient(getContext(),PRODUCTKEY,DEVICENAME,DEVICESECRET);
                    initBleScanConfig();
                    startScan();
                    executorGateway=Executors.newSingleThreadScheduledExecutor();
                    executorGateway.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // The queues are cleared only after a publish returns. If
                                // publishMessage throws, the buffered bands stay queued and go out
                                // on the next tick together with any new ones.
                                pahoMqttClient.publishMessage(JsonMethod.packJson(bleDeviceQueue,bleDeviceMacQueue));
                                bleDeviceQueue.clear();
                                bleDeviceMacQueue.clear();
                            }catch(Exception e){
                                Log.e("PG_DATA_SYNC","gateway push msg error: "+e);
                            }

                        }
                    }, 3, 1, TimeUnit.SECONDS);
                }else{
                    isGatewayOn=false;
                    bleDeviceQueue.clear();
                    bleDeviceMacQueue.clear();
                    // Gateway mode and auto sync share one scan, so the scan is cancelled only
                    // when auto sync is not running.
                    if(!isAutoSync){
                        BleManager.getInstance().cancelScan();
                    }
                    // The executor is recreated on every switch-on, so shutting it down here does
                    // not stop a later gateway session.
                    if(executorGateway!=null&&!executorGateway.isShutdown()){
                        executorGateway.shutdown();
                    }

                }
            }
        });
        //手动同步
        binding.buttonUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection comes from the viewModel, which the adapter keeps in step with the
                // check boxes.
                List<String> deviceSelectedList = viewModel.getCheckedDeviceMacs().getValue();
                if (null != deviceSelectedList && !deviceSelectedList.isEmpty()) {
                    System.out.println("re sync, device:" + JSON.toJSONString(deviceSelectedList));
                    adapter.setWholeSyncStatus(UploadStatusEnum.UPLOADING);
                    deviceSelectedList.forEach(d -> {
                        adapter.setDeviceConnectStatus(d, DeviceStatusEnum.CONNECTING);
                    });
                    binding.buttonUpload.setText("同步中...");
                    binding.buttonUpload.setEnabled(false);
                    binding.buttonSyncAuto.setEnabled(false);
                    // Clears per-run state before queuing. Because deviceStatus is a new empty
                    // map, connect() queues every selected MAC again, even ones synced in an
                    // earlier run.
                    deviceConnectQueue.clear();
                    deviceStatus = new ConcurrentHashMap<>();
                    uploadProgress = new HashMap<>();
                    uploadStatus = new HashMap<>();
                    // Only checked devices of the class shown in the spinner are queued; a checked
                    // MAC from another class is ignored.
                    deviceCurrList.stream().filter(device -> deviceSelectedList.contains(device.getDeviceMac())).forEach(p -> {
                        connect(p.getDeviceMac());
                    });
                }else {
                    // No device is checked, so a dialog asks the user to select devices first.
                    tipClick();
                }
            }
        });
        //自动同步
        binding.buttonSyncAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping cancels the scan unless the gateway still needs it, stops both
                // auto-sync executors, disconnects every auto-synced band and clears all auto-sync
                // buffers.
                if (isAutoSync) {
                    isAutoSync = false;
                    binding.buttonSyncAuto.setText("自动同步");
                    binding.buttonSyncAuto.setBackground(getResources().getDrawable(R.drawable.shape_button_2));
                    binding.buttonUpload.setEnabled(true);
                    adapter.setWholeSyncStatus(UploadStatusEnum.UPLOADED);
                    if(!isGatewayOn){
                        BleManager.getInstance().cancelScan();
                    }
                    executorSyncAuto.shutdown();
                    executorAutoConnect.shutdown();
                    autoSyncDeviceList.forEach(bleDevice -> {
                        BleManager.getInstance().disconnect(bleDevice);
                    });
                    deviceDataBroadcastMap.clear();
                    deviceAutoConnectList.clear();
                    syncPriority.clear();
                    autoSyncDeviceList.clear();
                    isUploadMap.clear();
                    sportDataMap.clear();
                } else {
                    // Auto sync starts only with at least one checked MAC. startScan copies this
                    // selection once, so later check changes are not seen until the scan restarts.
                    List<String> listChecked = viewModel.getCheckedDeviceMacs().getValue();
                    if (listChecked != null && listChecked.size() != 0) {
                        isAutoSync = true;
                        binding.buttonSyncAuto.setText("停止同步");
                        binding.buttonSyncAuto.setBackground(getResources().getDrawable(R.drawable.shape_button_3));
                        binding.buttonUpload.setEnabled(false);
                        adapter.setWholeSyncStatus(UploadStatusEnum.UPLOADING);
                        deviceDataBroadcastMap.clear();
                        deviceAutoConnectList.clear();
                        syncPriority.clear();
                        autoSyncDeviceList.clear();
                        isUploadMap.clear();
                        sportDataMap.clear();

                        // From here on, onLeScan fills deviceDataBroadcastMap with each checked
                        // band's record count and RSSI.
                        initBleScanConfig();
                        startScan();
                        executorSyncAuto = Executors.newSingleThreadScheduledExecutor();
                        // Every 120 s, with the first round also after 120 s, all auto-sync bands
                        // are dropped and the candidate list is rebuilt from fresh broadcasts.
                        // Until that first round the candidate list is empty, so nothing connects.
                        executorSyncAuto.scheduleWithFixedDelay(new Runnable() {
                            @Override
                            public void run() {
                                deviceAutoConnectList.clear();
                                autoSyncDeviceList.forEach(bleDevice -> {
                                    BleManager.getInstance().disconnect(bleDevice);
                                });
                                if (deviceDataBroadcastMap != null && deviceDataBroadcastMap.size() > 0) {
                                    syncPriority = getSyncPriority(deviceDataBroadcastMap);
                                    // Ascending order puts priority 0, the bands with the largest
                                    // backlog, first.
                                    syncPriority.sort(Comparator.comparingInt(DeviceDataSync::getPriority));
                                    Log.i("PG_DATA_SYNC", "sync count: " + syncPriority.size());
                                    // Each candidate starts UNCONNECTED. Only a successful
                                    // connection changes its status, so a band that connected once
                                    // is not picked again until the next 120-s rebuild.
                                    deviceAutoConnectList.addAll(syncPriority.stream().map(o -> {
                                        DeviceStatus deviceStatus = new DeviceStatus();
                                        deviceStatus.setMac(o.getMac());
                                        deviceStatus.setStatus(DeviceStatusEnum.UNCONNECTED);
                                        return deviceStatus;
                                    }).collect(Collectors.toList()));
                                }

                            }
                        }, 120, 120, TimeUnit.SECONDS);
                        executorAutoConnect = Executors.newSingleThreadScheduledExecutor();
                        // Starts immediately and runs every 5 s, keeping up to five bands
                        // connected. The lock on the list is also held by nothing else shown, so
                        // it only serializes this task with itself.
                        executorAutoConnect.scheduleWithFixedDelay(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (deviceAutoConnectList){
                                    if (deviceAutoConnectList != null && deviceAutoConnectList.size() > 0) {
                                        // Only bands connected within the last 20 s count toward
                                        // the limit. A band connected 25 s ago frees its slot even
                                        // if it is still linked.
                                        long connectCnt = deviceAutoConnectList.stream().filter(o -> o.getStatus() == DeviceStatusEnum.CONNECTED
                                                && ((System.currentTimeMillis() - o.getConnectTime()) < 20000)).count();
                                        Log.i("PG_DATA_SYNC", "connected count: " + connectCnt);
                                        if (connectCnt < 5) {
                                            // For example, with 3 recent connections, 2 more
                                            // UNCONNECTED candidates are picked.
                                            long needConnectCnt = 5 - connectCnt;
                                            List<String> macList = deviceAutoConnectList.stream().filter(o -> o.getStatus() == DeviceStatusEnum.UNCONNECTED)
                                                    .map(DeviceStatus::getMac).collect(Collectors.toList());
                                            if (macList != null && macList.size() > 0) {
                                                // Shuffling spreads connections across candidates
                                                // instead of always taking the first entries of the
                                                // priority order.
                                                Collections.shuffle(macList);//随机取5个连接
                                                macList.subList(0, Math.min(macList.size(), (int) needConnectCnt)).forEach(m -> {
                                                    // A MAC whose records are being uploaded is skipped,
                                                    // but it still uses one of the picked places for
                                                    // this tick.
                                                    if (isUploadMap.getOrDefault(m, false)) return;
                                                    BleManager.getInstance().connect(m, new BleGattCallback() {
                                                        @Override
                                                        public void onStartConnect() {

                                                        }

                                                        @Override
                                                        public void onConnectFail(BleDevice bleDevice, BleException exception) {

                                                        }

                                                        @Override
                                                        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {

                                                            try {
                                                                System.out.println("auto sync-> device connect:" + bleDevice.getMac());
                                                                // Status and time are set together, so the 20-s
                                                                // check above never reads a null connectTime for a
                                                                // CONNECTED entry.
                                                                deviceAutoConnectList.stream().filter(o -> o.getMac().equals(m)).findFirst()
                                                                        .ifPresent(o -> {
                                                                            o.setStatus(DeviceStatusEnum.CONNECTED);
                                                                            o.setConnectTime(System.currentTimeMillis());
                                                                        });
                                                                autoSyncDeviceList.add(bleDevice);
                                                                // The notification and the sync request follow only
                                                                // once the MTU change succeeds.
                                                                setMtuAutoSync(bleDevice, mtu);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {

                                                        }
                                                    });
                                                    try {
                                                        // Spaces connect calls 200 ms apart inside the same
                                                        // tick; five picks add about one second to the tick.
                                                        Thread.sleep(200);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }

                            }
                        }, 0, 5, TimeUnit.SECONDS);
                    } else {
                        tipClick();
                    }
                }

            }
        });
        //全选
        binding.allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The adapter updates its own checks and the viewModel's checked-MAC list.
                adapter.setAllChecked(isChecked);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds and starts the service in the foreground; bluetoothService is filled in
        // asynchronously by mServiceConnection.
        Intent intent = new Intent(getContext(), BluetoothService.class);
        getContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        getContext().startForegroundService(intent);
    }

    /**
     * Both scan starts call this first; it initializes BleManager and limits the scan to bands
     * named WATCH_NAME.
     */
    private void initBleScanConfig() {
        BleManager.getInstance().init(getActivity().getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(5, 1000)
                .setOperateTimeout(5000);

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, WATCH_NAME)
                .setAutoConnect(false)
                .setScanTimeOut(-1)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Turns fresh broadcasts into sync targets. Entries older than 30 s are treated as offline; a
     * band is a target only with RSSI above -80 and more than 150 stored records; and the count
     * picks both priority and how many records to request.
     */
    private List<DeviceDataSync> getSyncPriority(Map<String, DeviceDataBroadcast> map) {

        List<DeviceDataSync> result = new ArrayList<>();
        boolean isRestartScan = false;
        for (Map.Entry<String, DeviceDataBroadcast> entry : map.entrySet()) {
            String mac = entry.getKey();
            DeviceDataBroadcast val = entry.getValue();
            // A stale entry is not removed from the map, so each later round finds it stale again
            // until a new broadcast refreshes its timestamp.
            if ((System.currentTimeMillis() - val.getTimestamp()) > 30 * 1000) {
                //超过30s未收到广播，认为离线
                autoSyncDeviceList.stream().filter(d -> d.getMac().equals(mac)).findFirst().
                        ifPresent(o -> {
                            BleManager.getInstance().disconnect(o);
                        });
                deviceAutoConnectList.removeIf(o -> o.getMac().equals(mac));
                // The scan is restarted at most once per call, however many bands are stale.
                if (!isRestartScan) {
                    System.out.println("scan stop,restart!");
                    BleManager.getInstance().cancelScan();
                    startScan();
                    isRestartScan = true;
                }
                continue;
            }

            // A count of exactly 150, or an RSSI of -80, leaves the band out this round.
            if (val.getmRssi() > -80 && val.getCnt() > 150) {
                int priority;
                int syncCount;
                // Worked cases: a count of 2500 gives priority 0 and asks for 1000 records; 1200
                // gives 1 and 500; 301 gives 3 and 200; 151 gives 4 and 100.
                if (val.getCnt() > 2000) {
                    priority = 0;
                    syncCount = 1000;
                } else if (val.getCnt() > 1000) {
                    priority = 1;
                    syncCount = 500;
                } else if (val.getCnt() > 500) {
                    priority = 2;
                    syncCount = 300;
                } else if (val.getCnt() > 300) {
                    priority = 3;
                    syncCount = 200;
                } else {
                    priority = 4;
                    syncCount = 100;
                }
                DeviceDataSync deviceSyncData = new DeviceDataSync();
                deviceSyncData.setMac(mac);
                deviceSyncData.setPriority(priority);
                deviceSyncData.setCnt(syncCount);
                result.add(deviceSyncData);

            }
        }

        // Entries are in map order; the caller sorts them by priority.
        return result;
    }

    /**
     * Needs a non-empty clazzDataList and an attached view. It is called from each class's device
     * response, so every response resets the selection to the first class and rebuilds the spinner
     * adapter.
     */
    private void setClazzSpinner() {
        Clazz preClazz = clazzDataList.get(0);
        List<Device> d = deviceDataList.stream().filter(o -> preClazz.getId().equals(o.getClazzId()))
                .collect(Collectors.toList());
        // Shows the first class's devices; an empty list is not posted, so the grid keeps whatever
        // it showed.
        deviceCurrList = d;
        clazzCurr = preClazz;
        if (!d.isEmpty()) {
            viewModel.getDevices().postValue(d);
        }
        List<String> data_list = clazzDataList.stream()
                .map(o -> o.getClassName()).collect(Collectors.toList());
        ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_spinner, data_list);
        Spinner spinner = getView().findViewById(R.id.spinner);
        spinner.setAdapter(arr_adapter);
        //下拉框选择
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Clazz currentClazz = clazzDataList.get(position);
                clazzCurr = currentClazz;
                binding.buttonUpload.setText("手动同步");
                binding.buttonUpload.setEnabled(true);
                binding.buttonSyncAuto.setEnabled(true);
                //update device recycle view
                List<Device> d = deviceDataList.stream().filter(o -> currentClazz.getId().equals(o.getClazzId()))
                        .collect(Collectors.toList());
                if (d.size() == 0) {//缓存没有读取到，重新查询
                    RetrofitNetwork.getDataService().queryWatchDevice(currentClazz.getId()).enqueue(new Callback<HttpResponse<List<Device>>>() {
                        @Override
                        public void onResponse(Call<HttpResponse<List<Device>>> call, Response<HttpResponse<List<Device>>> response) {
                            if (response.body() != null && response.body().getData() != null) {
                                List<Device> devices = response.body().getData();
                                if (devices != null && !devices.isEmpty()) {
                                    List<Device> clazzDevices = new ArrayList<>();
                                    for (Device device : devices) {
                                        System.out.println("re get device:" + JSON.toJSONString(device));
                                        Device target = new Device();
                                        // The MAC is the third '_'-separated part of the device
                                        // name. A name with fewer than three parts throws
                                        // ArrayIndexOutOfBoundsException inside this callback, and
                                        // the whole response is dropped.
                                        String[] nameParts = device.getDeviceName().split("_");
                                        target.setDeviceMac(nameParts[2]);
                                        target.setDeviceId(device.getDeviceId());
                                        target.setDeviceName(device.getDeviceName());
                                        target.setId(device.getId());
                                        target.setDeviceType(device.getDeviceType());
                                        target.setDeviceStatus(device.getDeviceStatus());
                                        target.setClazzId(currentClazz.getId());
                                        target.setClazzName(currentClazz.getClassName());
                                        clazzDevices.add(target);
                                    }
                                    // Snapshot of MACs known before this response; devices already
                                    // present are not added a second time.
                                    List<String> knownMacs = new ArrayList<>(deviceDataList).stream()
                                            .map(o -> o.getDeviceMac()).collect(Collectors.toList());
                                    clazzDevices.forEach(o -> {
                                        //防止重复
                                        if (knownMacs.contains(o.getDeviceMac())) {
                                            return;
                                        }
                                        deviceDataList.add(o);
                                    });

                                    // Sync ids are list positions, so the third device gets 2.
                                    // They are sent as one byte, so position 300 goes out as 44.
                                    int index = 0;
                                    for (Device o : deviceDataList) {
                                        String mac = o.getDeviceMac();
                                        syncIdMap.put(mac, index);
                                        index++;
                                    }
                                    // Shows the freshly fetched list, including devices that were
                                    // already in deviceDataList.
                                    deviceCurrList = clazzDevices;
                                    viewModel.getDevices().postValue(clazzDevices);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<HttpResponse<List<Device>>> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
                } else {
                    deviceCurrList = d;
                    viewModel.getDevices().postValue(d);
                }
                //update current class box mac
                Device box = classBoxMap.get(currentClazz.getId());
                if (null == box) {
                    RetrofitNetwork.getDataService().queryBoxByClass(currentClazz.getId()).enqueue(new Callback<HttpResponse<Device>>() {
                        @Override
                        public void onResponse(Call<HttpResponse<Device>> call, Response<HttpResponse<Device>> response) {
                            if (response.body() != null && response.body().getData() != null) {
                                Device boxData = response.body().getData();
                                if (boxData != null) {
                                    classBoxMap.put(currentClazz.getId(), boxData);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<HttpResponse<Device>> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {


            }
        });
    }

    /**
     * The thread only enqueues the class request; Retrofit's enqueue runs it asynchronously and
     * delivers the result through the callback. For each class, two further requests fetch the box
     * and the devices. The method then schedules the manual-connect loop and the progress poster.
     */
    private void getDevicesFromNet(String td) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RetrofitNetwork.getDataService().queryTeacherClazz(td).enqueue(new Callback<HttpResponse<List<Clazz>>>() {
                    @Override
                    public void onResponse(Call<HttpResponse<List<Clazz>>> call, Response<HttpResponse<List<Clazz>>> response) {
                        if (response.body() != null && response.body().getData() != null) {
                            List<Clazz> clazzData = response.body().getData();
                            if (clazzData != null && !clazzData.isEmpty()) {
                                clazzDataList = clazzData;
                                for (Clazz preClazz : clazzData) {
                                    //获取班级接收机MAC
                                    RetrofitNetwork.getDataService().queryBoxByClass(preClazz.getId()).enqueue(new Callback<HttpResponse<Device>>() {
                                        @Override
                                        public void onResponse(Call<HttpResponse<Device>> call, Response<HttpResponse<Device>> response) {
                                            if (response.body() != null && response.body().getData() != null) {
                                                Device boxData = response.body().getData();
                                                if (boxData != null) {
                                                    // Boxes arrive independently of the device lists, so
                                                    // a class can be shown before its box is known.
                                                    classBoxMap.put(preClazz.getId(), boxData);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<HttpResponse<Device>> call, Throwable t) {
                                            t.printStackTrace();
                                        }
                                    });
                                    RetrofitNetwork.getDataService().queryWatchDevice(preClazz.getId()).enqueue(new Callback<HttpResponse<List<Device>>>() {
                                        @Override
                                        public void onResponse(Call<HttpResponse<List<Device>>> call, Response<HttpResponse<List<Device>>> response) {
                                            if (response.body() != null && response.body().getData() != null) {
                                                List<Device> devices = response.body().getData();
                                                if (devices != null && !devices.isEmpty()) {
                                                    List<Device> clazzDevices = new ArrayList<>();
                                                    for (Device device : devices) {
                                                        System.out.println("get device:" + JSON.toJSONString(device));
                                                        Device target = new Device();
                                                        String[] nameParts = device.getDeviceName().split("_");
                                                        target.setDeviceMac(nameParts[2]);
                                                        target.setDeviceId(device.getDeviceId());
                                                        target.setDeviceName(device.getDeviceName());
                                                        target.setId(device.getId());
                                                        target.setDeviceType(device.getDeviceType());
                                                        target.setDeviceStatus(device.getDeviceStatus());
                                                        target.setClazzId(preClazz.getId());
                                                        target.setClazzName(preClazz.getClassName());
                                                        clazzDevices.add(target);
                                                    }
                                                    List<String> knownMacs = new ArrayList<>(deviceDataList).stream()
                                                            .map(o -> o.getDeviceMac()).collect(Collectors.toList());
                                                    clazzDevices.forEach(o -> {
                                                        //防止重复
                                                       if (knownMacs.contains(o.getDeviceMac())) {
                                                            return;
                                                       }
                                                        deviceDataList.add(o);
                                                    });
                                                    // Rebuilt from scratch after each class's devices
                                                    // merge, so ids follow the current list order.
                                                    int index = 0;
                                                    for (Device o : deviceDataList) {
                                                        String mac = o.getDeviceMac();
                                                        syncIdMap.put(mac, index);
                                                        index++;
                                                    }

                                                    // Runs once per class whose device list is
                                                    // non-empty.
                                                    setClazzSpinner();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<HttpResponse<List<Device>>> call, Throwable t) {
                                            t.printStackTrace();
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<HttpResponse<List<Clazz>>> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        }).start();
        // Manual-connect loop, every 3 s from the start. It takes one MAC per tick, so at most one
        // new connection attempt begins every 3 s.
        executorManualConnect.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                String mac = deviceConnectQueue.poll();
                // A MAC already CONNECTED is dropped from the queue here; it is queued again only
                // by a failure or a disconnect.
                if (mac != null && (deviceStatus.get(mac) == null || deviceStatus.get(mac) == DeviceStatusEnum.UNCONNECTED)) {
                    // This is how a finished band leaves the loop: buildSyncDataManual disconnects
                    // it, onDisConnected requeues it, and this check discards it once its status
                    // is UPLOADED.
                    if (uploadStatus.get(mac) != null && UploadStatusEnum.UPLOADED == uploadStatus.get(mac)) {
                        return;
                    }
                    long connectedCnt = deviceStatus.values().stream().filter(o -> o == DeviceStatusEnum.CONNECTED).count();
                    // With five bands connected the MAC goes back to the tail, so it waits for a
                    // later tick.
                    if (connectedCnt >= 5) {//最多同时连接5个手环连接上传
                        deviceConnectQueue.offer(mac);
                        return;
                    }
                    System.out.println("connect:" + mac);
                    try {
                        // BleManager is initialized and configured again before each attempt.
                        BleManager.getInstance().init(getActivity().getApplication());
                        BleManager.getInstance()
                                .enableLog(true)
                                .setReConnectCount(5, 1000)
                                .setOperateTimeout(5000);

                        BleManager.getInstance().connect(mac, new BleGattCallback() {
                            @Override
                            public void onStartConnect() {

                            }

                            @Override
                            public void onConnectFail(BleDevice bleDevice, BleException exception) {

                                try {
                                    // A failed MAC is marked UNCONNECTED and requeued, so it is
                                    // retried on later ticks without limit.
                                    deviceStatus.put(bleDevice.getMac(), DeviceStatusEnum.UNCONNECTED);
                                    adapter.setDeviceConnectStatus(bleDevice.getMac(), DeviceStatusEnum.UNCONNECTED);
                                    deviceConnectQueue.offer(bleDevice.getMac());
                                } catch (Exception exception1) {
                                    exception1.printStackTrace();
                                }
                            }

                            @Override
                            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                                try {
                                    deviceStatus.put(bleDevice.getMac(), DeviceStatusEnum.CONNECTED);
                                    adapter.setDeviceConnectStatus(bleDevice.getMac(), DeviceStatusEnum.CONNECTED);
                                    deviceList.add(bleDevice);
                                    // Registers the band for onDestroyView and starts the MTU,
                                    // notify and sync-request chain.
                                    setMtu(bleDevice, mtu);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {

                                try {
                                    // Any disconnect requeues the band, including the one that
                                    // buildSyncDataManual triggers after an upload.
                                    deviceStatus.put(bleDevice.getMac(), DeviceStatusEnum.UNCONNECTED);
                                    adapter.setDeviceConnectStatus(bleDevice.getMac(), DeviceStatusEnum.UNCONNECTED);
                                    deviceConnectQueue.offer(bleDevice.getMac());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, 0, 3000, TimeUnit.MILLISECONDS);
        // Posts the same map object every 3 s while it holds entries.
        executorProgress.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (uploadProgress != null && uploadProgress.size() > 0) {

                    viewModel.getUploadProgress().postValue(uploadProgress);
                }

            }
        }, 0, 3000, TimeUnit.MILLISECONDS);
    }

    /**
     * Notifications are enabled only after the MTU change succeeds. If the MTU request fails, the
     * device is disconnected, which puts it back in the connect queue.
     */
    private void setMtu(BleDevice bleDevice, int mtu) {
        BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                Log.d("setMtu", "onsetMTUFailure" + exception.toString());
                BleManager.getInstance().disconnect(bleDevice);
            }

            @Override
            public void onMtuChanged(int mtu) {
                Log.d("setMtu", "onMtuChanged: " + mtu);
                enableNotifyManual(bleDevice, m_uart_service, m_uart_characteristic_notify);
            }
        });
    }

    /**
     * Unlike setMtu, a failure here only logs. The band stays connected without notifications
     * until the next 120-s round disconnects it.
     */
    private void setMtuAutoSync(BleDevice bleDevice, int mtu) {
        BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                Log.d("setMtu", "onsetMTUFailure" + exception.toString());
            }

            @Override
            public void onMtuChanged(int mtu) {
                Log.d("setMtu", "onMtuChanged: " + mtu);
                enableNotifyAutoSync(bleDevice, m_uart_service, m_uart_characteristic_notify);
            }
        });
    }


    /**
     * The lock makes check-and-offer one step against other connect calls. Only a MAC with no
     * deviceStatus entry is queued, so a band that has already been tried is queued again only by
     * the connection callbacks.
     */
    private void connect(String mac) {
        synchronized (deviceConnectQueue){
            if(deviceConnectQueue.contains(mac)){
                return ;
            }
            if (deviceStatus.get(mac) == null) {
                deviceConnectQueue.offer(mac);
            }
        }

    }

    /**
     * Handles FA 80 / FA 81 frames. Once notifications are on, it sends a start command; each
     * 0xFA81 packet is buffered by buildSportData; and an FA 80 frame whose fifth byte is 4
     * triggers the upload, a stop command and the disconnect.
     */
    private void enableNotify(BleDevice bleDevice, String service, String characteristic) {
        BleManager.getInstance().notify(bleDevice, service, characteristic, new BleNotifyCallback() {

            @Override
            public void onNotifySuccess() {

                adapter.setDeviceSyncStatus(bleDevice.getMac(), UploadStatusEnum.UPLOADING);
                uploadStatus.put(bleDevice.getMac(), UploadStatusEnum.UPLOADING);
                viewModel.getUploadStatus().postValue(uploadStatus);
                // Falls back to id 1 when the MAC has no syncIdMap entry.
                int syncId = 1;
                if (syncIdMap.get(bleDevice.getMac()) != null) {
                    syncId = syncIdMap.get(bleDevice.getMac());
                }

                // With sync id 5 this sends FA 80 03 04 01 05 00 00.
                m_write(bleDevice, prepare_send_data((byte)0x03,new byte[]{1, (byte) syncId},(byte)2));
            }

            @Override
            public void onNotifyFailure(final BleException exception) {

            }


            @Override
            public void onCharacteristicChanged(byte[] data) {
                executorParse.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The first two bytes, read high byte first, select the frame type;
                            // 0xFA 0x81 gives 0xFA81.
                            int frameHead = (byteToUnsignedInt(data[0]) << 8) | (byteToUnsignedInt(data[1]));
                            if (frameHead == 0xFA81) {
                                buildSportData(bleDevice.getMac(), data);
                            } else if (frameHead == FRAME_HEAD && byteToUnsignedInt(data[4]) == 4) {
                                // The status is checked again inside the lock, so a band already
                                // marked UPLOADED is not uploaded a second time by this path.
                                if (uploadStatus.get(bleDevice.getMac()) != null && UploadStatusEnum.UPLOADED != uploadStatus.get(bleDevice.getMac())) {
                                    synchronized (this){
                                        if (uploadStatus.get(bleDevice.getMac()) != null && UploadStatusEnum.UPLOADED != uploadStatus.get(bleDevice.getMac())){
                                            List<SportData> syncData = sportDataMap.get(bleDevice.getMac());
                                            if (syncData != null && syncData.size() > 0) {

                                                // Sorts by sequence and stamps the records one
                                                // second apart, ending at the current time.
                                                dealSportData(syncData);//reorder
                                                System.out.println("sync mac:" + bleDevice.getMac() + " size:" + syncData.size());
                                                // Uploads go out in groups of at most 500 records,
                                                // so 1200 records become messages of 500, 500 and
                                                // 200.
                                                List<List<SportData>> list = ListUtils.splitListByGroupSize(syncData, 500);
                                                for (List<SportData> d : list) {
                                                    SyncData syncMessage = new SyncData();
                                                    syncMessage.setMac(bleDevice.getMac().replace(":", ""));
                                                    syncMessage.setSport_data(d);
                                                    if(clazzCurr!=null){
                                                        Device box = classBoxMap.get(clazzCurr.getId());
                                                        if (box != null) {
                                                            executorUpload.execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    MqttUtils.publishMessage(JSON.toJSONString(syncMessage),getContext(), box.getDeviceName(),box.getDeviceSecret());
                                                                }
                                                            });
                                                        }
                                                    }

                                                }

                                            }
                                            // Sends FA 80 03 04 00 00 00 00 after the records are
                                            // queued for upload, whether or not any were buffered.
                                            m_write(bleDevice, prepare_send_data((byte)0x03,new byte[]{0, 0},(byte)2));
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.setDeviceSyncStatus(bleDevice.getMac(), UploadStatusEnum.UPLOADED);
                                                    uploadStatus.put(bleDevice.getMac(), UploadStatusEnum.UPLOADED);
                                                    viewModel.getUploadStatus().postValue(uploadStatus);
                                                    uploadProgress.put(bleDevice.getMac(), 100);
                                                    viewModel.getUploadProgress().postValue(uploadProgress);
                                                }
                                            });
                                            BleManager.getInstance().disconnect(bleDevice);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * Manual protocol: once notifications are on, the band gets an 0xAA01 request with its sync id
     * and a count of 0, and every 0xFFBB packet goes to buildSyncDataManual.
     */
    private void enableNotifyManual(BleDevice bleDevice, String service, String characteristic) {
        BleManager.getInstance().notify(bleDevice, service, characteristic, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                adapter.setDeviceSyncStatus(bleDevice.getMac(), UploadStatusEnum.UPLOADING);
                uploadStatus.put(bleDevice.getMac(), UploadStatusEnum.UPLOADING);
                viewModel.getUploadStatus().postValue(uploadStatus);
                int syncId = 1;

                if (syncIdMap.get(bleDevice.getMac()) != null) {
                    syncId = syncIdMap.get(bleDevice.getMac());
                }

                // For sync id 3 the bytes are AA 01 03 00 00.
                m_write(bleDevice, prepare_send_sync_command(0xAA01,(byte) syncId,0));
            }

            @Override
            public void onNotifyFailure(BleException exception) {
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                executorParse.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int frameHead = (byteToUnsignedInt(data[0]) << 8) | (byteToUnsignedInt(data[1]));
                            // Packets with any other head are ignored.
                            if (frameHead == 0xFFBB) {
                                System.out.println("manual sync:"+bytesToHexString(data));
                                buildSyncDataManual(bleDevice, data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

    }

    /**
     * Auto-sync protocol: the request carries a random id and the record count chosen by
     * getSyncPriority, and 0xFFBB packets go to buildSyncData.
     */
    private void enableNotifyAutoSync(BleDevice bleDevice, String service, String characteristic) {
        BleManager.getInstance().notify(bleDevice, service, characteristic, new BleNotifyCallback() {

            @Override
            public void onNotifySuccess() {

                adapter.setDeviceSyncStatus(bleDevice.getMac(), UploadStatusEnum.UPLOADING);
                Optional<DeviceDataSync> deviceSyncDataOptional = syncPriority.stream().filter(o -> o.getMac().equals(bleDevice.getMac()))
                        .findFirst();
                // A band missing from syncPriority, for example one dropped by a new 120-s
                // ranking, gets no request and stays idle until it is disconnected.
                if (deviceSyncDataOptional.isPresent()) {
                    int count = deviceSyncDataOptional.get().getCnt();
                    // An id from 0 to 99; the band echoes it in each record, and the
                    // acknowledgement reuses it.
                    int syncId = new Random().nextInt(100);
                    // A count of 500 (0x01F4) goes out low byte first: AA 01 id F4 01.
                    m_write(bleDevice, prepare_send_sync_command(0xAA01,(byte) syncId,count));
                }

            }

            @Override
            public void onNotifyFailure(final BleException exception) {

            }


            @Override
            public void onCharacteristicChanged(byte[] data) {


                executorParse.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int frameHead = (byteToUnsignedInt(data[0]) << 8) | (byteToUnsignedInt(data[1]));
                            if (frameHead == 0xFFBB) {
                                System.out.println("auto sync:"+bytesToHexString(data));
                                buildSyncData(bleDevice, data);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        });
    }

    /**
     * Sorts records by sequence, then gives record i the time now minus (len - 1 - i) seconds.
     * With three records they get now-2 s, now-1 s and now.
     */
    private void dealSportData(List<SportData> sportData) {
        Collections.sort(sportData, new Comparator<SportData>() {
            public int compare(SportData o1, SportData o2) {
                return o1.getSeq().compareTo(o2.getSeq());//升序
            }

        });
        int len = sportData.size();
        for (int i = 0; i < len; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, i - len + 1);
            sportData.get(i).setTimestamp(calendar.getTimeInMillis());
        }
    }

    /**
     * Splits a packet into 34-byte records; trailing bytes that do not fill a whole record are
     * ignored. The fields are read high byte first at fixed offsets, and progress is updated from
     * the buffered count against the total the band reports.
     */
    private void buildSportData(String mac, byte[] data) {
        int recordCnt = data.length / SYNC_DATA_LEN;

        for (int i = 0; i < recordCnt; i++) {

            SportData sportData = new SportData();
            int heartRate = byteToUnsignedInt(data[i * SYNC_DATA_LEN + 5]);
            int stepCnt = (byteToUnsignedInt(data[i * SYNC_DATA_LEN + 13])) << 8 | (byteToUnsignedInt(data[i * SYNC_DATA_LEN + 14]));
            int seq = (byteToUnsignedInt(data[i * SYNC_DATA_LEN + 3])) << 8 | (byteToUnsignedInt(data[i * SYNC_DATA_LEN + 4]));
            int total = (byteToUnsignedInt(data[i * SYNC_DATA_LEN + 32])) << 8 | (byteToUnsignedInt(data[i * SYNC_DATA_LEN + 33]));
            sportData.setHeart_rate(heartRate);
            sportData.setStep(stepCnt);
            sportData.setSeq(seq);
            sportDataMap.compute(mac, (k, v) -> {
                if (v == null) {
                    v = new ArrayList<>(Collections.singleton(sportData));
                } else {
                    v.add(sportData);
                }
                return v;
            });
            if (total > 0 && sportDataMap.get(mac) != null) {
                int size = sportDataMap.get(mac).size();
                // Capped at 100; for example, 250 buffered of 1000 gives 25.
                int percent = Math.min(100, (int) ((((double) size) / total) * 100));
                uploadProgress.put(mac, percent);
            }

        }
    }

    /**
     * Splits a 0xFFBB packet into 23-byte records with little-endian fields, buffers them, and
     * uploads once enough have arrived. After the upload it acknowledges, disconnects and updates
     * the grid counts.
     */
    private void buildSyncData(BleDevice bleDevice, byte[] data) {
        String mac = bleDevice.getMac();
        // A 240-byte packet holds 10 records; the last 10 bytes are ignored.
        int recordCnt = data.length / SYNC_DATA_LEN_NEW;

        int currCnt = 0;
        for (int i = 0; i < recordCnt; i++) {
            SportData sportData = new SportData();
            int heartRate = byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 8]);
            int syncId = byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 5]);
            int stepCnt = (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 13])) << 8 | (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 12]));
            int seq = (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 7])) << 8 | (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 6]));
            // Read low byte first: bytes 0x2C, 0x01 give 300.
            int allCnt = (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 22])) << 8 | (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 21]));
            // Taken before the heart-rate check, so the total comes from the last record even when
            // that record is skipped.
            currCnt = allCnt;
            // Records with heart rate 0xFF are not buffered, so they never count toward the
            // received total.
            if (heartRate >= 0xFF) continue;
            sportData.setHeart_rate(heartRate);
            sportData.setStep(stepCnt);
            sportData.setSeq(seq);
            sportData.setSyncId(syncId);
            sportDataMap.compute(mac, (k, v) -> {
                if (v == null) {
                    v = new ArrayList<>(Collections.singleton(sportData));
                } else {
                    v.add(sportData);
                }
                return v;
            });
        }
        if (currCnt > 0 && sportDataMap.get(mac) != null) {
            Optional<DeviceDataSync> optional = syncPriority.stream().filter(o -> o.getMac().equals(mac))
                    .findFirst();
            if (optional.isPresent()) {
                int reSyncCount = optional.get().getCnt();
                List<SportData> syncData = new ArrayList<>(sportDataMap.get(mac));
                // Waits only while the buffer is below both the band's total and the requested
                // count. For example, with a total of 800 and a request of 500, 230 records wait
                // and 500 upload.
                if (syncData.size() <= 0 || (currCnt > syncData.size() && reSyncCount > syncData.size())) {
                    //数据未全部接受
                } else {
                    // Parses run on the executorParse pool. This flag keeps a second packet for
                    // the same MAC from starting another upload while one is in progress: put sets
                    // it and returns the old value in one step.
                    if (Boolean.TRUE.equals(isUploadMap.put(bleDevice.getMac(), true))) {
                        return;
                    }
                    // Without a selected class or its box nothing is published, and the buffer is
                    // not reset, so the next packet retries with all records gathered so far.
                    if(clazzCurr!=null){
                        Device box = classBoxMap.get(clazzCurr.getId());
                        if (box != null) {
                            List<List<SportData>> list = ListUtils.splitListByGroupSize(syncData, 500);
                            for (List<SportData> l : list) {
                                // Each record is stamped now plus (seq - total) seconds; see
                                // getSyncTimeStamp.
                                int finalAllCnt = currCnt;
                                l.forEach(p -> {
                                    p.setTimestamp(getSyncTimeStamp(finalAllCnt, p.getSeq()));
                                });
                                SyncData syncMessage = new SyncData();
                                syncMessage.setMac(bleDevice.getMac().replace(":", ""));
                                syncMessage.setSport_data(l);
                                executorUpload.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println("auto sync-> data upload:" + bleDevice.getMac() + " size:" + syncData.size() + " allCnt:" + finalAllCnt);
                                        MqttUtils.publishMessage(JSON.toJSONString(syncMessage), getContext(), box.getDeviceName(), box.getDeviceSecret());
                                    }
                                });
                            }

                            // Acknowledges with the first record's sync id and the number of
                            // records uploaded; sizes above 65535 keep only their low 16 bits.
                            m_write(bleDevice, prepare_send_sync_command(0xAA02,(byte) syncData.get(0).getSyncId(),syncData.size()));
                            BleManager.getInstance().disconnect(bleDevice);
                            // The band leaves the candidate list and its buffer is emptied, so a
                            // late packet from it starts a fresh count.
                            deviceAutoConnectList.removeIf(o -> o.getMac().equals(bleDevice.getMac()));
                            sportDataMap.put(bleDevice.getMac(), new ArrayList<>());
                            int finalAllCnt1 = currCnt;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setDeviceSyncStatus(bleDevice.getMac(), UploadStatusEnum.UN_UPLOAD);
                                    syncedCntMap.compute(mac, (s, v) -> {
                                        if (v == null) {
                                            v = syncData.size();
                                        } else {
                                            v += syncData.size();
                                        }
                                        return v;
                                    });
                                    int val = syncedCntMap.get(mac);
                                    // With a total of 800 and 500 uploaded, the band shows 300
                                    // unsynced; the synced figure adds 500 to its earlier total.
                                    adapter.setUnsyncCnt(bleDevice.getMac(), Math.max(0, finalAllCnt1 - syncData.size()));
                                    adapter.setSyncedCnt(bleDevice.getMac(), val);
                                }
                            });
                        }
                    }
                    // Cleared on both outcomes, so a later packet can upload again.
                    isUploadMap.put(bleDevice.getMac(), false);
                }

            }
        }

    }

    /**
     * Same record layout as buildSyncData, but keeps 0xFF heart-rate records and stamps each one
     * as it is parsed. It uploads once the buffer comes within 15 of the band's total, then
     * acknowledges, disconnects and marks the band UPLOADED.
     */
    private void buildSyncDataManual(BleDevice bleDevice, byte[] data) {
        String mac = bleDevice.getMac();
        int recordCnt = data.length / SYNC_DATA_LEN_NEW;

        int currCnt = 0;
        for (int i = 0; i < recordCnt; i++) {
            SportData sportData = new SportData();
            int heartRate = byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 8]);
            int syncId = byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 5]);
            int stepCnt = (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 13])) << 8 | (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 12]));
            int seq = (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 7])) << 8 | (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 6]));
            int allCnt = (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 22])) << 8 | (byteToUnsignedInt(data[i * SYNC_DATA_LEN_NEW + 21]));
            currCnt = allCnt;
            sportData.setHeart_rate(heartRate);
            sportData.setStep(stepCnt);
            sportData.setSeq(seq);
            sportData.setSyncId(syncId);
            // Uses the running total read from this record, so a record is stamped now plus (seq -
            // total) seconds.
            sportData.setTimestamp(getSyncTimeStamp(currCnt,seq));
            sportDataMap.compute(mac, (k, v) -> {
                if (v == null) {
                    v = new ArrayList<>(Collections.singleton(sportData));
                } else {
                    v.add(sportData);
                }
                return v;
            });
        }
        if (currCnt > 0 && sportDataMap.get(mac) != null) {

            List<SportData> syncData = new ArrayList<>(sportDataMap.get(mac));
            if (syncData.size() <= 0) {
                //数据未全部接受
                return;
            } else {
                System.out.println("manual sync-> data receive:" + bleDevice.getMac() + " size:" + syncData.size() + " allCnt:" + currCnt);
                // With a total of 300, the upload starts once 285 or more records are buffered.
                if(currCnt-15 <= syncData.size()){
                    //数据全部接受
                }else {
                    return;
                }

                // The flag returned by put is the earlier value, so only the first packet to reach
                // this point uploads.
                if (Boolean.TRUE.equals(isUploadMap.put(bleDevice.getMac(), true))) {
                    return;
                }
                // With no selected class or box, nothing is published and the band stays
                // connected; the flag is still cleared below.
                if(clazzCurr!=null){
                    Device box = classBoxMap.get(clazzCurr.getId());
                    if (box != null) {
                        List<List<SportData>> list = ListUtils.splitListByGroupSize(syncData, 500);
                        for (List<SportData> l : list) {
                            SyncData syncMessage = new SyncData();
                            syncMessage.setMac(bleDevice.getMac().replace(":", ""));
                            syncMessage.setSport_data(l);
                            executorUpload.execute(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("manual sync-> data upload:" + bleDevice.getMac() + " size:" + syncData.size());
                                    MqttUtils.publishMessage(JSON.toJSONString(syncMessage), getContext(), box.getDeviceName(), box.getDeviceSecret());
                                }
                            });
                        }

                        m_write(bleDevice, prepare_send_sync_command(0xAA02,(byte) syncData.get(0).getSyncId(),syncData.size()));
                        BleManager.getInstance().disconnect(bleDevice);
                        // Emptied after the disconnect request, so records from a later run do not
                        // mix with this one.
                        sportDataMap.put(bleDevice.getMac(), new ArrayList<>());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setDeviceSyncStatus(bleDevice.getMac(), UploadStatusEnum.UPLOADED);
                                uploadStatus.put(bleDevice.getMac(), UploadStatusEnum.UPLOADED);
                                viewModel.getUploadStatus().postValue(uploadStatus);
                                uploadProgress.put(bleDevice.getMac(), 100);
                                viewModel.getUploadProgress().postValue(uploadProgress);
                                // Shows this run's count only, unlike auto sync, which keeps a
                                // running total.
                                adapter.setSyncedCnt(bleDevice.getMac(), syncData.size());
                                adapter.setUnsyncCnt(bleDevice.getMac(), 0);
                                adapter.setDeviceConnectStatus(bleDevice.getMac(), DeviceStatusEnum.UNCONNECTED);
                            }
                        });
                    }
                }
                isUploadMap.put(bleDevice.getMac(), false);


            }
        }

    }

    /**
     * Treats seq as counting up to the newest record, one per second. With a total of 300, seq 299
     * is 1 s ago and seq 0 is 300 s ago.
     */
    private Long getSyncTimeStamp(int currCnt, int seq) {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, seq - currCnt);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads the characteristic once and prints it as hex; a failed read is ignored.
     */
    private void m_read(BleDevice bleDevice, String service, String characteristic) {
        BleManager.getInstance().read(
                bleDevice,
                service,
                characteristic,
                new BleReadCallback() {

                    @Override
                    public void onReadSuccess(byte[] data) {
                        System.out.println(bytesToHexString(data));
                    }

                    @Override
                    public void onReadFailure(final BleException exception) {
                    }
                });
    }

    /**
     * Every command goes to the write characteristic; write failures are ignored, so a lost
     * acknowledgement is not retried.
     */
    private void m_write(BleDevice bleDevice, byte[] bytes) {

        BleManager.getInstance().write(
                bleDevice,
                m_uart_service,
                m_uart_characteristic_write,
                bytes,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        System.out.println("发送数据到设备成功,send command:" +bytesToHexString(bytes));
                    }


                    @Override
                    public void onWriteFailure(final BleException exception) {
                    }
                });
    }

    /**
     * The checked MACs are copied once when the scan starts. Scan results feed both auto sync and
     * gateway mode, and each checks its own flag.
     */
    private void startScan() {
        List<String> checkedDeviceMacs=viewModel.getCheckedDeviceMacs().getValue();
        bluetoothService.startScan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                if (isAutoSync) {

                    if (checkedDeviceMacs != null && !checkedDeviceMacs.isEmpty()
                            && checkedDeviceMacs.contains(bleDevice.getMac())) {
                        byte[] rawData = bleDevice.getScanRecord();
                        DeviceDataBroadcast deviceDataBroadcast = new DeviceDataBroadcast();
                        deviceDataBroadcast.setmRssi(bleDevice.getRssi());
                        // The stored-record count sits in scan-record bytes 26 (low) and 27
                        // (high); 0xF4 and 0x01 give 500. A scan record shorter than 28 bytes
                        // throws inside the callback.
                        deviceDataBroadcast.setCnt((byteToUnsignedInt(rawData[27]) << 8) | (byteToUnsignedInt(rawData[26])));
                        deviceDataBroadcast.setTimestamp(System.currentTimeMillis());

                        deviceDataBroadcastMap.put(bleDevice.getMac(), deviceDataBroadcast);
                        System.out.println("mac:" + bleDevice.getMac() + " scan:" + bytesToHexString(rawData) + " cnt:" + deviceDataBroadcast.getCnt());
                    }
                }
                // bleDeviceMacQueue keeps each band in the batch only once until the gateway task
                // clears the queues.
                if(isGatewayOn && WATCH_NAME.equals(bleDevice.getName()) && !bleDeviceMacQueue.contains(bleDevice.getMac())){
                    bleDeviceQueue.offer(bleDevice);
                    bleDeviceMacQueue.offer(bleDevice.getMac());
                }
            }

            @Override
            public void onScanning(BleDevice result) {
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

            }
        });
    }

    /**
     * Builds a frame of payload length plus 6 bytes. With a 2-byte payload the length byte is 4
     * and the frame is 8 bytes long.
     */
    private byte[] prepare_send_data(byte type,byte[] bytes,byte dataLen) {
        // 帧格式：FA 80、类型、长度、数据、两个0x00结尾字节
        dataLen = (byte) (dataLen + 4);
        byte[] result = new byte[dataLen + 2];
        result[0] = (byte) 0xFA;
        result[1] = (byte) 0x80;
        result[2] = type;
        result[3] = (byte) (dataLen - 2);
        for (int i = 0; i < dataLen - 4; i++) {
            result[i + 4] = bytes[i];
        }
        result[dataLen ] = 0x00;
        result[dataLen + 1] = 0x00;
        return result;
    }

    /**
     * The first two bytes are the command, high byte first, then the id byte, then the count low
     * byte first. For example, 0xAA02 with id 7 and count 300 gives AA 02 07 2C 01.
     */
    private byte[] prepare_send_sync_command(int type ,byte syncCnt, int unSyncCnt) {
        byte typeL = (byte) ( type>> 8);
        byte typeH = (byte) (type & 0xff);
        byte[] command = {typeL, typeH,
                syncCnt, (byte) (unSyncCnt & 0xFF),
                (byte) (unSyncCnt >> 8)};
        return command;
    }

    // Java Utilities

    public static final String bytesToHexString(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length);
        String tmp = "";
        for (int i = 0; i < b.length; i++) {
            tmp = Integer.toHexString(0xFF & b[i]);
            if (tmp.length() < 2) sb.append(0);
            sb.append(tmp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Shown when a sync button is pressed with no device checked; it only closes on tap.
     */
    private void tipClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("请先勾选需要同步的设备");
        builder.setCancelable(true);
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Retrofit's enqueue runs the request asynchronously; the teacher name is written to the view
     * only when it is not blank.
     */
    private void getTeacherInfoFromNet(String td){
        new Thread(new Runnable() {
            @Override
            public void run() {
                RetrofitNetwork.getUserService().getTeacherInfo(td).enqueue(new Callback<HttpResponse<Teacher>>() {
                    @Override
                    public void onResponse(Call<HttpResponse<Teacher>> call, Response<HttpResponse<Teacher>> response) {
                        if (response.body() != null && response.body().getData() != null) {

                            Teacher teacher = response.body().getData();
                            if (StringUtils.isNotBlank(teacher.getTeacherName())) {
                                binding.teacherName.setText(teacher.getTeacherName());
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<HttpResponse<Teacher>> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the byte as 0..255, so (byte) 0xFA gives 250.
     */
    public int byteToUnsignedInt(byte b) {
        return b & 0xff;
    }

    /**
     * Stops the manual, progress, upload, auto-sync and gateway executors, disconnects bands from
     * both sync paths, and unbinds the service. All steps share one try block, so an exception in
     * one step skips every step after it, including clearing binding.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            executorManualConnect.shutdown();
            executorProgress.shutdown();
            executorUpload.shutdown();
            for (BleDevice bleDevice : deviceList) {
                BleManager.getInstance().disconnect(bleDevice);
            }
            executorSyncAuto.shutdown();
            executorAutoConnect.shutdown();
            for (BleDevice bleDevice : autoSyncDeviceList) {
                BleManager.getInstance().disconnect(bleDevice);
            }
            executorGateway.shutdown();
            getContext().unbindService(mServiceConnection);
            binding = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Auto-connect candidate. connectTime is null until the first successful connection; the 20-s
     * window in the auto-connect loop reads it only for CONNECTED entries.
     */
    public class DeviceStatus {
        private String mac;
        private DeviceStatusEnum status;

        private Long connectTime;

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public DeviceStatusEnum getStatus() {
            return status;
        }

        public void setStatus(DeviceStatusEnum status) {
            this.status = status;
        }

        public Long getConnectTime() {
            return connectTime;
        }

        public void setConnectTime(Long connectTime) {
            this.connectTime = connectTime;
        }
    }
}
