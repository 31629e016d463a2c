/*
 * Time picker dialog that keeps a slot index in the framework picker's minute field instead of
 * real minutes. The constructor turns the start minute into a slot. When the dialog is attached,
 * the internal minute spinner is reshaped to show only the slot labels. Each time change keeps the
 * hour from moving when both fields change at once, and the positive button turns the slot back
 * into minutes for the listener.
 */
package com.ixrinia.liberty.online.common;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Time picker dialog whose minute spinner steps in TIME_PICKER_INTERVAL minutes.
 */
public class TimePickerDialogs extends TimePickerDialog {

    /**
     * This value must divide 60 evenly, because the spinner's top index and its label count are
     * derived separately. For example, 25 would give three labels but a top index of 1.
     */
    private final static int TIME_PICKER_INTERVAL = 30;
    private final OnTimeSetListener mTimeSetListener;
    private TimePicker mTimePicker;
    private int lastHour;
    private int lastMinute;

    public TimePickerDialogs(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        // Integer division truncates, so minute 45 becomes slot 1 (shown as 30) and minute 29
        // becomes slot 0.
        super(context, THEME_HOLO_LIGHT, listener, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
        lastHour = hourOfDay;
        // This stores the slot index, the same unit that onTimeChanged later receives.
        lastMinute = minute / TIME_PICKER_INTERVAL;
        mTimeSetListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Finds the framework's own picker and minute spinner by their android ids. If either
            // is missing or of another type, the exception is printed and the dialog keeps its
            // default spinner.
            this.mTimePicker = (TimePicker) findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
            // Blocking descendant focus keeps the spinners' text fields from taking focus, so a
            // minute outside the slot range cannot be typed.
            this.mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

            // The framework's internal minute spinner, looked up by its system id
            NumberPicker minutesSpinner = (NumberPicker) mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            minutesSpinner.setMinValue(0);
            // With an interval of 30, the range is 0 to 1, the same slot indices the constructor
            // stores and onClick converts.
            minutesSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format(Locale.getDefault(), "%02d", i));
            }
            minutesSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                cancel();
                break;
            case BUTTON_POSITIVE:
                if (mTimeSetListener != null) {
                    // Slot 1 becomes 30 minutes. Because super.onClick is not called, the
                    // framework does not also report the raw slot index to the listener.
                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute() * TIME_PICKER_INTERVAL);
                }
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        super.onTimeChanged(view, hour, minute);
        // Example: with lastHour 9 and lastMinute 1, a callback of (10, 0) changes both values, so
        // the hour is set back to 9 and only the minute change is kept.
        if ((lastHour != hour) && (lastMinute != minute)) {
            view.setHour(lastHour);
        } else {
            lastHour = hour;
        }
        lastMinute = minute;
    }

}
