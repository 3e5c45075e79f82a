/*
 * Stand-in for FastBle (com.clj.fastble), which no registry here serves. Written from the app's
 * calls: only the members it uses.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
