/*
 * Handles the outcome of connecting to the scale chosen in the scan dialog, reaching the activity
 * through the DeviceScanCallback that created it. A successful connect hides the loading dialog,
 * records the device, switches the Bluetooth icon and subscribes to weight notifications through a
 * WeightNotifyCallback. A failure only hides the dialog and shows a toast. A disconnect clears the
 * display and the stored device and reading.
 */
package com.talrovik.tc.scale;

import android.bluetooth.BluetoothGatt;
import android.widget.Toast;

import com.clj.fastble.data.BleDevice;

import unnamed.BleClient;
import unnamed.BleError;
import unnamed.GattConnectListener;
import unnamed.ToastUtil;

class DeviceConnectCallback extends GattConnectListener {
   final DeviceScanCallback parent;
    @Override
    public void onStarted() {

    }

    DeviceConnectCallback(DeviceScanCallback deviceScanCallback) {
        this.parent = deviceScanCallback;
    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        parent.activity.loadingDialog.hide();
        // connectedDevice is the device sendCommand writes to, and the one the next device
        // selection disconnects first.
        parent.activity.connectedDevice = bleDevice;
        ToastUtil.success(parent.activity.activityContext, parent.activity.getString(R.string.connectionSuccessful), Toast.LENGTH_LONG).show();
        parent.activity.bluetoothButton.setBackgroundResource(R.drawable.ic_bt_connected);
        // The subscription is made only once the connect has succeeded, and it hands
        // WeightNotifyCallback this object so that the callback can reach the activity's byte
        // queue.
        BleClient.getInstance().enableNotify(bleDevice, parent.activity.serviceUuid, parent.activity.notifyCharUuid, new WeightNotifyCallback(this));
    }

    @Override
    public void onConnectFailed(BleDevice bleDevice, BleError exception) {
        ToastUtil.error(parent.activity.activityContext, parent.activity.getString(R.string.connectionFailed), Toast.LENGTH_LONG).show();
        parent.activity.loadingDialog.hide();
    }


    @Override
    public void onDisconnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
        ToastUtil.error(parent.activity.activityContext, parent.activity.getString(R.string.disconnect), Toast.LENGTH_LONG).show();
        parent.activity.bluetoothButton.setBackgroundResource(R.drawable.ic_bluetooth);
        parent.activity.weightView.setText("");
        parent.activity.unitView.setText("");
        // With both the device and the last reading cleared, Save reports that there is no data
        // until a new frame arrives.
        parent.activity.connectedDevice = null;
        parent.activity.lastReading = null;

    }
}
