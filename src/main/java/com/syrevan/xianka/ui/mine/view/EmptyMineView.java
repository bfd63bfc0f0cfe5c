/*
 * Marker view type adding no callbacks beyond those inherited from BaseView.
 */
package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.common.base.BaseView;

public interface EmptyMineView extends BaseView{

}
