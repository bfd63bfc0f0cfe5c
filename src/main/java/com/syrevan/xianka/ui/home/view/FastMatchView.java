/*
 * Callbacks a fast-match screen implements so a presenter can deliver match results, banner items,
 * separate error text for the list and for the banners, and a signal that loading has ended.
 */
package com.syrevan.xianka.ui.home.view;

import com.syrevan.xianka.bean.response.FastMatchBannerResponse;
import com.syrevan.xianka.bean.response.FastMatchResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

public interface FastMatchView extends BaseView {
void showError(String error);
    void showFastMatches(List<FastMatchResponse> responses);

    /**
     * 显示Banner
     *
     * @param adsItemList
     */
    void showBanners(List<FastMatchBannerResponse> adsItemList);

    void showBannerError(String error);

    void finishLoading();
}
