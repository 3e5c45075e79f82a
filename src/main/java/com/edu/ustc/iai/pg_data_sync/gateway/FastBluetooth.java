package com.edu.ustc.iai.pg_data_sync.gateway;

/**
 * The gateway's Bluetooth side. HomeFragment declares a field of this type; nothing calls it.
 */
public class FastBluetooth {
}
