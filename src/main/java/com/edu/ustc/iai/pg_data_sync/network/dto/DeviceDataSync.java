/*
 * Mutable data holder for one device entry: a MAC string with a count and a priority, both boxed
 * Integers that stay null until set.
 */
package com.edu.ustc.iai.pg_data_sync.network.dto;

public class DeviceDataSync {

    private String mac;
    private Integer cnt;
    private Integer priority;

    public Integer getCnt() {
        return cnt;
    }

    public void setCnt(Integer cnt) {
        this.cnt = cnt;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
}
