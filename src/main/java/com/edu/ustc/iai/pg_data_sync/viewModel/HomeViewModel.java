/*
 * Holds observable state for a home screen: a device list, two string-keyed maps for upload status
 * and progress, checked device MACs, and a single string. Each getter hands out the mutable holder
 * itself, so callers can both observe it and set new values.
 */
package com.edu.ustc.iai.pg_data_sync.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.edu.ustc.iai.pg_data_sync.enums.UploadStatusEnum;
import com.edu.ustc.iai.pg_data_sync.network.dto.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeViewModel extends ViewModel {

    private final MutableLiveData<Map<String,UploadStatusEnum>> uploadStatus=new MutableLiveData<>() ;

    private final MutableLiveData<Map<String,Integer>> uploadProgress=new MutableLiveData<>();

    private final MutableLiveData<List<String>> checkedDeviceMacs=new MutableLiveData<>();

    private final MutableLiveData<String> data=new MutableLiveData<>();
    private final MutableLiveData<List<Device>> devices;
    public HomeViewModel() {
        data.setValue("test");
        devices = new MutableLiveData<>();
        // Seeded with an empty list so observers receive a non-null list at once; the two maps and
        // the MAC list stay without a value until something sets them.
        devices.setValue(new ArrayList<>());
    }

    public MutableLiveData<List<Device>> getDevices() {
        return devices;
    }

    public MutableLiveData<Map<String, UploadStatusEnum>> getUploadStatus() {
        return uploadStatus;
    }

    public MutableLiveData<Map<String, Integer>> getUploadProgress() {
        return uploadProgress;
    }

    public MutableLiveData<List<String>> getCheckedDeviceMacs() {
        return checkedDeviceMacs;
    }

    public MutableLiveData<String> get(){
        return this.data;
    }
}
