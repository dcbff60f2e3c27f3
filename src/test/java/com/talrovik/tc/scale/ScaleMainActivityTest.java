/*
 * Robolectric tests for the main scale screen. The screen finds a BLE scale with a short scan,
 * connects over GATT, turns on notifications and shows readings parsed from the notified bytes on
 * a parse thread. Each test builds the activity with BLE present and the adapter on. It then
 * scans, picks a device from the list dialog and makes the shadow GATT report the scale's service,
 * which brings the screen to its connected state. Readings are fed as text frames split across
 * notifications, and the test polls the main looper until the parsed values appear; command
 * buttons are checked through the bytes written to the write characteristic.
 */
package com.talrovik.tc.scale;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import unnamed.AppDatabaseDao;
import unnamed.PrinterConfig;
import unnamed.TradeName;
import unnamed.WeightEntry;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScaleMainActivityTest {
    /**
     * The service that the scan filters on and the connection looks for; NOTIFY carries readings,
     * WRITE takes commands, and CCCD is the descriptor the screen writes to turn on notifications.
     */
    private static final UUID SERVICE = UUID.fromString("0000FFB0-0000-1000-8000-00805F9B34FB");
    private static final UUID WRITE = UUID.fromString("0000FFB1-0000-1000-8000-00805F9B34FB");
    private static final UUID NOTIFY = UUID.fromString("0000FFB2-0000-1000-8000-00805F9B34FB");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String MAC1 = "00:11:22:33:44:01", MAC2 = "00:11:22:33:44:02";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ActivityController<ScaleMainActivity> screen;
    private ScaleMainActivity a;

    @Before
    public void setUp() {
        // BLE is present and the adapter on before setup(), so each test starts from a screen
        // where the Bluetooth checks pass.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        screen = Robolectric.buildActivity(ScaleMainActivity.class).setup();
        a = screen.get();
    }

    @Test
    public void bluetoothButtonChecksThenScansConnectsAndDisconnects() throws Exception {
        View bt = a.findViewById(R.id.btnBlueTooth);
        // The button checks in order: BLE support, then adapter state, then location permission.
        // Each failure shows its toast and stops there.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        bt.performClick();
        assertToast(R.string.bleNotSupported);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(false);
        bt.performClick();
        assertToast(R.string.bluetoothNotSwitchedOn);
        shadowOf(adapter).setEnabled(true);
        bt.performClick();
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // Without the permission, the click only asks for coarse location.
        assertArrayEquals(perms, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        for (int[] denied : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) { // {} = interrupted
            ShadowToast.reset();
            // A denial and an empty result array under request code 100 end in the same toast.
            a.onRequestPermissionsResult(100, perms, denied);
            assertEquals("PermissionFail", ShadowToast.getTextOfLatestToast());
        }

        shadowOf(app).grantPermissions(perms);
        BluetoothDevice s1 = device("Scale1", MAC1), s2 = device("Scale2", MAC2);
        bt.performClick();
        // With the permission granted, the click starts a scan filtered on SERVICE and shows the
        // loading dialog.
        assertTrue(a.loadingDialog.isShowing());
        assertEquals(new ParcelUuid(SERVICE), shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()
                .get(0).scanFilters().get(0).getServiceUuid());
        // s1 is reported twice, yet the list must hold each device once.
        report(s1, s1, s2);
        // At 999 ms of virtual time the scan is still running. At 1000 ms it stops, the loading
        // dialog closes and the found devices open in a list as name:address.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue("scan lasts 1 s", a.loadingDialog.isShowing());
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(a.loadingDialog.isShowing());
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Scale1:" + MAC1, "Scale2:" + MAC2), items(list));

        BluetoothGatt failed = pick(list, 0, s1);
        assertTrue(a.loadingDialog.isShowing());
        // Connecting with no service to discover ends in the failure toast and closes the loading
        // dialog.
        shadowOf(failed).notifyConnection(MAC1); // no service to discover
        assertToast(R.string.connectionFailed);
        assertFalse(a.loadingDialog.isShowing());

        // The entry listed after a repeated result must connect to the device it names.
        BluetoothGatt g = pick(scan(s1, s1, s2), 1, s2);
        connected(g, MAC2);
        assertFalse(a.loadingDialog.isShowing());
        assertToast(R.string.connectionSuccessful);
        // The button background switches to the connected icon, and notifications are enabled by
        // writing the standard enable value to the CCCD.
        assertEquals(R.drawable.ic_bt_connected, shadowOf(bt.getBackground()).getCreatedFromResId());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                g.getService(SERVICE).getCharacteristic(NOTIFY).getDescriptor(CCCD).getValue());
        // frame pads the weight to seven chars; the view shows it without the padding.
        feed(g, frame("   S", "1.25", "kg"));
        await("1.25", "kg");

        // A disconnect shows a toast, restores the icon and clears both weight and unit.
        shadowOf(g).notifyDisconnection(MAC2);
        assertToast(R.string.disconnect);
        assertEquals(R.drawable.ic_bluetooth, shadowOf(bt.getBackground()).getCreatedFromResId());
        assertEquals("", text(R.id.tvWeight) + text(R.id.tvUnit));
    }

    @Test
    public void notificationsAreFramedOnEqualsAndPeakHoldRulesApply() throws Exception {
        BluetoothGatt g = connect();
        // 14 bytes before the first '=' (the tail of a peak frame plus one byte), then frames of
        // 13 and 15 bytes: all must be dropped, or peak would keep 99.99 / 88.88 / 77.77.
        feed(g, "\nTZPS  99.99kg", "=TZPS 88.88kg", "=TZPS   77.77kg", frame("TZPS", "12.50", "kg"));
        await("12.50", "kg");
        // The third flag char is P for peak or H for hold, as the later frames show, so "TZPS"
        // leaves only the hold indicator off.
        assertFlags("TZP-S");
        // Peak keeps the largest value while the flag stays on.
        feed(g, frame("  P ", "15.00", "kg"), frame("  P ", "11.00", "lb"));
        // 15.00 is kept over 11.00, while the unit follows the latest frame, lb.
        await("15.00", "lb");
        assertFlags("--P--");
        // Hold freezes the first value while its flag stays on.
        feed(g, frame("  H ", "6.00", "kg"), frame("  HS", "8.00", "lb"));
        // 6.00 is kept over 8.00 with the latest unit, and the S in the second frame lights stable
        // too.
        await("6.00", "lb");
        assertFlags("---HS");
        // Each flag going off restarts its value.
        feed(g, frame("  P ", "3.00", "kg"));
        // Peak restarts at 3.00, not 15.00, because the hold frames in between had the peak flag
        // off.
        await("3.00", "kg");
        feed(g, frame("  H ", "1.00", "lb"));
        // Likewise hold restarts at 1.00, since the peak frame had the hold flag off.
        await("1.00", "lb");
        assertFlags("---H-");
        // Destroying the screen ends its parse thread: bytes that arrive later stay unread.
        screen.destroy();
        // These sleeps are in real time, since the parse thread runs outside the looper. The 100
        // ms lets the thread end before the byte is queued, and the 200 ms gives it time to take
        // the byte if it were still running.
        Thread.sleep(100);
        a.receiveQueue.add((byte) 0x3d);
        Thread.sleep(200);
        // One byte is still queued, so nothing took it.
        assertEquals(1, a.receiveQueue.size());
    }

    @Test
    public void commandButtonsWriteToTheScale() throws Exception {
        // Before any connection, a command click only shows the fail toast.
        a.findViewById(R.id.btnZero).performClick();
        assertToast(R.string.fail);
        BluetoothGatt g = connect();
        BluetoothGattCharacteristic writeCh = g.getService(SERVICE).getCharacteristic(WRITE);
        // Each button is paired with the ASCII command it must write.
        int[] ids = {R.id.btnZero, R.id.btnTare, R.id.btnUnit, R.id.btnOff};
        String[] cmds = {"[+ZERO]", "[+TARE]", "[+F2IR]", "[+POFF]"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertWritten(g, writeCh, cmds[i]);
        }
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        View hold = a.findViewById(R.id.btnHold);
        // A quick press and release sends HOLD and does not vibrate.
        touch(hold, MotionEvent.ACTION_DOWN);
        touch(hold, MotionEvent.ACTION_UP);
        assertWritten(g, writeCh, "[+HOLD]");
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        touch(hold, MotionEvent.ACTION_DOWN);
        // Moving the press time 2.5 s back makes the release count as a long press: PEAK is sent
        // and the device vibrates for 300 ms.
        a.lastPressTime -= 2500;
        touch(hold, MotionEvent.ACTION_UP);
        assertWritten(g, writeCh, "[+PEAK]");
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void saveStoresOnlyStableOrHeldReadingsAboveZero() throws Exception {
        TradeName apples = new TradeName();
        apples.setName("Apples");
        apples.setNo("A1");
        apples.setPrice(2.5);
        // The default trade name supplies the name, number and price for each saved reading.
        apples.setDefault(true);
        AppDatabaseDao.insertTradeName(apples, a);
        View save = a.findViewById(R.id.btnSave);
        // Before any reading arrives, save only shows noData.
        save.performClick();
        assertToast(R.string.noData);

        BluetoothGatt g = connect();
        feed(g, frame("   S", "12.50", "kg"));
        await("12.50", "kg");
        save.performClick();
        assertToast(R.string.saved);
        // Hold keeps 3.00 while the unit turns to lb, so the saved row is 3.00 lb.
        feed(g, frame("  H ", "3.00", "kg"), frame("  H ", "5.00", "lb"));
        await("3.00", "lb");
        save.performClick();
        assertToast(R.string.saved);
        // With no S or H flag the reading is refused, even though the value is above zero.
        feed(g, frame("    ", "7.00", "kg"));
        await("7.00", "kg");
        save.performClick();
        assertToast(R.string.stbOrHoldAndValueGtZero);
        // Stable but zero is refused as well.
        feed(g, frame("   S", "0.00", "lb"));
        await("0.00", "lb");
        save.performClick();
        assertToast(R.string.stbOrHoldAndValueGtZero);

        // Null arguments search with no filters and return every stored row.
        List<WeightEntry> rows = AppDatabaseDao.searchWeights(a, null, null, null, null);
        List<String> stored = new ArrayList<>();
        for (WeightEntry r : rows) {
            // Weight is trimmed so the check holds whatever padding the stored text keeps.
            stored.add(r.getWeight().trim() + " " + r.getWeightUnit() + " " + r.getTradeName() + " " + r.getTradeNo() + " " + r.getPrice());
            long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.getDateText()).getTime();
            // Each row's time is its save time, within a minute of now.
            assertTrue(r.getDateText(), Math.abs(System.currentTimeMillis() - t) < 60_000);
        }
        // newest first; a held reading stores the held value
        assertEquals(Arrays.asList("3.00 lb Apples A1 2.5", "12.50 kg Apples A1 2.5"), stored);
    }

    @Test
    public void printerButtonListsBondedDevicesAndSavesThePick() {
        View btn = a.findViewById(R.id.btnPrinterSet);
        // With no bonded devices, the click shows the bluetoothNotSwitchedOn toast instead of a
        // list.
        shadowOf(adapter).setBondedDevices(new HashSet<>());
        btn.performClick();
        assertToast(R.string.bluetoothNotSwitchedOn);

        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device("P1", MAC1), device("P2", MAC2))));
        // The saved address is marked as the checked entry when the list opens.
        PrinterConfig.saveMac(a, MAC2);
        btn.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = items(d);
        // HashSet order is not fixed, so entries are compared as a set and positions are found
        // with indexOf.
        assertEquals(new HashSet<>(Arrays.asList("P1:" + MAC1, "P2:" + MAC2)), new HashSet<>(items));
        assertEquals(items.indexOf("P2:" + MAC2), d.getListView().getCheckedItemPosition());
        // Picking an entry saves its address and closes the dialog.
        shadowOf(d).clickOnItem(items.indexOf("P1:" + MAC1));
        assertEquals(MAC1, PrinterConfig.load(a).getProperty("mac"));
        assertFalse(d.isShowing());
    }

    private BluetoothDevice device(String name, String mac) {
        // Naming the device sets the text that the device lists show before the address.
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        return d;
    }

    private void report(BluetoothDevice... found) {
        // Delivers every result to each registered scan callback. The loop runs over a copy of the
        // callbacks, so changes to that list during delivery do not break it.
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            for (BluetoothDevice d : found) cb.onScanResult(1, new ScanResult(d, null, -50, 0L));
        }
    }

    /** Clicks the Bluetooth button, reports the devices and lets the 1 s scan end; returns the list dialog. */
    private AlertDialog scan(BluetoothDevice... found) {
        // Granting coarse location lets the click go straight to scanning.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        a.findViewById(R.id.btnBlueTooth).performClick();
        report(found);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks entry i and waits for the connect thread to open a GATT connection to {@code expected}. */
    private BluetoothGatt pick(AlertDialog list, int i, BluetoothDevice expected) throws InterruptedException {
        // Counts the device's GATT connections first, then waits up to 500 × 10 ms, about 5 s of
        // real time, for one more, because the connect call runs on another thread.
        int before = shadowOf(expected).getBluetoothGatts().size();
        shadowOf(list).clickOnItem(i);
        for (int t = 0; t < 500 && shadowOf(expected).getBluetoothGatts().size() == before; t++) {
            Thread.sleep(10);
            shadowOf(a.getMainLooper()).idle();
        }
        List<BluetoothGatt> gatts = shadowOf(expected).getBluetoothGatts();
        assertTrue("no new GATT connection to " + expected.getAddress(), gatts.size() > before);
        // The newest connection is the one this pick made.
        return gatts.get(gatts.size() - 1);
    }

    /** The scale answers: its FFB0 service (notify FFB2 with CCCD, write FFB1) is found on connect. */
    private void connected(BluetoothGatt g, String mac) {
        // Only this service is registered: one notify characteristic carrying the CCCD and one
        // write characteristic.
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(NOTIFY, PROPERTY_NOTIFY, PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(n);
        s.addCharacteristic(new BluetoothGattCharacteristic(WRITE, PROPERTY_WRITE, PERMISSION_WRITE));
        shadowOf(g).addDiscoverableService(s);
        // Reporting the connection after the service is added lets discovery find it; with no
        // service added, the same call ends in failure, as the first test shows.
        shadowOf(g).notifyConnection(mac);
    }

    /**
     * Scans for one scale at MAC1, picks it and makes it answer, leaving the screen connected.
     */
    private BluetoothGatt connect() throws InterruptedException {
        BluetoothDevice d = device("Scale", MAC1);
        BluetoothGatt g = pick(scan(d), 0, d);
        connected(g, MAC1);
        return g;
    }

    private static String frame(String flags, String weight, String unit) {
        // E.g. frame("TZPS", "12.50", "kg") gives "=TZPS  12.50kg", 14 chars: '=', four flag
        // chars, the weight right-aligned in seven, and a two-char unit.
        return "=" + flags + String.format("%7s", weight) + unit;
    }

    /** Sends the bytes plus a closing '=' as notifications of 1, 6, 19, 3, ... bytes. */
    private void feed(BluetoothGatt g, String... parts) {
        // ISO-8859-1 keeps one byte per char, and the appended '=' marks the end of the last
        // frame.
        byte[] all = (String.join("", parts) + "=").getBytes(StandardCharsets.ISO_8859_1);
        BluetoothGattCharacteristic ch = g.getService(SERVICE).getCharacteristic(NOTIFY);
        // Chunk sizes cycle so frames split at different offsets; one 14-byte frame plus its
        // closing '=' goes out as 1, 6 and 8 bytes, with the last chunk cut short by min.
        int[] sizes = {1, 6, 19, 3};
        for (int p = 0, k = 0; p < all.length; k++) {
            int n = Math.min(sizes[k % sizes.length], all.length - p);
            ch.setValue(Arrays.copyOfRange(all, p, p + n));
            // Calls the screen's GATT callback directly, as a notification from the scale would.
            shadowOf(g).getGattCallback().onCharacteristicChanged(g, ch);
            p += n;
        }
    }

    /** Waits (bounded) until the parse thread's readings show this weight and unit. */
    private void await(String weight, String unit) throws InterruptedException {
        String want = weight + " " + unit;
        // Polls up to 5 s of real time, idling the main looper so values posted from the parse
        // thread reach the views.
        for (int t = 0; t < 500 && !want.equals(shown()); t++) {
            Thread.sleep(10);
            shadowOf(a.getMainLooper()).idle();
        }
        assertEquals(want, shown());
    }

    private String shown() {
        // The weight text is trimmed to match the unpadded weight argument.
        return text(R.id.tvWeight).trim() + " " + text(R.id.tvUnit);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** flags: five chars for tare, zero, peak, hold, stable; '-' means shown as off. */
    private void assertFlags(String flags) {
        int[] ids = {R.id.tvTare, R.id.tvZero, R.id.tvPeak, R.id.tvHold, R.id.tvStb};
        for (int i = 0; i < ids.length; i++) {
            // A flag counts as on when its view uses the enabled color and as off with the
            // disabled one; the message names the flags and the index that failed.
            int color = flags.charAt(i) == '-' ? R.color.tvStatusDisable : R.color.tvStatusEnabled;
            assertEquals(flags + " @" + i, a.getResources().getColor(color),
                    ((TextView) a.findViewById(ids[i])).getCurrentTextColor());
        }
    }

    private void assertToast(int res) {
        assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private void assertWritten(BluetoothGatt g, BluetoothGattCharacteristic writeCh, String cmd) {
        byte[] bytes = cmd.getBytes(StandardCharsets.US_ASCII);
        // Checks both the bytes the shadow GATT saw written and the value left on the
        // characteristic.
        assertArrayEquals(bytes, shadowOf(g).getLatestWrittenBytes());
        assertArrayEquals(bytes, writeCh.getValue());
        assertToast(R.string.success);
        ShadowToast.reset(); // the next write must show its own toast
    }

    private void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // A touch at (0, 0) stamped with the current uptime; the hold button reacts to the DOWN
        // and UP actions.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    private static List<String> items(AlertDialog d) {
        // Reads the entries through the dialog's list adapter as strings, in list order.
        ListAdapter ad = d.getListView().getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) out.add(String.valueOf(ad.getItem(i)));
        return out;
    }
}
