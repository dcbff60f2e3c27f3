/*
 * Routes a view click to ScaleMainActivity.invokeOnSaveClicked, passing the activity given at
 * construction and the clicked view.
 */
package unnamed;

import android.view.View;

import com.talrovik.tc.scale.ScaleMainActivity;

public class SaveClickListener implements View.OnClickListener {
    private final ScaleMainActivity activity;

    public SaveClickListener(ScaleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ScaleMainActivity.invokeOnSaveClicked(this.activity, view);
    }
}
