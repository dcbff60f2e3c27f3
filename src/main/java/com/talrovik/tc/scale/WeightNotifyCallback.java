/*
 * Receives the scale's notifications after DeviceConnectCallback subscribes. It shows a toast when
 * the subscription succeeds or fails, and passes every received byte to the activity's
 * receiveQueue.
 */
package com.talrovik.tc.scale;

import android.widget.Toast;

import unnamed.BleError;
import unnamed.NotifyListener;
import unnamed.ToastUtil;

class WeightNotifyCallback extends NotifyListener {
    final DeviceConnectCallback parent;

    WeightNotifyCallback(DeviceConnectCallback deviceConnectCallback) {
        this.parent = deviceConnectCallback;
    }

    @Override
    public void onNotifyEnabled() {
        ToastUtil.success(parent.parent.activity.activityContext, parent.parent.activity.activityContext.getString(R.string.connectionSuccessful), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNotifyFailed(BleError exception) {
        ToastUtil.error(parent.parent.activity.activityContext, parent.parent.activity.activityContext.getString(R.string.connectionFailed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBytesReceived(byte[] data) {
        // Bytes are queued one at a time in order, so parseReceivedFrames can rebuild a frame that
        // is split across notifications.
        for (byte b : data) {
            parent.parent.activity.receiveQueue.add(b);
        }
    }
}
