// Stand-in for the outside BLE library: write callbacks, delivered on the main thread.
package unnamed;

public abstract class WriteListener {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleError exception);
}
