package unnamed;

import android.view.View;

import com.talrovik.tc.scale.ScaleMainActivity;

/**
 * Sends a view click to the activity's static invokeOnSaveClicked handler.
 */
public class ScaleViewClickListener7 implements View.OnClickListener {
    private final ScaleMainActivity activity;

    public ScaleViewClickListener7(ScaleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ScaleMainActivity.invokeOnSaveClicked(this.activity, view);
    }
}
