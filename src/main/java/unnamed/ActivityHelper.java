package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that have been created, weakly, so a finished screen can be collected.
 */
public class ActivityHelper {
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static void register(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }
}
