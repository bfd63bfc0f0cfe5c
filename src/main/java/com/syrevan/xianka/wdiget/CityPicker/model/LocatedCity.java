package com.syrevan.xianka.wdiget.CityPicker.model;

/**
 * The city the device was located in, shown at the top of the picker.
 */
public class LocatedCity extends City {

    public LocatedCity(String name, String province, String code) {
        super(name, province, "", code);
    }
}
