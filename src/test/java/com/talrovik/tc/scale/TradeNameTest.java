/*
 * Robolectric tests that walk the trade name screens as a user would: from the main screen to the
 * manage list, through the add and edit form, and through the delete confirmation. A click only
 * records the next Intent, so each step takes that Intent from the shadow and builds the next
 * activity from it. Each test then checks list rows, toasts and stored records through
 * AppDatabaseDao. open builds a form from a started Intent, and save fills and submits it, then
 * pauses and resumes the manage screen before rows are read.
 */
package com.talrovik.tc.scale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;
import unnamed.AppDatabaseDao;
import unnamed.TradeName;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TradeNameTest {

    @Test
    public void addEditAndDeleteTradeNameFromMainScreen() {
        // The only ScaleMainActivity of this class: its parse thread runs until it is destroyed.
        Activity main = Robolectric.buildActivity(ScaleMainActivity.class).setup().get();
        // Under Robolectric the click only records the started Intent and launches nothing, so the
        // manage activity is built from that Intent by hand.
        main.findViewById(R.id.btnTradeNameManage).performClick();
        Intent toManage = shadowOf(main).getNextStartedActivity();
        assertEquals(TradeNameManageActivity.class.getName(), toManage.getComponent().getClassName());
        ActivityController<TradeNameManageActivity> manage =
                Robolectric.buildActivity(TradeNameManageActivity.class, toManage).setup();
        ListView list = manage.get().findViewById(R.id.listView);
        // Each Robolectric test starts with fresh app storage, so the list is empty before the
        // first add.
        assertEquals(0, list.getAdapter().getCount());

        // Adds Rice, A12, price 2.5 with the default box unticked; its row then shows an empty
        // default column, and the form finishes after the success toast.
        Activity form = save(manage, open(manage, null), "Rice", "A12", "2.5", false);
        assertEquals(form.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals(1, list.getAdapter().getCount());
        assertRow(list, 0, "Rice", "A12", "2.5", "");
        // The stored id is kept to check that the edit form gets this same record.
        int id = AppDatabaseDao.getTradeNameList(form).get(0).getId();

        // Edit: the form opens filled with the row, and saving changes that same row.
        Activity edit = open(manage, list.getAdapter().getView(0, null, list).findViewById(R.id.btnEdit));
        // The fallback of -1 makes this fail if the edit click does not put the id in the extras.
        assertEquals(id, edit.getIntent().getIntExtra(AppConstants.TRADE_NAME_ID_EXTRA, -1));
        assertEquals("Rice", text(edit, R.id.etTname));
        assertEquals("A12", text(edit, R.id.etTno));
        assertEquals("2.5", text(edit, R.id.etPrice));
        // Null name and number keep the prefilled Rice and A12, so only the price changes; the
        // count staying at 1 shows that the edit updated the row rather than adding one.
        save(manage, edit, null, null, "3.75", false);
        assertEquals(1, list.getAdapter().getCount());
        assertRow(list, 0, "Rice", "A12", "3.75", "");
        assertEquals(3.75, AppDatabaseDao.getTradeNameById(edit, id).getPrice(), 0);

        // Delete asks first: Cancel keeps the row, Delete removes it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDel).performClick();
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDel).performClick();
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(AppDatabaseDao.getTradeNameList(edit).isEmpty());
    }

    @Test
    public void emptyFieldsAreRefusedAndOnlyOneDefaultStays() {
        ActivityController<TradeNameManageActivity> manage =
                Robolectric.buildActivity(TradeNameManageActivity.class).setup();
        ListView list = manage.get().findViewById(R.id.listView);
        String empty = " " + manage.get().getString(R.string.cantBeEmpty);

        // Each empty field gets its own toast; nothing is saved and the form stays open.
        Activity form = save(manage, open(manage, null), "", "", "", false);
        // The toast count is cumulative for the test: three empty fields give three toasts here,
        // and the next attempt, with only the price empty, adds one more to reach 4.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(form.isFinishing());
        form = save(manage, open(manage, null), "Rice", "A12", "", false);
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(form.getString(R.string.price) + empty, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // A lone dot is not empty but is not a number, so it gets the notANumber message instead.
        form = save(manage, open(manage, null), "Rice", "A12", ".", false);
        assertEquals(form.getString(R.string.price) + " " + form.getString(R.string.notANumber),
                ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(AppDatabaseDao.getTradeNameList(form).isEmpty());

        // A new default replaces the old one, by adding and by editing.
        String def = form.getString(R.string.setAsDefault);
        save(manage, open(manage, null), "Rice", "A12", "2.5", true);
        save(manage, open(manage, null), "Corn", "B7", "1.5", true);
        assertEquals("Corn", AppDatabaseDao.getDefaultTradeName(form).getName());
        // Corn, added last, is row 0 and Rice is row 1, and the order stays the same after the
        // default moves below, so row order does not follow the default flag.
        assertRow(list, 0, "Corn", "B7", "1.5", def);
        assertRow(list, 1, "Rice", "A12", "2.5", "");

        // Edits row 1, Rice, changing only the default box; the nulls leave its fields as they
        // were filled.
        save(manage, open(manage, list.getAdapter().getView(1, null, list).findViewById(R.id.btnEdit)),
                null, null, null, true);
        assertEquals("Rice", AppDatabaseDao.getDefaultTradeName(form).getName());
        assertRow(list, 0, "Corn", "B7", "1.5", "");
        assertRow(list, 1, "Rice", "A12", "2.5", def);
    }

    /** Clicks opener (btnAdd when null) and builds the form from the intent it started. */
    private static Activity open(ActivityController<TradeNameManageActivity> manage, View opener) {
        (opener != null ? opener : manage.get().findViewById(R.id.btnAdd)).performClick();
        // getNextStartedActivity removes the Intent it returns, so each open consumes the one
        // start that its click made.
        Intent intent = shadowOf(manage.get()).getNextStartedActivity();
        assertEquals(TradeNameAddOrEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TradeNameAddOrEditActivity.class, intent).setup().get();
    }

    /** Types the non-null values into form, sets the default box, saves and resumes the list. */
    private static Activity save(ActivityController<TradeNameManageActivity> manage, Activity form,
                                 String name, String no, String price, boolean def) {
        if (name != null) ((TextView) form.findViewById(R.id.etTname)).setText(name);
        if (no != null) ((TextView) form.findViewById(R.id.etTno)).setText(no);
        if (price != null) ((TextView) form.findViewById(R.id.etPrice)).setText(price);
        ((CheckBox) form.findViewById(R.id.cbDef)).setChecked(def);
        form.findViewById(R.id.btnSave).performClick();
        // Robolectric does not return to the manage screen when the form finishes, so the helper
        // pauses and resumes it, as that return would, before any rows are read.
        manage.pause().resume();
        return form;
    }

    private static void assertRow(ListView list, int i, String name, String no, String price, String def) {
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(name, text(row, R.id.tvTname));
        assertEquals(no, text(row, R.id.tvTno));
        assertEquals(price, text(row, R.id.tvPrice));
        assertEquals(def, text(row, R.id.tvDef));
    }

    private static void clickLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // The dialog button's handler dismisses the dialog through a posted message, so the main
        // looper is idled before the dialog is checked as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
