package com.edu.ustc.iai.pg_data_sync.network.dto;

import java.util.List;

/**
 * One upload of a wristband's records. The field names are the JSON keys.
 */
public class SyncData {

    private String mac;
    private List<SportData> sport_data;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public List<SportData> getSport_data() {
        return sport_data;
    }

    public void setSport_data(List<SportData> sport_data) {
        this.sport_data = sport_data;
    }
}
