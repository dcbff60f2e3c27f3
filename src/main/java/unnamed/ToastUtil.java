package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts for a finished action and for an error; the caller shows them.
 */
public class ToastUtil {

    public static Toast success(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast error(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
