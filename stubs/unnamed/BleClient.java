// Stand-in for the outside BLE library: scans, connects and talks GATT to BLE devices.
// Every callback to the app's listeners is delivered on the main looper.
package unnamed;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleClient {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleClient INSTANCE = new BleClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Conn> conns = new ConcurrentHashMap<>();
    private Context context;
    private ScanRuleConfig scanRule = new ScanRuleConfig.Builder().build();

    /** One GATT connection; its state is only touched on the main thread. */
    private static class Conn {
        BleDevice device;
        GattConnectListener listener;
        BluetoothGatt gatt;
        boolean connected;
        boolean closed;
        final Map<UUID, NotifyListener> notifiers = new HashMap<>();
        NotifyListener pendingNotify;
        WriteListener pendingWrite;
        byte[] pendingData;
    }

    public static BleClient getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public void initScanRule(ScanRuleConfig config) {
        scanRule = config;
    }

    public boolean isSupportBle() {
        return BluetoothAdapter.getDefaultAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private void runMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mainHandler.post(r);
    }

    public void scan(final ScanListener listener) {
        runMain(new Runnable() {
            @Override
            public void run() {
                final BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                if (scanner == null) {
                    listener.onScanStarted(false);
                    return;
                }
                List<ScanFilter> filters = new ArrayList<>();
                if (scanRule.getServiceUuids() != null) {
                    for (UUID uuid : scanRule.getServiceUuids()) {
                        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
                    }
                }
                final Map<String, BleDevice> found = new LinkedHashMap<>();
                final ScanCallback callback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, final ScanResult result) {
                        runMain(new Runnable() {
                            @Override
                            public void run() {
                                BleDevice device = new BleDevice(result.getDevice());
                                found.put(device.getMac(), device);
                                listener.onScanning(device);
                            }
                        });
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        for (ScanResult result : results) onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                };
                listener.onScanStarted(true);
                scanner.startScan(filters, new ScanSettings.Builder().build(), callback);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanner.stopScan(callback);
                        listener.onScanFinished(new ArrayList<>(found.values()));
                    }
                }, scanRule.getScanTimeout());
            }
        });
    }

    /** May be called from any thread; the work runs on the main looper. */
    public void connect(final String mac, final GattConnectListener listener) {
        runMain(new Runnable() {
            @Override
            public void run() {
                listener.onStarted();
                final Conn conn = new Conn();
                conn.device = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
                conn.listener = listener;
                conns.put(mac, conn);
                // This stub sets no time limit of its own on the attempt. It fails only when
                // connectGatt returns null or when the platform reports a disconnect or a failed
                // discovery, while the library ends an attempt after its connect timeout.
                BluetoothGatt gatt = conn.device.getDevice().connectGatt(context, false, new GattCallback(mac, conn));
                if (conn.gatt == null) conn.gatt = gatt;
                if (gatt == null && !conn.closed) fail(mac, conn, "connectGatt returned null");
            }
        });
    }

    /** Drops the connection; reports onDisconnected(true, ...) to the connect listener. */
    public void disconnect(BleDevice bleDevice) {
        if (bleDevice == null) return;
        final Conn conn = conns.remove(bleDevice.getMac());
        if (conn == null) return;
        conn.closed = true;
        if (conn.gatt != null) {
            conn.gatt.disconnect();
            conn.gatt.close();
        }
        runMain(new Runnable() {
            @Override
            public void run() {
                conn.listener.onDisconnected(true, conn.device, conn.gatt, BluetoothGatt.GATT_SUCCESS);
            }
        });
    }

    public void enableNotify(BleDevice bleDevice, final String serviceUuid, final String charUuid, final NotifyListener listener) {
        final Conn conn = connected(bleDevice);
        runMain(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic ch = conn == null ? null : find(conn.gatt, serviceUuid, charUuid);
                BluetoothGattDescriptor desc = ch == null ? null : ch.getDescriptor(CCCD);
                if (desc == null) {
                    listener.onNotifyFailed(new BleError(conn == null ? "device not connected" : "characteristic or descriptor not found"));
                    return;
                }
                conn.notifiers.put(ch.getUuid(), listener);
                conn.gatt.setCharacteristicNotification(ch, true);
                desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                conn.pendingNotify = listener;
                if (!conn.gatt.writeDescriptor(desc)) {
                    conn.pendingNotify = null;
                    conn.notifiers.remove(ch.getUuid());
                    listener.onNotifyFailed(new BleError("descriptor write failed"));
                }
            }
        });
    }

    public void write(BleDevice bleDevice, final String serviceUuid, final String charUuid, final byte[] data, final WriteListener listener) {
        final Conn conn = connected(bleDevice);
        runMain(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic ch = conn == null ? null : find(conn.gatt, serviceUuid, charUuid);
                if (ch == null) {
                    listener.onWriteFailure(new BleError(conn == null ? "device not connected" : "characteristic not found"));
                    return;
                }
                ch.setValue(data);
                conn.pendingWrite = listener;
                conn.pendingData = data;
                if (!conn.gatt.writeCharacteristic(ch)) {
                    conn.pendingWrite = null;
                    conn.pendingData = null;
                    listener.onWriteFailure(new BleError("characteristic write failed"));
                }
            }
        });
    }

    private Conn connected(BleDevice bleDevice) {
        Conn conn = bleDevice == null ? null : conns.get(bleDevice.getMac());
        return conn != null && conn.connected && !conn.closed && conn.gatt != null ? conn : null;
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, String serviceUuid, String charUuid) {
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(charUuid));
    }

    /** Connection attempt failed: drop it and report onConnectFailed. Main thread only. */
    private void fail(String mac, Conn conn, String message) {
        conn.closed = true;
        conns.remove(mac, conn);
        if (conn.gatt != null) {
            conn.gatt.disconnect();
            conn.gatt.close();
        }
        conn.listener.onConnectFailed(conn.device, new BleError(message));
    }

    private class GattCallback extends BluetoothGattCallback {
        final String mac;
        final Conn conn;

        GattCallback(String mac, Conn conn) {
            this.mac = mac;
            this.conn = conn;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            runMain(new Runnable() {
                @Override
                public void run() {
                    if (conn.closed) return;
                    conn.gatt = gatt;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        if (!gatt.discoverServices() && !conn.closed && !conn.connected) {
                            fail(mac, conn, "service discovery could not start");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (!conn.connected) {
                            fail(mac, conn, "connection failed, status " + status);
                            return;
                        }
                        conn.closed = true;
                        conns.remove(mac, conn);
                        gatt.close();
                        conn.listener.onDisconnected(false, conn.device, gatt, status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            runMain(new Runnable() {
                @Override
                public void run() {
                    if (conn.closed || conn.connected) return;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        conn.connected = true;
                        conn.listener.onConnectSuccess(conn.device, gatt, status);
                    } else {
                        fail(mac, conn, "service discovery failed, status " + status);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            runMain(new Runnable() {
                @Override
                public void run() {
                    NotifyListener l = conn.pendingNotify;
                    if (l == null || !CCCD.equals(descriptor.getUuid())) return;
                    conn.pendingNotify = null;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        l.onNotifyEnabled();
                    } else {
                        conn.notifiers.remove(descriptor.getCharacteristic().getUuid());
                        l.onNotifyFailed(new BleError("descriptor write failed, status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            runMain(new Runnable() {
                @Override
                public void run() {
                    WriteListener l = conn.pendingWrite;
                    byte[] data = conn.pendingData;
                    conn.pendingWrite = null;
                    conn.pendingData = null;
                    if (l == null) return;
                    // The stub sends all of data in one characteristic write and reports it as
                    // packet 1 of 1, while the library by default splits data longer than 20 bytes
                    // into packets and reports each one with its index and the total.
                    if (status == BluetoothGatt.GATT_SUCCESS) l.onWriteSuccess(1, 1, data);
                    else l.onWriteFailure(new BleError("write failed, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final UUID uuid = characteristic.getUuid();
            byte[] value = characteristic.getValue();
            final byte[] copy = value == null ? new byte[0] : value.clone();
            runMain(new Runnable() {
                @Override
                public void run() {
                    NotifyListener l = conn.notifiers.get(uuid);
                    if (l != null && !conn.closed) l.onBytesReceived(copy);
                }
            });
        }
    }
}
