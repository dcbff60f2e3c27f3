// Stand-in for the outside BLE library: error passed to failure callbacks.
package unnamed;

public class BleError extends Exception {
    public BleError(String message) {
        super(message);
    }
}
