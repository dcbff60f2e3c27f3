package unnamed;

import android.view.View;

import com.talrovik.tc.scale.ScaleMainActivity;

/**
 * Routes a view click to ScaleMainActivity.invokeSendTareCommand, passing the activity given at
 * construction and the clicked view.
 */
public class TareClickListener implements View.OnClickListener {
    private final ScaleMainActivity activity;

    public TareClickListener(ScaleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ScaleMainActivity.invokeSendTareCommand(this.activity, view);
    }
}
