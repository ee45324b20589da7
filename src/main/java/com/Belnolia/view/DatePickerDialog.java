/*
 * Lays out a dialog entirely in code: a title, a spinner-mode date picker limited to whole years
 * from startYear to endYear, and Cancel and OK buttons of equal width. Cancel only dismisses the
 * dialog. OK dismisses it and then reads the year, month and day from the picker. It passes them
 * to the callback with the month shifted to 1-based and the hour and minute fixed at 0.
 */
package com.Belnolia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Picks a day between 1 January of startYear and 31 December of endYear. OK hands the day to the
 * callback (1-based month, hour and minute 0: the start of that day) and closes the dialog.
 */
public class DatePickerDialog extends Dialog {

    public interface TimePickerCallback {
        void onTimeSet(int year, int month, int day, int hour, int minute);
    }

    private DatePicker datePicker;

    /**
     * The theme is passed straight to Dialog, and title is shown centred above the picker.
     */
    public DatePickerDialog(Context context, int theme, int startYear, int endYear, String title,
                            final TimePickerCallback callback) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(20, 20, 20, 20);
        root.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // No style: the picker falls back to its spinner mode.
        datePicker = new DatePicker(context, null, 0, 0);
        datePicker.setCalendarViewShown(false);
        Calendar bound = Calendar.getInstance();
        // clear drops the current time fields, so the lower bound is exactly midnight on 1 January
        // of startYear rather than keeping the time of day of the moment the dialog was made.
        bound.clear();
        bound.set(startYear, Calendar.JANUARY, 1);
        datePicker.setMinDate(bound.getTimeInMillis());
        // The cleared milliseconds stay at zero, so the upper bound is the last whole second of
        // endYear and its final day can still be picked.
        bound.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        datePicker.setMaxDate(bound.getTimeInMillis());
        root.addView(datePicker);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelButton = new Button(context);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button okButton = new Button(context);
        okButton.setId(android.R.id.button1);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is a field and keeps its values after dismiss, so it can still be
                // read for the callback.
                dismiss();
                if (callback != null) {
                    // getMonth is 0-based, so the picker's March arrives as 2 and is handed on as
                    // 3.
                    callback.onTimeSet(datePicker.getYear(), datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth(), 0, 0);
                }
            }
        });
        // Width 0 with weight 1 splits the row evenly between the buttons, and OK gets a copy so
        // the two buttons do not share one params object.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancelButton, half);
        buttons.addView(okButton, new LinearLayout.LayoutParams(half));
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
