// Stand-in for the outside BLE library: a scanned or connected BLE device.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Device name (may be null). */
    public String getName() {
        return device.getName();
    }

    /** MAC address. */
    public String getMac() {
        return device.getAddress();
    }

    @Override
    public String toString() {
        return "BleDevice{" + getName() + ", " + getMac() + "}";
    }
}
