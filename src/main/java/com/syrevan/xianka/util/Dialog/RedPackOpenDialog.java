/*
 * Shows a red-packet popup whose texts depend on the packet status ("0", "1" or "2") and on
 * whether the current user sent the message. The constructor inflates the views through initView,
 * loads the avatar and fills either the unopened or the opened layout. For sent messages,
 * showSentState fills the unopened layout with the recipient's nickname or id. Tapping the status
 * text reports onOpen to the listener and closes the dialog; the close icon only closes it.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.db.entity.User;
import com.syrevan.xianka.message.RedPackMessage;
import com.syrevan.xianka.wdiget.CircleImageView;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imlib.model.Message;

/*所有弹出红包打开界面的合集*/

public class RedPackOpenDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set from the message direction in the constructor and used by each status branch to choose
     * between sender and receiver texts.
     */
    private boolean                 isSender = false;//是否是发送者
    private CircleImageView         avatarView;//头像
    private LinearLayout            openedLayout;//已领取红包布局
    private TextView                openedTitleView;//打开的标题
    private TextView                openedPriceView;//打开的金额
    private TextView                openedStatusView;//打开的状态
    private LinearLayout            notOpenLayout;//未打开布局
    private TextView                notOpenTitleView;//未打开的标题
    private TextView                notOpenSubtitleView;//未打开的副标题
    private TextView                notOpenStatusView;//未打开的状态
    private ImageView               closeView;//关闭
    private OpenListener            listener;
    private View                    rootView;


    /**
     * initView must run first, because every branch below writes into views it looks up.
     */
    public RedPackOpenDialog(Context context, int gravity, RedPackMessage message, Message msg) {
        super(context, 1.0f, gravity);
        initView(context);
        if (msg.getMessageDirection() == Message.MessageDirection.SEND) {
            isSender = true;
            // For sent messages the avatar comes from the stored Prefs value rather than from the
            // message's user info.
            ImageLoader.getInstance().displayImage(Prefs.getString("aevter"), avatarView);//显示自己的头像
        } else {
            isSender = false;
            ImageLoader.getInstance().displayImage(message.getUserInfo().getPortraitUri().toString(), avatarView);//加载图像
        }
        // The opened layout starts hidden; only the receiver's status-"1" branch shows it, along
        // with hiding the unopened layout.
        openedLayout.setVisibility(View.GONE);//默认隐藏已领取布局
        switch (message.getStatus()) {
            case "0":
                //未领取
                if (isSender) {
                    notOpenStatusView.setText("待对方回复");//待对方回复
                    // Sender branches set only the status text here and delegate title and
                    // subtitle to showSentState.
                    showSentState(message,msg);//显示我发给他的红包打开界面
                } else {
                    notOpenTitleView.setText(message.getUserInfo().getName());//名字
                    // The packet type string "video" selects the video wording; any other type
                    // gets the private-message wording.
                    if (message.getType().equals("video")) {//视频红包
                        notOpenSubtitleView.setText("给你发了一个视频红包问答");//副标题
                        notOpenStatusView.setText("回复自拍视频领取");//状态
                    } else {
                        notOpenSubtitleView.setText("给你发了一个私信红包问答");//副标题
                        notOpenStatusView.setText("回复私信领取");//状态
                    }
                }
                break;
            case "1":
                //已领取
                if (isSender) {
                    notOpenStatusView.setText("对方已领取");//对方已领取
                    showSentState(message, msg);
                } else {
                    openedLayout.setVisibility(View.VISIBLE);//显示已领取布局
                    notOpenLayout.setVisibility(View.GONE);//隐藏未领取布局
                    // The clickable status text is hidden too, so in this state the dialog can
                    // only be closed with the close icon.
                    notOpenStatusView.setVisibility(View.GONE);//隐藏未领取低部的状态
                    if (message.getType().equals("video")) {
                        openedTitleView.setText("已领取" + message.getUserInfo().getName() + "的视频问答红包");
                    } else {
                        openedTitleView.setText("已领取" + message.getUserInfo().getName() + "的私信问答红包");//内容
                    }
                    openedPriceView.setText(message.getPrice());//金额
                    openedStatusView.setText("领取成功");//状态
                }
                break;
            case "2":
                //已回复,但还未领取
                if (isSender) {
                    notOpenStatusView.setText("待对方领取");
                    showSentState(message, msg);
                }
                else {
                    notOpenTitleView.setText(message.getUserInfo().getName());//名字
                    if (message.getType().equals("video")) {
                        notOpenSubtitleView.setText("给你发了一个视频红包问答");//副标题
                        notOpenStatusView.setText("开红包");//状态
                    } else {
                        notOpenSubtitleView.setText("给你发了一个私信红包问答");//副标题
                        notOpenStatusView.setText("开红包");//状态
                    }
                }
                break;
            // An unrecognized status leaves the unopened layout with whatever text the layout file
            // provides.
            default:
                break;
        }
    }

    /**
     * Looks up the recipient locally by the target id with every "youzu" removed, so "youzu123"
     * becomes "123". The nickname is shown when the user is found, otherwise the bare id.
     */
    private void showSentState(RedPackMessage message, Message msg){//显示我发给他的红包打开界面
        notOpenTitleView.setText("我");
        User user = DatabaseManager.getInstance().findUserById(msg.getTargetId().replace("youzu",""));
        if (user != null) {//本地有该用户，显示昵称
            if (message.getType().equals("video")) {
                notOpenSubtitleView.setText("发送给" + user.getNickname() + "的视频红包问答");
            } else {
                notOpenSubtitleView.setText("发送给" + user.getNickname() + "的私信红包问答");
            }
        } else {//本地没有该用户，显示id
            if (message.getType().equals("video")) {
                notOpenSubtitleView.setText("发送给" + msg.getTargetId().replace("youzu","") + "的视频红包问答");
            } else {
                notOpenSubtitleView.setText("发送给" + msg.getTargetId().replace("youzu","") + "的私信红包问答");
            }
        }
        // Clears the status text's background for the sender view; it stays clickable, so tapping
        // it still fires onOpen.
        notOpenStatusView.setBackgroundResource(R.color.transparent);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_red_packet, null);
        setContentView(rootView);
        avatarView = rootView.findViewById(R.id.iv_header);//头像

        openedLayout = rootView.findViewById(R.id.ll_opened);//已领取红包布局
        openedTitleView = rootView.findViewById(R.id.tv_opend_title);
        openedPriceView = rootView.findViewById(R.id.tv_opend_price);
        openedStatusView = rootView.findViewById(R.id.tv_opend_status);

        notOpenLayout = rootView.findViewById(R.id.ll_not_open);//未领取红包布局
        notOpenTitleView = rootView.findViewById(R.id.tv_not_open_title);
        notOpenSubtitleView = rootView.findViewById(R.id.tv_not_open_sutitle);
        notOpenStatusView = rootView.findViewById(R.id.tv_not_open_status);
        closeView = rootView.findViewById(R.id.iv_close);

        // One shared handler serves both views and tells them apart by id in onClick.
        notOpenStatusView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            // The listener is called before dismiss, so it runs while the dialog is still showing.
            case R.id.tv_not_open_status:
                if (listener != null) {
                    listener.onOpen();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    //设置打开红包的监听
    public void setOpenListener(OpenListener listener) {
        this.listener = listener;
    }

    //开红包监听
    public interface OpenListener {
        void onOpen();
    }
}
