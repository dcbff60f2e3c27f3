/*
 * Robolectric tests that build real activities through setup(), which runs create, start and
 * resume before any check. They check the main screen's views and click listeners, and check that
 * both the back icon and the back text finish the add/edit screen. They also check that
 * LiveDataTransformations.map and switchMap deliver values in order.
 */
package com.talrovik.tc.scale;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.LiveDataTransformations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void mainScreenShowsWeightStatusAndButtons() {
        ScaleMainActivity activity = Robolectric.buildActivity(ScaleMainActivity.class).setup().get();
        // Before any frame arrives, each of the five status labels must show this disabled colour.
        int disabled = activity.getResources().getColor(R.color.tvStatusDisable);
        assertTrue(activity.findViewById(R.id.tvWeight).isShown());
        assertTrue(activity.findViewById(R.id.tvUnit) instanceof TextView);
        for (int id : new int[]{R.id.tvTare, R.id.tvZero, R.id.tvPeak, R.id.tvHold, R.id.tvStb}) {
            TextView status = activity.findViewById(id);
            assertTrue(status.isShown());
            assertEquals(disabled, status.getCurrentTextColor());
        }
        for (int id : new int[]{R.id.btnBlueTooth, R.id.btnTradeNameManage, R.id.btnRecordList, R.id.btnPrinterSet}) {
            assertTrue(((ImageButton) activity.findViewById(id)).hasOnClickListeners());
        }
        for (int id : new int[]{R.id.btnZero, R.id.btnTare, R.id.btnUnit, R.id.btnSave, R.id.btnOff}) {
            Button button = activity.findViewById(id);
            assertTrue(button.isShown() && button.hasOnClickListeners() && button.getText().length() > 0);
        }
        // btnHold is only checked as shown; no listener is asserted for it.
        assertTrue(activity.findViewById(R.id.btnHold).isShown());
    }

    @Test
    public void backIconAndBackTextCloseTheScreen() {
        TradeNameAddOrEditActivity byIcon = Robolectric.buildActivity(TradeNameAddOrEditActivity.class).setup().get();
        // Built with no id extra, the screen takes the Add title.
        assertEquals(byIcon.getString(R.string.add), ((TextView) byIcon.findViewById(R.id.tvTitle)).getText().toString());
        assertFalse(byIcon.isFinishing());
        // performClick runs the listener at once, so isFinishing can be read on the next line.
        byIcon.findViewById(R.id.icBackBtn).performClick();
        assertTrue(byIcon.isFinishing());

        TradeNameAddOrEditActivity byText = Robolectric.buildActivity(TradeNameAddOrEditActivity.class).setup().get();
        byText.findViewById(R.id.tvBack).performClick();
        assertTrue(byText.isFinishing());
    }

    @Test
    public void mapAndSwitchMapDeliverTransformedValues() {
        MutableLiveData<Integer> source = new MutableLiveData<>();
        List<String> mapped = new ArrayList<>();
        // observeForever keeps the mapped LiveData active without a lifecycle owner, so each
        // setValue is delivered at once: 1 gives "#1", then 2 gives "#2".
        LiveDataTransformations.map(source, x -> "#" + x).observeForever(mapped::add);
        source.setValue(1);
        source.setValue(2);
        assertEquals(java.util.Arrays.asList("#1", "#2"), mapped);

        MutableLiveData<String> first = new MutableLiveData<>();
        MutableLiveData<String> second = new MutableLiveData<>();
        MutableLiveData<Boolean> pick = new MutableLiveData<>();
        List<String> switched = new ArrayList<>();
        LiveData<String> result = LiveDataTransformations.switchMap(pick, useFirst -> useFirst ? first : second);
        result.observeForever(switched::add);
        pick.setValue(true);
        first.setValue("a");
        pick.setValue(false);
        // The old source no longer reaches the result once switched away.
        first.setValue("stale");
        second.setValue("b");
        // The same source again keeps the one subscription: no value is delivered twice.
        pick.setValue(false);
        // Trace: true selects first, which sends "a". false swaps to second, so "stale" is dropped
        // and "b" arrives. The repeated false returns the same second, and nothing is added.
        assertEquals(java.util.Arrays.asList("a", "b"), switched);
    }
}
