/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

public class Vibration {

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millis);
    }
}
