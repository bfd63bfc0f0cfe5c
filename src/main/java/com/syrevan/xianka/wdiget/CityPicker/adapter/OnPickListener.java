package com.syrevan.xianka.wdiget.CityPicker.adapter;

import com.syrevan.xianka.wdiget.CityPicker.model.City;

/**
 * The outcome of the city picker.
 */
public interface OnPickListener {
    void onPick(int position, City data);

    /**
     * The picker was closed without a pick.
     */
    void onCancel();

    /**
     * The picker asks for the location; answer with CityPicker.locateComplete.
     */
    void onLocate();
}
