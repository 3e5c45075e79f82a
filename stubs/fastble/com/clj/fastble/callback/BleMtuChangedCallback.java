/*
 * Stand-in for FastBle (com.clj.fastble), which no registry here serves. Written from the app's
 * calls: only the members it uses.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
