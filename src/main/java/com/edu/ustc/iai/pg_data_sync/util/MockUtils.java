/*
 * Builds a canned device list shaped like a server reply, with Device objects whose MAC addresses
 * are fixed. Each call creates new objects and a new ArrayList, so callers may change the result.
 */
package com.edu.ustc.iai.pg_data_sync.util;

import com.edu.ustc.iai.pg_data_sync.network.dto.Device;

import java.util.ArrayList;
import java.util.List;

public class MockUtils {

    public static List<Device> mockDevices() {

        List<Device> devices = new ArrayList<>();
        Device device = new Device();
        device.setDeviceMac("C7:B2:B3:0C:7B:7A");
        device.setDeviceId("");
        device.setDeviceName("");
        device.setId("");
        device.setDeviceType("");
        device.setDeviceStatus("");
        Device device1 = new Device();
        device1.setDeviceMac("CB:FE:65:89:74:46");
        device1.setDeviceId("");
        device1.setDeviceName("");
        device1.setId("");
        device1.setDeviceType("");
        device1.setDeviceStatus("");

        Device device2 = new Device();
        device2.setDeviceMac("C2:3B:FD:91:75:B5");
        device2.setDeviceId("");
        device2.setDeviceName("");
        device2.setId("");
        device2.setDeviceType("");
        device2.setDeviceStatus("");

        // Only device2 is added, so the list has size 1.
        devices.add(device2);
        return devices;
    }

}
