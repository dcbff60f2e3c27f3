/*
 * Routes a view click to ScaleMainActivity.invokeShowPrinterSelect, passing the activity given at
 * construction and the clicked view.
 */
package unnamed;

import android.view.View;

import com.talrovik.tc.scale.ScaleMainActivity;

public class PrinterSetClickListener implements View.OnClickListener {
    private final ScaleMainActivity activity;

    public PrinterSetClickListener(ScaleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ScaleMainActivity.invokeShowPrinterSelect(this.activity, view);
    }
}
