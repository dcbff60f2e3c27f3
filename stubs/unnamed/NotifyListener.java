// Stand-in for the outside BLE library: notification callbacks, delivered on the main thread.
package unnamed;

public abstract class NotifyListener {
    public abstract void onNotifyEnabled();

    public abstract void onNotifyFailed(BleError exception);

    public abstract void onBytesReceived(byte[] data);
}
