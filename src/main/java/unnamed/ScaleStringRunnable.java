package unnamed;

import com.talrovik.tc.scale.DeviceScanCallback;

/**
 * Holds the address given at construction, so the connect call can run later with it.
 */
public class ScaleStringRunnable implements Runnable {
    private final DeviceScanCallback activity;

    private final String address;

    public ScaleStringRunnable(DeviceScanCallback activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void run() {
        DeviceScanCallback.invokeConnectDevice(this.activity, this.address);
    }
}
