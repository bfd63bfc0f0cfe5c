/*
 * Holds one province for a picker, whose display text is the province name from getPickerViewText.
 * Each nested CityBean keeps a city's name and its district names as plain strings, and neither
 * class has setters.
 */
package com.syrevan.xianka.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * 省市区选择的数据（assets/province.json 的一项）：省名 name，城市列表 city，每个城市有 name 和区县列表 area
 */
public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
