package unnamed;

import android.content.DialogInterface;

import com.talrovik.tc.scale.ScaleMainActivity$4;

/**
 * Passes the chosen dialog index to ScaleMainActivity$4 to handle the device selection.
 */
public class ScaleDialogClickListener implements DialogInterface.OnClickListener {
    private final ScaleMainActivity$4 activity;

    public ScaleDialogClickListener(ScaleMainActivity$4 acticity) {
        this.activity = acticity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ScaleMainActivity$4.invokeOnDeviceSelected(this.activity, dialog, which);
    }
}
