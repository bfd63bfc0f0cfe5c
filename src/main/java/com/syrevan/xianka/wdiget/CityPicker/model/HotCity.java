package com.syrevan.xianka.wdiget.CityPicker.model;

/**
 * A city listed under the picker's hot cities.
 */
public class HotCity extends City {

    public HotCity(String name, String province, String code) {
        super(name, province, "", code);
    }
}
