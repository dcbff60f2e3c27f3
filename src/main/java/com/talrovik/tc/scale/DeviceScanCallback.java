/*
 * Collects BLE scan results into the activity's scannedDevices and, when the scan ends, offers
 * them in a selection dialog whose entries are labelled name:MAC. The dialog labels and
 * scannedDevices are rebuilt together so that a dialog index picks the matching device. Picking an
 * entry disconnects any current device, shows the loading dialog and starts connecting on a new
 * thread through a DeviceConnectCallback.
 */
package com.talrovik.tc.scale;

import android.content.DialogInterface;
import android.util.Log;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionDialog;
import unnamed.BleClient;
import unnamed.ScanListener;

public class DeviceScanCallback extends ScanListener {
    final ScaleMainActivity activity;

    DeviceScanCallback(ScaleMainActivity scaleMainActivity) {
        this.activity = scaleMainActivity;
    }

    @Override
    public void onScanning(BleDevice bleDevice) {
        Log.e("T", "" + bleDevice);
        // Every result is kept here; onScanFinished keeps one device per dialog entry.
        activity.scannedDevices.add(bleDevice);
    }

    @Override
    public void onScanStarted(boolean success) {
    }

    @Override
    public void onScanFinished(final List<BleDevice> bleDeviceList) {
        Log.e("T", "" + bleDeviceList);
        activity.loadingDialog.hide();
        List<String> stringList = new ArrayList<>();
        List<BleDevice> listed = new ArrayList<>();
        // Duplicates are detected by their name:MAC label, and only the first copy is kept. For
        // example, results A, A, B give the entries A and B, and scannedDevices becomes [A, B].
        for (BleDevice bleDevice : activity.scannedDevices) {
            String name = bleDevice.getName() + ":" + bleDevice.getMac();
            if (!stringList.contains(name)) {
                stringList.add(name);
                listed.add(bleDevice);
            }
        }
        // The dialog's which index selects from the devices as listed.
        activity.scannedDevices.clear();
        activity.scannedDevices.addAll(listed);

        new ActionDialog.ListDialogBuilder(activity).setTitle(R.string.bleSelect).setItems(stringList.toArray(new String[]{})
                        , this::onDeviceSelected)
                .show();
    }

    private void onDeviceSelected(DialogInterface dialog, int which) {
        // which indexes the rebuilt scannedDevices, whose order is the same as the label order.
        final BleDevice bleDevice = activity.scannedDevices.get(which);
        String mac = bleDevice.getMac();
        // The old connection is dropped before the new connect is started.
        if (activity.connectedDevice != null) BleClient.getInstance().disconnect(activity.connectedDevice);
        activity.loadingDialog.show();
        Runnable connectTask = () -> connectDevice(mac);
        // The connect call runs on its own thread, and only the MAC is captured for it.
        new Thread(connectTask).start();
        dialog.dismiss();
    }

    private void connectDevice(String mac) {
        BleClient.getInstance().connect(mac, new DeviceConnectCallback(this));
    }

    /**
     * Static entry points let listener classes outside this class reach the private handlers.
     */
    public static void invokeOnDeviceSelected(DeviceScanCallback callback, DialogInterface dialog, int which) {
        callback.onDeviceSelected(dialog, which);
    }

    public static void invokeConnectDevice(DeviceScanCallback callback, String mac) {
        callback.connectDevice(mac);
    }
}
