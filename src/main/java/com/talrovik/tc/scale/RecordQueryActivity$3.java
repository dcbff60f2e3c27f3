package com.talrovik.tc.scale;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import unnamed.ToastUtil;

/**
 * Handler given to PrinterConnection; turns its status codes into toasts and closes the activity's
 * progress dialog.
 */
public class RecordQueryActivity$3 extends Handler {
    final RecordQueryActivity activity;

    RecordQueryActivity$3(RecordQueryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 101:
                ToastUtil.success(activity.context, activity.context.getString(R.string.connectionSuccessful), Toast.LENGTH_LONG).show();
                // On success the dialog closes after 1000 ms rather than at once; failure and
                // disconnect close it immediately.
                postDelayed(() -> activity.dismissProgressDialog(), 1000L);
                break;
            case 102:
                ToastUtil.error(activity.context, activity.context.getString(R.string.connectionFailed), Toast.LENGTH_LONG).show();
                activity.dismissProgressDialog();
                break;
            case 103:
                ToastUtil.error(activity.context, activity.context.getString(R.string.disconnect), Toast.LENGTH_LONG).show();
                activity.dismissProgressDialog();
                break;
            default:
                break;
        }
    }
}
