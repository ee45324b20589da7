/*
 * Lays out a spinner-style date picker beside a 24-hour time picker, both built in code. Either
 * picker's change listener calls notifyTime, which reads all five values from the two widgets
 * rather than from the listener's arguments. So a date change also reports the time shown, and a
 * time change reports the date shown.
 */
package com.Belnolia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.Belnolia.view.picker.TimePickerCallback;

/**
 * Date and time wheels side by side (24-hour). Every change hands the whole shown time to the
 * callback, with a 1-based month.
 */
public class TimePickerView extends LinearLayout {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private TimePickerCallback callback;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // No style: both pickers fall back to their spinner mode.
        datePicker = new DatePicker(context, null, 0, 0);
        // With the calendar hidden, only the date's spinners show.
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(context, null, 0, 0);
        // The hours then run from 0 to 23, which is the range getHour reports to the callback.
        timePicker.setIs24HourView(true);
        addView(datePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // init is given the picker's own current date, so the date shown stays as it is and only
        // the listener is attached.
        datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        notifyTime();
                    }
                });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                notifyTime();
            }
        });
    }

    /**
     * No callback is needed: changes made while it is null are not reported and are not replayed
     * later.
     */
    public void setCallback(TimePickerCallback callback) {
        this.callback = callback;
    }

    void notifyTime() {
        if (callback != null) {
            // DatePicker counts months from 0, so March comes back as 2 and is sent on as 3.
            callback.onTimeSelected(datePicker.getYear(), datePicker.getMonth() + 1,
                    datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
        }
    }
}
