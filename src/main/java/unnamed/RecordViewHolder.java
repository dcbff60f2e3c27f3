/*
 * Plain holder for one record row's views: six text views, four buttons and a check box. All
 * fields are public and none is set here, so each starts null.
 */
package unnamed;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one row of the record list.
 */
public class RecordViewHolder {
    public TextView tradeNameView;
    public TextView tradeNoView;
    public TextView weightView;
    public TextView dateView;
    public TextView priceView;
    public TextView amountView;
    public Button deleteButton;
    public Button copyButton;
    public Button printButton;
    public Button editTradeNameButton;
    public CheckBox checkBox;
}
