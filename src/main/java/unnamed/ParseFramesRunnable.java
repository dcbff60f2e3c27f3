/*
 * Calls ScaleMainActivity.invokeParseReceivedFrames on the activity it was built with, once each
 * time run is called.
 */
package unnamed;

import com.talrovik.tc.scale.ScaleMainActivity;

public class ParseFramesRunnable implements Runnable {
    private final ScaleMainActivity activity;

    public ParseFramesRunnable(ScaleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ScaleMainActivity.invokeParseReceivedFrames(this.activity);
    }
}
