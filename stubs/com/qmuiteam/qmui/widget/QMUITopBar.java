// Stand-in for the outside UI library's top bar view; only used as a field type.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class QMUITopBar extends RelativeLayout {
    public QMUITopBar(Context context) {
        super(context);
    }
}
