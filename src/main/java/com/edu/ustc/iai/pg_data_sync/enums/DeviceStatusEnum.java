/*
 * Three connection states a device can be in: unconnected, connected or connecting.
 */
package com.edu.ustc.iai.pg_data_sync.enums;

public enum DeviceStatusEnum {
    UNCONNECTED, CONNECTED, CONNECTING
}
