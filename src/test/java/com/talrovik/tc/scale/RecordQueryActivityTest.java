/*
 * Robolectric tests for the record query screen. Each test inserts weight records through the
 * database helper, then builds the activity so its list loads them, and drives the screen through
 * its views and dialogs. Rows are read by asking the list adapter for a fresh view, so every check
 * and click goes through the adapter's binding. After a dialog button is pressed, the main looper
 * is idled so the follow-up dialog or list refresh runs before the next assertion. The print
 * checks read back the bytes that a shadow Bluetooth socket received after a successful
 * connection.
 */
package com.talrovik.tc.scale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import unnamed.AppDatabaseDao;
import unnamed.ExportFileRecord;
import unnamed.PrinterConfig;
import unnamed.TradeName;
import unnamed.WeightRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordQueryActivityTest {
    /**
     * Address given to the shadow bonded printer and, in the print test, saved as the printer
     * choice.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * min matches the range fields, which show minutes; sec matches row times and copied or
     * printed dates, which keep seconds. Both use the default zone and locale, like the dates
     * built by at().
     */
    private final SimpleDateFormat min = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final SimpleDateFormat sec = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Application app;
    private RecordQueryActivity activity;
    private ListView list;
    /**
     * Local midnight of the run day, the start of the default query range; at() counts from it.
     */
    private Date today;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so every test runs with write access to external storage, which the
        // export writes to.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        today = c.getTime();
    }

    /**
     * Returns midnight shifted by dayOffset calendar days plus minutes; e.g. at(0, 630) is today
     * 10:30, at(-1, 1410) is yesterday 23:30 and at(1, 0) is tomorrow's midnight, the default
     * range end.
     */
    private Date at(int dayOffset, long minutes) {
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new Date(c.getTimeInMillis() + minutes * 60000);
    }

    /**
     * Stores one record with unit kg straight through the database helper; it must run before
     * start(), since the tests expect these records in the list the activity shows when it starts.
     */
    private void record(String name, String no, double price, String weight, Date dt) {
        WeightRecord r = new WeightRecord();
        r.setTradeName(name); r.setTradeNo(no); r.setPrice(price);
        r.setWeight(weight); r.setWeightUnit("kg"); r.setDateTime(dt);
        AppDatabaseDao.insertWeightRecord(r, app);
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so the list is filled by
        // the time this returns.
        activity = Robolectric.buildActivity(RecordQueryActivity.class).setup().get();
        list = activity.findViewById(R.id.listView);
    }

    /**
     * Builds a new row view for position i with no view to reuse; clicks on its buttons reach the
     * listeners the adapter sets while binding.
     */
    private View row(int i) { return list.getAdapter().getView(i, null, list); }

    private String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * Joins the shown names in list order, each followed by a comma, so an empty list gives "" and
     * two rows give e.g. "Pear,Apple,".
     */
    private String names() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(text(row(i), R.id.tvTname)).append(',');
        return b.toString();
    }

    private void click(int id) { activity.findViewById(id).performClick(); }

    /**
     * Fills both fields and presses query; an empty field puts no filter on that value.
     */
    private void query(String name, String no) {
        ((TextView) activity.findViewById(R.id.etTName)).setText(name);
        ((TextView) activity.findViewById(R.id.etTNo)).setText(no);
        click(R.id.btnQuery);
    }

    /**
     * Latest dialog Robolectric has seen shown in this test, or null if none was shown.
     */
    private AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    /**
     * Idling after the click runs posted work, such as the time picker that follows the date
     * picker or the list refresh after a delete.
     */
    private void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothDevice bondPrinter() {
        // Makes one device named P58 the adapter's only bonded device, so the printer picker lists
        // exactly one entry.
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(d).setName("P58");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(d));
        return d;
    }

    /** Waits for the connection toast and the delayed print, then returns what reached the socket. */
    private byte[] printed(BluetoothDevice d) throws Exception {
        // Polls up to 300 × 10 ms, about 3 s of real time, because the connection is made off the
        // main thread; each round idles the main looper so a toast posted to it appears.
        String ok = app.getString(R.string.connectionSuccessful);
        for (int i = 0; i < 300 && !ok.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ok, ShadowToast.getTextOfLatestToast());
        // Virtual time is then advanced past the delay so the print job runs before the socket is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The test relies on the shadow device handing back the same socket for this UUID that the
        // activity used, so its sink holds what the activity wrote.
        BluetoothSocket s = d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream in = shadowOf(s).getOutputStreamSink();
        // Reads only what is available now, so the whole print must already be written at this
        // point.
        byte[] b = new byte[in.available()];
        in.read(b);
        return b;
    }

    @Test
    public void todayRangeListFiltersPickerAndFold() {
        // Apple at 10:30 and Pear at 11:00 today lie in the default range; Old, at yesterday
        // 23:30, lies before it until the start is moved.
        record("Apple", "001", 2.5, "4.00", at(0, 630));
        record("Pear", "002", 3.0, "1.5", at(0, 660));
        record("Old", "003", 1.0, "1", at(-1, 1410));
        start();
        // The default range runs from today's midnight to tomorrow's, shown to the minute.
        assertEquals(min.format(today), ((TextView) activity.findViewById(R.id.tvSt)).getText().toString());
        assertEquals(min.format(at(1, 0)), ((TextView) activity.findViewById(R.id.tvEt)).getText().toString());
        assertEquals("Pear,Apple,", names());
        View apple = row(1);
        assertEquals("001", text(apple, R.id.tvTno));
        // Weight keeps the stored text "4.00" plus the unit; amount is price × weight, 2.5 × 4.00
        // = 10.00 with two decimals, while price shows as 2.5.
        assertEquals("4.00 kg", text(apple, R.id.tvWeight));
        assertEquals("2.5", text(apple, R.id.tvPrice));
        assertEquals("10.00", text(apple, R.id.tvAmount));
        assertEquals(sec.format(at(0, 630)), text(apple, R.id.tvDt));

        View panel = activity.findViewById(R.id.constraintLayoutQuery);
        TextView expand = activity.findViewById(R.id.tvExpand);
        // The query panel starts folded; each tap on the toggle flips both the panel's visibility
        // and the label.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Unfold", expand.getText().toString());
        expand.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Fold", expand.getText().toString());
        expand.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Unfold", expand.getText().toString());

        query("Pear", "");
        assertEquals("Pear,", names());
        query("", "001");
        assertEquals("Apple,", names());

        // start picker opens at the field's time; pick yesterday 23:00
        click(R.id.tvSt);
        DatePickerDialog dd = (DatePickerDialog) dialog();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        // The date picker opens on the start field's current day, which is today.
        assertEquals(c.get(Calendar.DAY_OF_MONTH), dd.getDatePicker().getDayOfMonth());
        assertEquals(c.get(Calendar.MONTH), dd.getDatePicker().getMonth());
        c.setTime(at(-1, 0));
        dd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        press(DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog td = (TimePickerDialog) dialog();
        // Once the date is set, the time picker opens at the field's hour, 0 for midnight.
        assertEquals(0, shadowOf(td).getHourOfDay());
        td.updateTime(23, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // The start becomes yesterday 23:00, which is at(-1, 1380).
        assertEquals(min.format(at(-1, 1380)), ((TextView) activity.findViewById(R.id.tvSt)).getText().toString());
        query("", "");
        // Old, at 23:30 yesterday, now falls inside the range. It is listed first although it is
        // the earliest, so rows follow insertion order with the last inserted first, not time
        // order.
        assertEquals("Old,Pear,Apple,", names());
    }

    @Test
    public void rowDeleteCopyTradeNameAndPrintAskingForPrinter() throws Exception {
        // Today 10:30:42; the 42 seconds let the test see that editing keeps the full time rather
        // than a minute-rounded one.
        Date weighed = new Date(at(0, 630).getTime() + 42000);
        record("Apple", "001", 2.5, "4.00", weighed);
        TradeName t = new TradeName();
        t.setName("Banana"); t.setNo("B9"); t.setPrice(4.0);
        AppDatabaseDao.insertTradeName(t, app);
        BluetoothDevice printer = bondPrinter();
        start();

        // Copy puts six lines joined by CRLF, with no break after the last line, on the clipboard
        // and shows a toast.
        row(0).findViewById(R.id.btnCopy).performClick();
        String lines = "Name: Apple\r\nNo.: 001\r\nPrice: 2.5\r\nWeight: 4.00 kg\r\nAmount: 10.00\r\nDate and time: "
                + sec.format(weighed);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(lines, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        row(0).findViewById(R.id.btnEditTradeName).performClick();
        // The trade-name picker lists each stored name as name:no.
        assertEquals("Banana:B9", shadowOf(dialog()).getItems()[0].toString());
        shadowOf(dialog()).clickOnItem(0);
        View r = row(0);
        // Choosing Banana rewrites the name, number and price in the row and recomputes the
        // amount: 4.0 × 4.00 = 16.00.
        assertEquals("Banana B9 4.0 16.00", text(r, R.id.tvTname) + " " + text(r, R.id.tvTno) + " "
                + text(r, R.id.tvPrice) + " " + text(r, R.id.tvAmount));
        assertEquals("keeps its time", sec.format(weighed), AppDatabaseDao.getWeightList(app).get(0).getDateText());

        // no saved printer: asks among bonded devices, saves the pick and prints
        row(0).findViewById(R.id.btnPrint).performClick();
        assertEquals("P58:" + MAC, shadowOf(dialog()).getItems()[0].toString());
        shadowOf(dialog()).clickOnItem(0);
        // The picked address is saved under the key mac, so later prints skip the picker.
        assertEquals(MAC, PrinterConfig.load(app).getProperty("mac"));
        // The printout is decoded as GBK; it carries the edited name and amount, so printing reads
        // the updated record.
        String out = new String(printed(printer), "GBK");
        assertTrue(out, out.contains("Name: Banana") && out.contains("Amount: 16.00"));

        row(0).findViewById(R.id.btnDel).performClick();
        // Negative keeps the row; positive deletes it from both the list and the database.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, list.getAdapter().getCount());
        row(0).findViewById(R.id.btnDel).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(AppDatabaseDao.getWeightList(app).isEmpty());
    }

    @Test
    public void multiSelectSelectAllCancelDeleteAndExport() throws Exception {
        record("A", "1", 1.0, "1", at(0, 60));
        record("B", "2", 1.0, "2", at(0, 120));
        record("C", "3", 1.0, "3", at(0, 180));
        // Export writes under external storage, so storage is mounted and its directory made
        // before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(Environment.getExternalStorageDirectory().mkdirs() || Environment.getExternalStorageDirectory().isDirectory());
        start();
        // Lays the rows out as children so that getChildAt(0) exists for a long click made through
        // the list.
        shadowOf(list).populateItems();
        View delOp = activity.findViewById(R.id.clDelOp);
        assertEquals(View.GONE, row(0).findViewById(R.id.cbDel).getVisibility());

        // A long press enters select mode: the bar with the multi-select buttons shows and each
        // row gets a checkbox.
        assertTrue(list.getChildAt(0).performLongClick());
        assertEquals(View.VISIBLE, delOp.getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.cbDel).getVisibility());
        // Exporting with nothing checked writes no file and shows "No data".
        click(R.id.btnExportSelect);
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
        click(R.id.btnSelectAll);
        for (int i = 0; i < 3; i++) assertTrue(((android.widget.CheckBox) row(i).findViewById(R.id.cbDel)).isChecked());
        // Cancel leaves select mode and hides the checkboxes again.
        click(R.id.btnCancel);
        assertEquals(View.GONE, delOp.getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.cbDel).getVisibility());

        // check C, B and A, then uncheck A: only C and B count
        row(0).performLongClick();
        // Rows are listed C, B, A (last inserted first), so this loop checks all three and the
        // next click unchecks A.
        for (int i = 0; i < 3; i++) row(i).findViewById(R.id.cbDel).performClick();
        row(2).findViewById(R.id.cbDel).performClick();

        click(R.id.btnExportSelect);
        List<ExportFileRecord> exports = AppDatabaseDao.getExportFileList(app);
        assertEquals(1, exports.size());
        // The file goes to the _MyApp folder of external storage, under the name recorded in the
        // export table.
        File xls = new File(Environment.getExternalStorageDirectory(), "_MyApp/" + exports.get(0).getFileName());
        assertTrue(xls.getName(), xls.getName().startsWith("PartialExport_") && xls.getName().endsWith(".xls") && xls.length() > 0);
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(xls).getSheet(0);
        assertEquals(4, sheet.getRows()); // header, B and C, total
        // getCell takes column then row, so this reads column 3 of the total row: 2 + 3 = 5, the
        // weights of B and C.
        assertEquals("5", sheet.getCell(3, 3).getContents());

        // The bar's delete acts on the checked rows: negative keeps all three, positive removes C
        // and B and leaves A.
        delOp.findViewById(R.id.btnDel).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("C,B,A,", names());
        delOp.findViewById(R.id.btnDel).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("A,", names());
    }

    @Test
    public void queryFiltersAndAreHalfOpenRange() {
        // Edge records around the default range: AtStart, exactly at today's midnight, and
        // BeforeEnd, 1 ms before tomorrow's, are inside; AtEnd, exactly at tomorrow's midnight,
        // and BeforeStart, 1 ms before today's, are outside. The range therefore includes its
        // start and excludes its end.
        record("AtStart", "1", 1.0, "1", today);
        record("BeforeEnd", "1", 1.0, "1", new Date(at(1, 0).getTime() - 1));
        record("AtEnd", "1", 1.0, "1", at(1, 0));
        record("BeforeStart", "1", 1.0, "1", new Date(today.getTime() - 1));
        record("Apple", "001", 1.0, "1", at(0, 600));
        record("Apple", "002", 1.0, "1", at(0, 600));
        record("Pear", "001", 1.0, "1", at(0, 600));
        start();
        assertEquals("Pear,Apple,Apple,BeforeEnd,AtStart,", names());
        // With both fields given, only the record matching both name and number stays.
        query("Apple", "001");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("001", text(row(0), R.id.tvTno));
        query("Apple", "");
        assertEquals("Apple,Apple,", names());
        // Number 1 does not match 001 and name Appl does not match Apple, so both fields match
        // whole values only.
        query("", "1");
        assertEquals("BeforeEnd,AtStart,", names());
        query("Appl", "");
        assertEquals("", names());
    }

    @Test
    public void printSendsResetSixLabelledLinesAndFeedsInGbk() throws Exception {
        // A non-ASCII name checks that lines are encoded as GBK rather than one byte per char.
        record("苹果", "001", 2.5, "4.00", at(0, 630));
        // With a saved address the activity connects straight to that printer.
        PrinterConfig.saveMac(app, MAC);
        BluetoothDevice printer = bondPrinter();
        // The same socket the activity gets is made to block in connect, so the print starts while
        // the link is still being made.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).blockConnect();
        start();
        row(0).findViewById(R.id.btnPrint).performClick();
        assertNull("saved printer is used without asking", dialog());
        // Still connecting at the first check: the main thread must not wait, so a link that
        // comes up before the next check is printed to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(socket).unblockConnect();

        ByteArrayOutputStream want = new ByteArrayOutputStream();
        // Expected stream, as the test name says: the reset sequence, then each of the six lines
        // in GBK followed by a three-byte feed command ending in 1, then a closing feed command
        // ending in 2.
        want.write(new byte[]{27, 64});
        for (String line : new String[]{"Name: 苹果", "No.: 001", "Price: 2.5", "Weight: 4.00 kg",
                "Amount: 10.00", "Date and time: " + sec.format(at(0, 630))}) {
            want.write(line.getBytes("GBK"));
            want.write(new byte[]{27, 100, 1});
        }
        want.write(new byte[]{27, 100, 2});
        assertArrayEquals(want.toByteArray(), printed(printer));
    }
}
