/*
 * Callbacks a user-profile screen implements to receive user info and skills, and the outcomes of
 * blocking, reporting, following, decoding image or video messages, red packets and gift sending.
 */
package com.syrevan.xianka.ui.news.view;

import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.base.BaseView;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

import java.util.List;

public interface UserProfileView extends BaseView {

    void loadUserinfo(UserinfoResponse userinfo);

    void loadRentinfo(List<SkillResponse> rentinfo);

    void addBlackSuccess();

    void reportSuccess();

    void reportError(String msg);

    void showError(String msg);

    void followSuccess();

    void cancelfollowSuccess();

    /**
     * The decoded message arrives together with the decoded string, and decodeFail carries the
     * error text.
     */
    void decodeImageSuccess(ImageMessage decodeImage ,String decodeStr);

    void decodeSightSuccess(SightMessage decodeSight ,String decodeStr);

    void decodeFail(String error);

    void redPackSuccess(Message message);

    /**
     * Success and error both carry the gift and role, so the receiver can tell which send
     * finished.
     */
    void sendGiftSuccess(GiftBean gift, String role);

    void sendGiftError(String error, GiftBean gift, String role);
}
