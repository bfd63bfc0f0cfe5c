/*
 * Screen callbacks, on top of BaseView, that deliver RedPackWalletResponse, RedPackAliResponse and
 * RedPackWeChatResponse results, or a plain message text.
 */
package com.syrevan.xianka.ui.person.view;

import com.syrevan.xianka.bean.response.RedPackAliResponse;
import com.syrevan.xianka.bean.response.RedPackWalletResponse;
import com.syrevan.xianka.bean.response.RedPackWeChatResponse;
import com.syrevan.xianka.common.base.BaseView;

public interface RedPackView extends BaseView {
    void showMessage(String message);

    void showRedPackWallet(RedPackWalletResponse redPackWalletResponse);

    void showRedPackAli(RedPackAliResponse redPackAliResponse);

    void showRedPackWeChat(RedPackWeChatResponse redPackWeChatResponse);
}
