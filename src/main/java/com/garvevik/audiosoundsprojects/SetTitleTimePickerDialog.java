/*
 * A time picker dialog that keeps a fixed title while the time changes and does nothing when it
 * stops.
 */
package com.garvevik.audiosoundsprojects;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class SetTitleTimePickerDialog extends TimePickerDialog {

    public SetTitleTimePickerDialog(Context context,
                                    OnTimeSetListener callBack, int hourOfDay, int minute,
                                    boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    /**
     * Each time the picker's time changes, the title is reset to the fixed string resource, and
     * the superclass handler is not called.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        setTitle(StringResourceIds.timePickerTitle);
    }

    /**
     * Because the superclass is not called, nothing that TimePickerDialog would do when the dialog
     * stops is run.
     */
    @Override
    protected void onStop() {
        // override it and do nothing
    }
}
