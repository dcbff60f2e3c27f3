/*
 * Forwards a dialog click to ScaleMainActivity.invokeSavePrinter, passing the activity and item
 * list stored at construction together with the dialog and the which index.
 */
package unnamed;

import android.content.DialogInterface;

import com.talrovik.tc.scale.ScaleMainActivity;

import java.util.List;

public class ListDialogClickListener implements DialogInterface.OnClickListener {
    private final ScaleMainActivity activity;
    private final List items;

    public ListDialogClickListener(ScaleMainActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ScaleMainActivity.invokeSavePrinter(this.activity, this.items, dialog, which);
    }
}
