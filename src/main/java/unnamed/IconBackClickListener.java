package unnamed;

import android.view.View;

import com.talrovik.tc.scale.BaseActivity;

/**
 * Sends a click on the top bar's back icon to BaseActivity's static onIconBackClicked handler.
 */
public class IconBackClickListener implements View.OnClickListener {
    private final BaseActivity activity;

    public IconBackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BaseActivity.onIconBackClicked(this.activity, view);
    }
}
