package unnamed;

import android.view.View;

import com.talrovik.tc.scale.ScaleMainActivity;

/**
 * Routes a view click to ScaleMainActivity.invokeSendZeroCommand, passing the activity given at
 * construction and the clicked view.
 */
public class ZeroClickListener implements View.OnClickListener {
    private final ScaleMainActivity activity;

    public ZeroClickListener(ScaleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ScaleMainActivity.invokeSendZeroCommand(this.activity, view);
    }
}
