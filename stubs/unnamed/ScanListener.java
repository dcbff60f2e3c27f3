// Stand-in for the outside BLE library: scan callbacks, delivered on the main thread.
package unnamed;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class ScanListener {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
