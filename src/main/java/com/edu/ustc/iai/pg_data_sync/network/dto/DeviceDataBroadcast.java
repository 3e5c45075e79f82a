package com.edu.ustc.iai.pg_data_sync.network.dto;

/**
 * The latest broadcast of a wristband: its signal and its number of stored records.
 */
public class DeviceDataBroadcast {

    private Integer mRssi;
    private Integer cnt;
    private Long timestamp;

    public Integer getmRssi() {
        return mRssi;
    }

    public void setmRssi(Integer mRssi) {
        this.mRssi = mRssi;
    }

    public Integer getCnt() {
        return cnt;
    }

    public void setCnt(Integer cnt) {
        this.cnt = cnt;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
