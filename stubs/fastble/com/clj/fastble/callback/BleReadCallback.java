/*
 * Stand-in for FastBle (com.clj.fastble), which no registry here serves. Written from the app's
 * calls: only the members it uses.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
