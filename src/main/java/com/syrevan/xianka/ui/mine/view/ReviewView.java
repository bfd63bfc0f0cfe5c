package com.syrevan.xianka.ui.mine.view;

import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

/**
 * Review screen. showImages returns the server addresses of uploaded images for the given type.
 */
public interface ReviewView extends BaseView {
    /**
     * 显示图片地址
     * @param type
     * @param serverImgs
     */
    void showImages(String type, List<String> serverImgs);

    /**
     * 网络请求失败
     * @param msg
     */
    void showError(String msg);

    /**
     * 错误信息提示
     * @param msg
     */
    void showMessage(String msg);

}
