package com.syrevan.xianka.ui.home.view;

import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.RecommendResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.common.base.BaseView;

/**
 * Screen contract for the feed. Comment, like and removal callbacks carry the list position so a
 * single row can be updated.
 */
public interface DynamicView extends BaseView {

    /**
     * 动态列表
     * @param response
     */
    void showDynamicList(int pagenum, DynamicBeanResponse response);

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
     * 热门推荐
     * @param response
     */
    void showRecommend(RecommendResponse response);

    /**
     * 弹出分享窗
     * @param response
     */
    void showShare(ShareResponse response);

    void showError(String error);

    void showResult(String content, int forwhat);

    /**
     * Ends the refresh state on its own, apart from the list callbacks.
     */
    void finishRefresh();

    /**
     * 发送礼物
     * @param extra
     * @param giftBean
     */
    void showGiftSent(String extra, GiftBean giftBean, String price);


    /**
     * 发送失败
     * @param extra
     * @param giftBean
     */
    void showGiftFailed(String extra, GiftBean giftBean, String price);

    /**
     * 显示删除成功
     * @param position
     */
    void showDynamicRemoved(int position);

}
