/*
 * Binds an EmptyMineView to the base presenter and adds no requests of its own.
 */
package com.syrevan.xianka.ui.mine.presenter;

import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.ui.mine.view.EmptyMineView;

public class ReservePresenter extends BasePresenter<EmptyMineView> {

    public ReservePresenter() {}
}
