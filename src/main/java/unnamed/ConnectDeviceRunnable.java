/*
 * Keeps a DeviceScanCallback and an address and, when run, passes both to the static
 * DeviceScanCallback.invokeConnectDevice, so connecting can be handed over as a Runnable.
 */
package unnamed;

import com.talrovik.tc.scale.DeviceScanCallback;

public class ConnectDeviceRunnable implements Runnable {
    private final DeviceScanCallback callback;

    private final String address;

    public ConnectDeviceRunnable(DeviceScanCallback callback, String address) {
        this.callback = callback;
        this.address = address;
    }

    @Override
    public void run() {
        DeviceScanCallback.invokeConnectDevice(this.callback, this.address);
    }
}
