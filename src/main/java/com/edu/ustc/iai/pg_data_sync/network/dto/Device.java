/*
 * Plain holder for one device record from the platform: identifiers, name, MAC, type, status,
 * secret and its class's id and name. Every field is a String with an unchecked getter and setter,
 * so any of them is null when the JSON lacks that key.
 */
package com.edu.ustc.iai.pg_data_sync.network.dto;

/**
 * A wristband or a class's receiver box. The MAC of a wristband is the third '_' part of its name.
 */
public class Device {

    private String id;
    private String deviceId;
    private String deviceName;
    /**
     * Kept apart from the MAC inside the name; nothing here keeps the two in step.
     */
    private String deviceMac;
    private String deviceType;
    /**
     * A raw String, not DeviceStatusEnum; no conversion happens in this class.
     */
    private String deviceStatus;
    private String deviceSecret;
    private String clazzId;
    private String clazzName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }
}
