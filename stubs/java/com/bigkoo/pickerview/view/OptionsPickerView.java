// Stand-in for Android-PickerView view.OptionsPickerView: up to three linked option wheels in a dialog.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Builds its wheels from Android NumberPicker widgets in this stub, whereas the library draws its
 * own WheelView wheels, so their look and scrolling differ.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker[] pickers = new NumberPicker[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        for (int i = 0; i < pickers.length; i++) {
            final int level = i;
            pickers[i] = addWheel(false);
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (level < 2) {
                        fill(level + 1);
                    }
                }
            });
        }
    }

    /**
     * The items of each wheel: options2 holds the second wheel's list for each first-wheel item,
     * options3 the third wheel's list for each first and second item.
     */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        fill(0);
    }

    /** Shows the items of one wheel for the selection above it, then the wheels below it. */
    private void fill(int level) {
        List<?> items = itemsOf(level);
        NumberPicker picker = pickers[level];
        if (items == null) {
            for (int i = level; i < pickers.length; i++) {
                pickers[i].setVisibility(View.GONE);
            }
            return;
        }
        String[] texts = new String[Math.max(1, items.size())];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        int value = Math.min(picker.getValue(), texts.length - 1);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
        picker.setVisibility(View.VISIBLE);
        if (level < 2) {
            fill(level + 1);
        }
    }

    private List<?> itemsOf(int level) {
        if (level == 0) {
            return options1;
        }
        int first = pickers[0].getValue();
        if (level == 1) {
            return options2 != null && first < options2.size() ? options2.get(first) : null;
        }
        int second = pickers[1].getValue();
        if (options3 == null || first >= options3.size() || options3.get(first) == null
                || second >= options3.get(first).size()) {
            return null;
        }
        return options3.get(first).get(second);
    }

    /** Calls the select listener with the wheels' current indexes. */
    @Override
    public void returnData() {
        if (options.optionsSelectListener == null || options1 == null || options1.isEmpty()) {
            return;
        }
        int second = pickers[1].getVisibility() == View.VISIBLE ? pickers[1].getValue() : 0;
        int third = pickers[2].getVisibility() == View.VISIBLE ? pickers[2].getValue() : 0;
        options.optionsSelectListener.onOptionsSelect(pickers[0].getValue(), second, third, root);
    }
}
