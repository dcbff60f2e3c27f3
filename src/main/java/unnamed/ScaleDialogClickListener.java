package unnamed;

import android.content.DialogInterface;

import com.talrovik.tc.scale.DeviceScanCallback;

/**
 * Passes the chosen dialog index to DeviceScanCallback to handle the device selection.
 */
public class ScaleDialogClickListener implements DialogInterface.OnClickListener {
    private final DeviceScanCallback activity;

    public ScaleDialogClickListener(DeviceScanCallback acticity) {
        this.activity = acticity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceScanCallback.invokeOnDeviceSelected(this.activity, dialog, which);
    }
}
