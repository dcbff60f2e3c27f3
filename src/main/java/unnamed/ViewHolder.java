package unnamed;

import android.widget.Button;
import android.widget.TextView;

/**
 * The views of one row of the export list.
 */
public class ViewHolder {
    public TextView endTimeView;
    public TextView holderNameView;
    public TextView holderNoView;
    public TextView startTimeView;
    public TextView fileNameView;
    public Button shareButton;
    public Button deleteButton;
}
