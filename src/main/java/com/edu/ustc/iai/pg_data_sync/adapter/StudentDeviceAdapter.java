/*
 * Shows one card per student device in a RecyclerView and keeps, per device MAC address, the
 * connection state, upload state, upload progress and synced and unsynced record counts in maps
 * that onBindViewHolder reads on every bind. Callers push updates through the setters, each of
 * which calls notifyDataSetChanged so every visible card is redrawn from the maps. The set of
 * checked MACs is owned here and mirrored to the shared LiveData as a fresh list whenever it
 * changes, from a card's checkbox click or from setDevices and setAllChecked. setDevices or
 * setAllChecked must run before the first bind, because the checked set starts unset.
 */
package com.edu.ustc.iai.pg_data_sync.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.edu.ustc.iai.pg_data_sync.R;
import com.edu.ustc.iai.pg_data_sync.enums.DeviceStatusEnum;
import com.edu.ustc.iai.pg_data_sync.enums.UploadStatusEnum;
import com.edu.ustc.iai.pg_data_sync.network.dto.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class StudentDeviceAdapter extends RecyclerView.Adapter<StudentDeviceAdapter.ViewHolder> {
    /**
     * Row positions index straight into this list, and setDevices replaces it as a whole rather
     * than merging.
     */
    private List<Device> deviceList;

    /**
     * Keyed by device MAC; a missing key leaves the card on the unconnected icon.
     */
    private Map<String, DeviceStatusEnum> deviceConnectStatusMap = new HashMap<>();
    /**
     * Entries are only ever overwritten, never removed, so states from an earlier upload are still
     * shown after wholeSyncStatus changes.
     */
    private Map<String, UploadStatusEnum> deviceSyncStatusMap = new HashMap<>();
    /**
     * Swapped by reference in setUploadProgress; values are read as whole percentages.
     */
    private Map<String, Integer> uploadProgressMap = new HashMap<>();
    /**
     * Gates the connect, sync and progress setters: they record only while this is UPLOADING, and
     * calls at any other time are dropped, not queued.
     */
    private UploadStatusEnum wholeSyncStatus = UploadStatusEnum.UN_UPLOAD;
    /**
     * A MAC with no entry here or in syncedCntMap shows "0".
     */
    private Map<String, Integer> unsyncCntMap = new HashMap<>();
    private Map<String, Integer> syncedCntMap = new HashMap<>();

    /**
     * Observers receive a new List on every change, never the set itself.
     */
    private MutableLiveData<List<String>> checkedDeviceMacsLiveData;
    /**
     * Stays null until setDevices or setAllChecked assigns it.
     */
    private Set<String> checkedDeviceMacs;

    /**
     * Takes the caller's list as is; the checked set is not built here, so setDevices or
     * setAllChecked has to follow before binding.
     */
    public StudentDeviceAdapter(List<Device> deviceList, MutableLiveData<List<String>> checkedDeviceMacsLiveData) {
        this.deviceList = deviceList;
        this.checkedDeviceMacsLiveData = checkedDeviceMacsLiveData;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_device_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Device device = deviceList.get(position);
        holder.deviceMac.setText(device.getDeviceMac());
        holder.deviceNum.setText(device.getDeviceId());

        // Holders are reused for other rows, so the check state is set in both directions, never
        // left from the previous device.
        if(checkedDeviceMacs.contains(device.getDeviceMac())){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
        // Each bind installs a fresh listener that captures this row's device, replacing the one
        // left from the row the holder showed before; setChecked above does not fire it.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkedDeviceMacs.contains(device.getDeviceMac())){
                    checkedDeviceMacs.remove(device.getDeviceMac());
                }else{
                    checkedDeviceMacs.add(device.getDeviceMac());
                }
                // postValue sends a copy, so observers never hold the live set; list order follows
                // the HashSet, not the device list.
                checkedDeviceMacsLiveData.postValue(new ArrayList<>(checkedDeviceMacs));
            }
        });
        // 默认设备未连接，如果有状态，则进行修改
        // 设置未连接的默认图标
        holder.connectStatus.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_device_unconnect));
        // Only UNCONNECTED, CONNECTED and CONNECTING change the icon; any other value keeps the
        // default set just above.
        DeviceStatusEnum deviceConnectStatus = deviceConnectStatusMap.get(device.getDeviceMac());
        if (deviceConnectStatus != null) {
            if (DeviceStatusEnum.UNCONNECTED == deviceConnectStatus) {
                holder.connectStatus.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_device_unconnect));
            } else if (DeviceStatusEnum.CONNECTED == deviceConnectStatus) {
                holder.connectStatus.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_device_connect));
            } else if (DeviceStatusEnum.CONNECTING == deviceConnectStatus) {
                holder.connectStatus.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_device_connecting));
            }
        }
        // 默认未同步，进行状态、进度修改
        holder.syncStatus.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_device_unconnect));
        // Cleared first so a reused holder never keeps another device's percentage.
        holder.progress.setText("");
        // 获取 deviceSyncStatusMap 中对应 device.getDeviceMac() 的数据
        UploadStatusEnum deviceSyncStatus = deviceSyncStatusMap.get(device.getDeviceMac());
        if (deviceSyncStatus != null) {
            // The sync icon reuses the connection drawables: unconnect for UN_UPLOAD, connect for
            // UPLOADED and connecting for UPLOADING.
            if (UploadStatusEnum.UN_UPLOAD == deviceSyncStatus) {
                holder.syncStatus.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_device_unconnect));
            } else if (UploadStatusEnum.UPLOADED == deviceSyncStatus) {
                holder.syncStatus.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_device_connect));
            } else if (UploadStatusEnum.UPLOADING == deviceSyncStatus) {
                holder.syncStatus.setBackground(holder.itemView.getResources().getDrawable(R.drawable.ic_device_connecting));
                // Progress text appears only in the UPLOADING state and only if the map has an
                // entry, e.g. 42 becomes "42%".
                Integer progress = uploadProgressMap.get(device.getDeviceMac());
                if (progress != null) {
                    holder.progress.setText(progress + "%");
                }
            }
        }

        // 默认置零
        holder.unsyncCnt.setText("0");
        holder.syncedCnt.setText("0");

        // Counts are shown as stored, with no range check.
        Integer unsyncCnt = unsyncCntMap.get(device.getDeviceMac());
        if (unsyncCnt != null) {
            holder.unsyncCnt.setText(String.valueOf(unsyncCnt));
        }

        Integer syncedCnt = syncedCntMap.get(device.getDeviceMac());
        if (syncedCnt != null) {
            holder.syncedCnt.setText(String.valueOf(syncedCnt));
        }
    }

    public void setDevices(List<Device> devices) {
        this.deviceList = devices;
        // Every device starts checked; duplicate MACs collapse, so three devices with two distinct
        // MACs post a two-element list.
        this.checkedDeviceMacs = devices.stream().map(Device::getDeviceMac).collect(Collectors.toSet());
        // The LiveData is updated before the redraw, so observers see the new selection even if no
        // rows are visible.
        checkedDeviceMacsLiveData.postValue(new ArrayList<>(checkedDeviceMacs));
        notifyDataSetChanged(); // 通知 RecyclerView 更新数据
    }

    public void setDeviceSyncStatus(String deviceMac, UploadStatusEnum uploadStatusEnum) {
        if (wholeSyncStatus == UploadStatusEnum.UPLOADING) {
            deviceSyncStatusMap.put(deviceMac, uploadStatusEnum);
            notifyDataSetChanged(); // 通知 RecyclerView 更新数据
        }
    }

    public void setDeviceConnectStatus(String deviceMac, DeviceStatusEnum deviceStatusEnum) {
        if (wholeSyncStatus == UploadStatusEnum.UPLOADING) {
            deviceConnectStatusMap.put(deviceMac, deviceStatusEnum);
            notifyDataSetChanged(); // 通知 RecyclerView 更新数据
        }
    }

    public void setUploadProgress(Map<String, Integer> uploadProgressMap) {
        if (wholeSyncStatus == UploadStatusEnum.UPLOADING) {
            this.uploadProgressMap = uploadProgressMap;
            notifyDataSetChanged(); // 通知 RecyclerView 更新数据
        }
    }

    /**
     * Switching the whole status does not clear the per-device maps, so the last recorded states
     * keep showing.
     */
    public void setWholeSyncStatus(UploadStatusEnum uploadStatusEnum) {
        wholeSyncStatus = uploadStatusEnum;
        notifyDataSetChanged(); // 通知 RecyclerView 更新数据
    }

    public void setUnsyncCnt(String deviceMac, int unsyncCnt) {
        unsyncCntMap.put(deviceMac, unsyncCnt);
        notifyDataSetChanged(); // 通知 RecyclerView 更新数据
    }

    public void setSyncedCnt(String deviceMac, int syncedCnt) {
        syncedCntMap.put(deviceMac, syncedCnt);
        notifyDataSetChanged(); // 通知 RecyclerView 更新数据
    }

    public void setAllChecked(boolean checked) {
        if (checked) {
            // Uses the current deviceList, so it covers whatever setDevices last supplied.
            this.checkedDeviceMacs = deviceList.stream().map(Device::getDeviceMac).collect(Collectors.toSet());
            checkedDeviceMacsLiveData.postValue(new ArrayList<>(checkedDeviceMacs));
        } else {
            this.checkedDeviceMacs = new HashSet<>();
            checkedDeviceMacsLiveData.postValue(new ArrayList<>());
        }
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // An empty list shows no cards; the list must not be null.
        return deviceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView syncStatus, connectStatus;
        TextView deviceMac, progress, deviceNum, unsyncCnt, syncedCnt;
        CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The IDs come from item_student_device_card, which onCreateViewHolder inflates; each
            // lookup runs once per holder, not per bind.
            syncStatus = itemView.findViewById(R.id.sync_status);
            connectStatus = itemView.findViewById(R.id.connect_status);
            deviceMac = itemView.findViewById(R.id.device_mac);
            progress = itemView.findViewById(R.id.sync_progress);
            deviceNum = itemView.findViewById(R.id.device_num);
            checkBox = itemView.findViewById(R.id.check_box);
            unsyncCnt = itemView.findViewById(R.id.data_cnt_unsync);
            syncedCnt = itemView.findViewById(R.id.data_cnt_synced);
        }
    }
}
