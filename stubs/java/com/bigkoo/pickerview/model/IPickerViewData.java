// Stand-in for Android-PickerView model.IPickerViewData: an option item that gives its own wheel text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {

    String getPickerViewText();
}
