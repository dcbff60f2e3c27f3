package unnamed;

import android.content.DialogInterface;

import com.talrovik.tc.scale.DeviceScanCallback;

/**
 * Passes the chosen dialog index to DeviceScanCallback to handle the device selection.
 */
public class DeviceSelectClickListener implements DialogInterface.OnClickListener {
    private final DeviceScanCallback callback;

    public DeviceSelectClickListener(DeviceScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceScanCallback.invokeOnDeviceSelected(this.callback, dialog, which);
    }
}
