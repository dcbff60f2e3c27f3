// Stand-in for the outside BLE library: connection callbacks, delivered on the main thread.
package unnamed;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;

public abstract class GattConnectListener {
    public abstract void onStarted();

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onConnectFailed(BleDevice bleDevice, BleError exception);

    public abstract void onDisconnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status);
}
