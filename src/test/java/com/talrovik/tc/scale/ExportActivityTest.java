/*
 * Robolectric tests of the export screen. setUp mounts emulated external storage, grants the write
 * permission and inserts four weight records. Each test fills the name, number, start and end
 * fields, clicks export and reads the result back through the list adapter. The first test covers
 * file naming, workbook contents, sharing and deleting. The second covers fallback names for empty
 * fields, the no-data toast and a denied permission.
 */
package com.talrovik.tc.scale;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import unnamed.AppDatabaseDao;
import unnamed.SequenceCounter;
import unnamed.WeightRecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {
    private Application app;
    private File dir;
    private String today;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        // Exported workbooks are read back from this folder under the storage root.
        dir = new File(Environment.getExternalStorageDirectory(), "_MyApp");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Today's date in the yyyyMMdd form the file names end with. It is taken from the clock,
        // so it matches the day the tests run.
        today = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
        // The export filter (Rice, A12, 08:00 to 18:00) matches the first two.
        record("Rice", "A12", "2024-05-01 09:30", "4.0", 2.5);
        record("Rice", "A12", "2024-05-01 17:59", "1.5", 2.5);
        record("Rice", "A12", "2024-05-01 18:00", "9.0", 2.5); // end is exclusive
        record("Corn", "A12", "2024-05-01 10:00", "7.0", 1.0);
    }

    @Test
    public void exportWritesWorkbookListsSharesAndDeletesIt() throws Exception {
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // Name and number, then start and end as yyyyMMddHHmmss, then today. For example,
        // 2024-05-01 08:00 becomes 20240501080000.
        String stem = "Rice_A12_20240501080000_20240501180000_" + today + "-";
        // SequenceCounter is static and outlives a single test, so the current number is read
        // rather than assumed to be 1. Each export is expected to use it and then raise it by one.
        int n = SequenceCounter.getCount();
        String[] filter = {"Rice", "A12", "2024-05-01 08:00", "2024-05-01 18:00"};
        String first = export(activity, filter);
        // %03d pads the sequence number, so 1 becomes 001.
        assertEquals(stem + String.format("%03d", n) + ".xls", first);
        assertEquals(s(R.string.saved) + "," + first, ShadowToast.getTextOfLatestToast());
        String second = export(activity, filter);
        assertEquals(stem + String.format("%03d", n + 1) + ".xls", second);
        // The newest export is listed first, which is why the first row names the second file.
        assertEquals(2, list.getAdapter().getCount());
        View row = firstRow(list);
        assertEquals("Rice", text(row, R.id.tvHName));
        assertEquals("A12", text(row, R.id.tvHNo));
        assertEquals("2024-05-01 08:00:00", text(row, R.id.tvSt));
        assertEquals("2024-05-01 18:00:00", text(row, R.id.tvEt));
        assertEquals(second, text(row, R.id.tvFileName));

        Sheet sheet = Workbook.getWorkbook(new File(dir, second)).getSheet(0);
        int[] header = {R.string.name, R.string.No, R.string.dateAndTime, R.string.weight,
                R.string.unit, R.string.price, R.string.amount};
        for (int c = 0; c < header.length; c++) {
            assertEquals(s(header[c]), sheet.getCell(c, 0).getContents());
        }
        // One header row, two matching records and a total row make four rows.
        assertEquals(4, sheet.getRows());
        assertEquals("Rice", sheet.getCell(0, 1).getContents());
        assertEquals(s(R.string.total), sheet.getCell(0, 3).getContents());
        // Weight total 4.0 + 1.5 = 5.5. The amount total in column 6 is 4.0×2.5 + 1.5×2.5 = 10 +
        // 3.75 = 13.75.
        assertEquals(5.5, ((NumberCell) sheet.getCell(3, 3)).getValue(), 1e-9);
        assertEquals(13.75, ((NumberCell) sheet.getCell(6, 3)).getValue(), 1e-9);

        // Share offers the file through the FileProvider in a chooser.
        ComponentName sender = new ComponentName("com.example.mail", "com.example.mail.Send");
        // Registers an activity that answers ACTION_SEND, so the share has an app to offer.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sender);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sender, new IntentFilter(Intent.ACTION_SEND));
        row.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String uri = String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The content authority is the app's package followed by .provider.
        assertTrue(uri, uri.startsWith("content://com.talrovik.tc.scale.provider/"));
        assertTrue(uri, uri.endsWith("/_MyApp/" + second));

        // Delete asks first: Cancel keeps the entry, Delete removes it.
        deleteFirstRow(list, AlertDialog.BUTTON_NEGATIVE);
        // Cancel closed the dialog and left both entries.
        assertEquals(2, list.getAdapter().getCount());
        deleteFirstRow(list, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        // With the newest removed, the first export moves to the top.
        assertEquals(first, text(firstRow(list), R.id.tvFileName));
    }

    @Test
    public void missingPartsNoDataAndDeniedPermission() throws Exception {
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);

        // Empty parts filter nothing and name the file with their fallback strings.
        int n = SequenceCounter.getCount();
        // All four fields are empty, so no filter applies.
        String name = export(activity, "", "", "", "");
        assertEquals(s(R.string.goodsNotConfirmed) + "_"
                + s(R.string.serialNoNotConfirmed) + "_"
                + s(R.string.noStartTime) + "_"
                + s(R.string.noFinishTime) + "_" + today + "-"
                + String.format("%03d", n) + ".xls", name);
        // With no filter, all four records match: header + 4 + total = 6 rows.
        assertEquals(6, Workbook.getWorkbook(new File(dir, name)).getSheet(0).getRows());
        // An empty start time shows this fallback text in the row.
        assertEquals(s(R.string.timeNotConfirmed), text(firstRow(list), R.id.tvSt));

        // No matching record: a toast and no file.
        int files = dir.list().length;
        // No record has this name, so the list gains no entry and the helper returns null.
        assertNull(export(activity, "Wheat", "", "", ""));
        assertEquals(s(R.string.noData), ShadowToast.getTextOfLatestToast());
        assertEquals(files, dir.list().length);

        // A denied storage permission closes the screen.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(s(R.string.noStoragePermission), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Fills the form and exports; returns the new entry's file name, or null if none was added. */
    private static String export(ExportActivity activity, String... nameNoStartEnd) {
        ListView list = activity.findViewById(R.id.listView);
        int count = list.getAdapter().getCount();
        // The ids follow the order of the varargs, so fewer than four values would throw
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.etHName, R.id.etHNo, R.id.tvSt, R.id.tvEt};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setText(nameNoStartEnd[i]);
        }
        activity.findViewById(R.id.btnExport).performClick();
        // An unchanged count means the export added nothing.
        if (list.getAdapter().getCount() == count) return null;
        return text(firstRow(list), R.id.tvFileName);
    }

    private void record(String name, String no, String time, String weight, double price) throws Exception {
        WeightRecord r = new WeightRecord();
        r.setTradeName(name);
        r.setTradeNo(no);
        r.setPrice(price);
        r.setWeight(weight);
        r.setWeightUnit("kg");
        // Minute precision in the default time zone, so 18:00 lands exactly on the filter's end.
        r.setDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
        AppDatabaseDao.insertWeightRecord(r, app);
    }

    private String s(int id) {
        return app.getString(id);
    }

    private static View firstRow(ListView list) {
        // With no view to reuse, this builds a fresh row for position 0, the newest entry.
        return list.getAdapter().getView(0, null, list);
    }

    /** Clicks Delete on the first row, then the given button of the dialog it asks with. */
    private static void deleteFirstRow(ListView list, int button) {
        firstRow(list).findViewById(R.id.btnDel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Runs the work queued on the main thread, so the dismissal and any list update finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
