// Stand-in for the outside dialog library's message/list dialog and builders, built on android.app.AlertDialog.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class ActionDialog extends AlertDialog {
    private static final int[] BUTTONS = {BUTTON_NEGATIVE, BUTTON_POSITIVE, BUTTON_NEUTRAL};

    protected ActionDialog(Context context) {
        super(context);
    }

    public static class DialogBuilder {
        private final Context context;
        private int titleRes;
        private int messageRes;
        private final List<Integer> actionTexts = new ArrayList<>();
        private final List<DialogActions.ActionListener> listeners = new ArrayList<>();

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(int resId) {
            titleRes = resId;
            return this;
        }

        public DialogBuilder setMessage(int resId) {
            messageRes = resId;
            return this;
        }

        public DialogBuilder addAction(int textRes, DialogActions.ActionListener l) {
            return addAction(0, textRes, 0, l);
        }

        /** iconRes and prop (2 = destructive) are ignored. */
        public DialogBuilder addAction(int iconRes, int textRes, int prop, DialogActions.ActionListener l) {
            actionTexts.add(textRes);
            listeners.add(l);
            return this;
        }

        public ActionDialog show() {
            final ActionDialog dialog = new ActionDialog(context);
            if (titleRes != 0) dialog.setTitle(titleRes);
            if (messageRes != 0) dialog.setMessage(context.getString(messageRes));
            // Only the first three actions get a button, as the negative, positive and neutral
            // buttons in that order, and any further action is dropped in this stub; the library's
            // dialog shows each added action.
            for (int i = 0; i < actionTexts.size() && i < BUTTONS.length; i++) {
                final int index = i;
                final DialogActions.ActionListener l = listeners.get(i);
                dialog.setButton(BUTTONS[i], context.getString(actionTexts.get(i)), (d, which) -> {
                    if (l != null) l.onClick(dialog, index);
                });
            }
            dialog.show();
            return dialog;
        }
    }

    public static class ListDialogBuilder {
        private final Context context;
        private CharSequence title;
        private int checkedIndex = -1;
        private String[] items;
        private DialogInterface.OnClickListener listener;

        public ListDialogBuilder(Context context) {
            this.context = context;
        }

        public ListDialogBuilder setTitle(int resId) {
            title = context.getString(resId);
            return this;
        }

        public ListDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ListDialogBuilder setCheckedIndex(int which) {
            checkedIndex = which;
            return this;
        }

        public ListDialogBuilder setItems(String[] items, DialogInterface.OnClickListener l) {
            this.items = items;
            this.listener = l;
            return this;
        }

        /** Returns a plain android.app.AlertDialog (list items need AlertDialog.Builder). */
        public AlertDialog show() {
            AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title);
            if (checkedIndex >= 0) {
                b.setSingleChoiceItems(items, checkedIndex, listener);
            } else {
                b.setItems(items, listener);
            }
            return b.show();
        }
    }
}
