package com.edu.ustc.iai.pg_data_sync.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.data.BleDevice;
import com.edu.ustc.iai.pg_data_sync.ui.HomeFragment;

import java.util.Queue;

public class JsonMethod {

    /**
     * One message of every queued wristband: MAC without colons, RSSI and broadcast bytes in hex.
     * The MAC queue holds the same wristbands and only keeps them unique.
     */
    public static String packJson(Queue<BleDevice> devices, Queue<String> macs) {
        JSONArray array = new JSONArray();
        for (BleDevice device : devices) {
            JSONObject item = new JSONObject(true);
            item.put("mac", device.getMac().replace(":", ""));
            item.put("rssi", device.getRssi());
            item.put("data", HomeFragment.bytesToHexString(device.getScanRecord()));
            array.add(item);
        }
        JSONObject message = new JSONObject(true);
        message.put("devices", array);
        return message.toJSONString();
    }
}
