// Stand-in for the outside Bluetooth ESC/POS printer SDK's callback type (type only).
package unnamed;

public interface PrinterCallback {
}
