/*
 * Stand-in for a heart-rate wristband (HEART_BELT), the device behind FastBle's radio. It holds
 * stored records (heart rate, steps) and answers the commands the app writes:
 * AA 01 id nL nH sends its n oldest records (n = 0: all), AA 02 id nL nH drops its n oldest.
 */
package com.clj.fastble;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class Wristband {

    public static final String NAME = "HEART_BELT";
    private static final int RECORD_LEN = 23;
    private static final int RECORDS_PER_NOTIFICATION = 10;

    private final String mac;
    private final int rssi;
    private final List<int[]> records = new ArrayList<>();

    public Wristband(String mac, int rssi) {
        this.mac = mac;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public synchronized void store(int heartRate, int steps) {
        records.add(new int[]{heartRate, steps});
    }

    public synchronized int count() {
        return records.size();
    }

    /** A 31-byte scan record whose bytes 26 (low) and 27 (high) hold the number of records. */
    synchronized BleDevice broadcast() {
        byte[] scanRecord = new byte[31];
        scanRecord[0] = 0x02;
        scanRecord[1] = 0x01;
        scanRecord[2] = 0x06;
        scanRecord[26] = (byte) records.size();
        scanRecord[27] = (byte) (records.size() >> 8);
        return new BleDevice(NAME, mac, rssi, scanRecord);
    }

    /** Acts on a command and returns the notifications it answers with. */
    synchronized List<byte[]> onWrite(byte[] command) {
        List<byte[]> answers = new ArrayList<>();
        if (command.length < 5 || (command[0] & 0xFF) != 0xAA) {
            return answers;
        }
        int n = (command[3] & 0xFF) | (command[4] & 0xFF) << 8;
        int count = n == 0 ? records.size() : Math.min(n, records.size());
        if (command[1] == 0x01) {
            for (int start = 0; start < count; start += RECORDS_PER_NOTIFICATION) {
                int len = Math.min(RECORDS_PER_NOTIFICATION, count - start);
                byte[] packet = new byte[len * RECORD_LEN];
                for (int i = 0; i < len; i++) {
                    writeRecord(packet, i * RECORD_LEN, command[2], start + i);
                }
                answers.add(packet);
            }
        } else if (command[1] == 0x02) {
            records.subList(0, count).clear();
        }
        return answers;
    }

    private void writeRecord(byte[] packet, int at, byte id, int index) {
        int seq = index + 1;
        int[] record = records.get(index);
        packet[at] = (byte) 0xFF;
        packet[at + 1] = (byte) 0xBB;
        packet[at + 5] = id;
        packet[at + 6] = (byte) seq;
        packet[at + 7] = (byte) (seq >> 8);
        packet[at + 8] = (byte) record[0];
        packet[at + 12] = (byte) record[1];
        packet[at + 13] = (byte) (record[1] >> 8);
        packet[at + 21] = (byte) records.size();
        packet[at + 22] = (byte) (records.size() >> 8);
    }
}
