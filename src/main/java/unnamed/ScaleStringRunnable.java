package unnamed;

import com.talrovik.tc.scale.ScaleMainActivity$4;

/**
 * Holds the address given at construction, so the connect call can run later with it.
 */
public class ScaleStringRunnable implements Runnable {
    private final ScaleMainActivity$4 activity;

    private final String address;

    public ScaleStringRunnable(ScaleMainActivity$4 activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void run() {
        ScaleMainActivity$4.invokeConnectDevice(this.activity, this.address);
    }
}
