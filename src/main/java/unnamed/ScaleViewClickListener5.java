package unnamed;

import android.view.View;

import com.talrovik.tc.scale.ScaleMainActivity;

/**
 * Sends a view click to the activity's static invokeSendPowerOffCommand handler.
 */
public class ScaleViewClickListener5 implements View.OnClickListener {
    private final ScaleMainActivity activity;

    public ScaleViewClickListener5(ScaleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ScaleMainActivity.invokeSendPowerOffCommand(this.activity, view);
    }
}
