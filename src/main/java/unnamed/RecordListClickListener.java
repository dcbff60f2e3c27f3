/*
 * Routes a view click to ScaleMainActivity.invokeOpenRecordQuery, passing the activity given at
 * construction and the clicked view.
 */
package unnamed;

import android.view.View;

import com.talrovik.tc.scale.ScaleMainActivity;

public class RecordListClickListener implements View.OnClickListener {
    private final ScaleMainActivity activity;

    public RecordListClickListener(ScaleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ScaleMainActivity.invokeOpenRecordQuery(this.activity, view);
    }
}
