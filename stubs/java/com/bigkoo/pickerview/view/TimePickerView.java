// Stand-in for Android-PickerView view.TimePickerView: date and time wheels within a range, in a dialog.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows each date and time field on an Android NumberPicker in this stub, whereas the library
 * draws its own WheelView wheels.
 */
public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] FIELD_MIN = {1, 0, 1, 0, 0, 0};
    private static final int[] FIELD_MAX = {9999, 11, 31, 23, 59, 59};

    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final int[] values = new int[FIELDS.length];
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? options.startDate : calendar(1900, 0, 1, 0, 0, 0);
        end = options.endDate != null ? options.endDate : calendar(2100, 11, 31, 23, 59, 59);
        Calendar now = Calendar.getInstance();
        if (now.before(start)) {
            now = start;
        } else if (now.after(end)) {
            now = end;
        }
        for (int i = 0; i < FIELDS.length; i++) {
            final int index = i;
            values[i] = now.get(FIELDS[i]);
            boolean shown = options.type != null && i < options.type.length && options.type[i];
            pickers[i] = addWheel(shown);
            final String label = options.labels != null && i < options.labels.length && options.labels[i] != null
                    ? options.labels[i] : "";
            pickers[i].setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    int shownValue = FIELDS[index] == Calendar.MONTH ? value + 1 : value;
                    return String.format(Locale.US, index == 0 ? "%d" : "%02d", shownValue) + label;
                }
            });
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    values[index] = newVal;
                    applyLimits();
                }
            });
        }
        applyLimits();
    }

    private static Calendar calendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    /** Narrows each wheel to the range and the days of the chosen month, field by field. */
    private void applyLimits() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = FIELD_MIN[i];
            int max = FIELD_MAX[i];
            if (field == Calendar.DAY_OF_MONTH) {
                max = calendar(values[0], values[1], 1, 0, 0, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            if (atStart) {
                min = Math.max(min, start.get(field));
            }
            if (atEnd) {
                max = Math.min(max, end.get(field));
            }
            values[i] = Math.max(min, Math.min(max, values[i]));
            atStart = atStart && values[i] == start.get(field);
            atEnd = atEnd && values[i] == end.get(field);
            NumberPicker picker = pickers[i];
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(values[i]);
            picker.setWrapSelectorWheel(false);
        }
    }

    @Override
    protected void returnData() {
        if (options.timeSelectListener != null) {
            Calendar picked = calendar(values[0], values[1], values[2], values[3], values[4], values[5]);
            options.timeSelectListener.onTimeSelect(picked.getTime(), root);
        }
    }
}
