// Stand-in for the outside date-time picker library, built on android.app.DatePickerDialog and TimePickerDialog.
package unnamed;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class TimePicker {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final TimePickerBuilder b;
    private Calendar date;

    private TimePicker(TimePickerBuilder b) {
        this.b = b;
        this.date = b.date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void show() {
        final Calendar c = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        DatePickerDialog dd = new DatePickerDialog(b.context, (view, year, month, day) -> {
            c.set(year, month, day);
            // Only the hour and minute flags of type are read, and either one opens a full
            // hour-and-minute dialog, while the date dialog always opens and seconds are always
            // zero; the picker library this imitates shows only the wheels whose type flags are
            // true.
            if (b.type[3] || b.type[4]) {
                TimePickerDialog td = new TimePickerDialog(b.context, (tv, hour, minute) -> {
                    c.set(Calendar.HOUR_OF_DAY, hour);
                    c.set(Calendar.MINUTE, minute);
                    deliver(c);
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                decorate(td, td);
                td.show();
            } else {
                deliver(c);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (b.start != null) dd.getDatePicker().setMinDate(b.start.getTimeInMillis());
        if (b.end != null) dd.getDatePicker().setMaxDate(b.end.getTimeInMillis());
        decorate(dd, dd);
        dd.show();
    }

    /** Title, button texts and outside-cancel; the dialogs handle their own button clicks. */
    private void decorate(android.app.AlertDialog d, DialogInterface.OnClickListener self) {
        if (b.titleText != null) d.setTitle(b.titleText);
        if (b.submitText != null) d.setButton(DialogInterface.BUTTON_POSITIVE, b.submitText, self);
        if (b.cancelText != null) d.setButton(DialogInterface.BUTTON_NEGATIVE, b.cancelText, self);
        d.setCanceledOnTouchOutside(b.outSideCancelable);
    }

    private void deliver(Calendar c) {
        // The view argument is always null in this stub, whereas the picker library passes the
        // view that was clicked to confirm.
        if (b.listener != null) b.listener.onTimeSelect(c.getTime(), null);
    }

    public static class TimePickerBuilder {
        final Context context;
        final OnTimeSelectListener listener;
        boolean[] type = {true, true, true, false, false, false};
        String cancelText, submitText, titleText;
        boolean outSideCancelable = true;
        Calendar date, start, end;

        public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public TimePickerBuilder setType(boolean[] type) { this.type = type; return this; }
        public TimePickerBuilder setCancelText(String text) { cancelText = text; return this; }
        public TimePickerBuilder setSubmitText(String text) { submitText = text; return this; }
        // Sizes, cycling, labels and highlight have no counterpart in Android's picker dialogs.
        public TimePickerBuilder setSubmitTextSize(int size) { return this; }
        public TimePickerBuilder setTitleSize(int size) { return this; }
        public TimePickerBuilder setTitleText(String text) { titleText = text; return this; }
        public TimePickerBuilder setCyclic(boolean cyclic) { return this; }
        public TimePickerBuilder setOutSideCancelable(boolean b) { outSideCancelable = b; return this; }
        public TimePickerBuilder setDate(Calendar date) { this.date = date; return this; }
        public TimePickerBuilder setRangeDate(Calendar start, Calendar end) { this.start = start; this.end = end; return this; }
        public TimePickerBuilder setLabel(String y, String mo, String d, String h, String mi, String s) {
            return this;
        }
        public TimePickerBuilder setCenterLabel(boolean b) { return this; }
        public TimePickerBuilder setHighlightEnabled(boolean b) { return this; }

        public TimePicker build() {
            return new TimePicker(this);
        }
    }
}
