package unnamed;

import android.view.View;

import com.talrovik.tc.scale.BaseActivity;

/**
 * Sends a click on the top bar's back text to BaseActivity's static onTextBackClicked handler.
 */
public class TextBackClickListener implements View.OnClickListener {
    private final BaseActivity activity;

    public TextBackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BaseActivity.onTextBackClicked(this.activity, view);
    }
}
