package com.syrevan.xianka.ui.home.view;

import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.base.BaseView;

/**
 * Same callbacks as DynamicView except recommend, showResult and finishRefresh. Row-level
 * callbacks carry the list position.
 */
public interface DynamicShareView extends BaseView {
void showError(String error);
    /**
     * 显示评论成功
     * @param comment
     * @param position
     */
    void showDynamicComment(DynamicBeanResponse.DynamicBean dynamic,String comment,int position);

    /**
     * 点赞
     * @param dynamic
     * @param position
     */
    void showDynamicLike(DynamicBeanResponse.DynamicBean dynamic,int position);

    /**
     * 弹出分享窗
     * @param response
     */
    void showShare(ShareResponse response);

    /**
     * 显示删除成功
     * @param position
     */
    void showDynamicRemoved(int position);


    /**
     * Takes the same extra, gift and price as showGiftSent.
     */
    void showGiftFailed(String extra, GiftBean giftBean, String price);

    /**
     * 显示刷新成功
     * @param response
     * @param pagenum
     */
    void showDynamicList(int pagenum, DynamicBeanResponse response);


    /**
     * 发送礼物
     * @param extra
     * @param giftBean
     */
    void showGiftSent(String extra, GiftBean giftBean, String price);
}
