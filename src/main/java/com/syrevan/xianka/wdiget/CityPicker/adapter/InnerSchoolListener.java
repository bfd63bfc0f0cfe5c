package com.syrevan.xianka.wdiget.CityPicker.adapter;

import com.syrevan.xianka.wdiget.CityPicker.model.SchoolBean;

/**
 * A school was tapped in the school list.
 */
public interface InnerSchoolListener {
    void dismiss(int position, SchoolBean data);
}
