package com.Belnolia.view.picker;

/**
 * Receives the time that a TimePickerView shows after each change; month is 1-based.
 */
public interface TimePickerCallback {
    void onTimeSelected(int year, int month, int day, int hour, int minute);
}
