/*
 * Routes a view click to ScaleMainActivity.invokeSendPowerOffCommand, passing the activity given
 * at construction and the clicked view.
 */
package unnamed;

import android.view.View;

import com.talrovik.tc.scale.ScaleMainActivity;

public class PowerOffClickListener implements View.OnClickListener {
    private final ScaleMainActivity activity;

    public PowerOffClickListener(ScaleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ScaleMainActivity.invokeSendPowerOffCommand(this.activity, view);
    }
}
