// Stand-in for the outside dialog library's loading (progress) dialog, built on android.app.Dialog.
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog extends Dialog {

    private ProgressDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        layout.addView(bar);
        if (message != null) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        setContentView(layout);
    }

    public static class Builder {
        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        /** Kind of icon; only the loading spinner is drawn. */
        public Builder setType(int type) {
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ProgressDialog create() {
            return new ProgressDialog(context, message);
        }
    }
}
