package unnamed;

import android.view.View;

import com.talrovik.tc.scale.ScaleMainActivity;

/**
 * Routes a view click to ScaleMainActivity.invokeSendF2IrCommand, passing the activity given at
 * construction and the clicked view.
 */
public class UnitClickListener implements View.OnClickListener {
    private final ScaleMainActivity activity;

    public UnitClickListener(ScaleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ScaleMainActivity.invokeSendF2IrCommand(this.activity, view);
    }
}
