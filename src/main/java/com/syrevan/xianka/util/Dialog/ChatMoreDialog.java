/*
 * Action sheet for a chat partner, offering the profile, a follow toggle, clearing history,
 * report, block and cancel. The followStatus passed to the constructor sets the follow button's
 * label. For values other than "1" or "0" it hides the profile, report and follow buttons. Clicks
 * other than profile and cancel go to the ChatMoreListener given through getItemClickListener,
 * which is called without a null check and so must be set first. Every handled button then closes
 * the dialog.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.ui.person.PersonActivity;

public class ChatMoreDialog extends BaseDialog implements View.OnClickListener {
    private View rootView;
    private RadioButton personBtn, clearBtn, reportBtn, followBtn, blackBtn, cancelBtn;

    private String followStatus;
    private String userId;
    public ChatMoreDialog(Context context, float dim, int layout_id,String followStatus,String userId) {
        super(context, dim, layout_id);
        // Both are stored before initView, because initView reads followStatus to set up the
        // buttons and the profile click uses userId.
        this.followStatus = followStatus;
        this.userId = userId;
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_chat_more, null);
        setContentView(rootView);
        personBtn = rootView.findViewById(R.id.rb_person);
        clearBtn = rootView.findViewById(R.id.rb_clear);
        followBtn = rootView.findViewById(R.id.rb_follow);
        reportBtn = rootView.findViewById(R.id.rb_report);
        blackBtn = rootView.findViewById(R.id.rb_black);
        cancelBtn = rootView.findViewById(R.id.rb_cancel);


        personBtn.setOnClickListener(this);
        followBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
        blackBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Example: "1" labels the button to unfollow and "0" to follow. Any other value, such as
        // an empty string, removes the three buttons that concern the other user and leaves clear,
        // block and cancel.
        if (followStatus.equals("1")){
            followBtn.setText("取消关注");
        }else if (followStatus.equals("0")){
            followBtn.setText("去关注");
        }else {
            personBtn.setVisibility(View.GONE);
            reportBtn.setVisibility(View.GONE);
            followBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //进入他的个人主页
            case R.id.rb_person:
                // Opens the profile of the userId given to the constructor and needs no listener.
                PersonActivity.start(mContext,userId);
                dismiss();
                break;
            case R.id.rb_follow:
                // Uses the same rule as initView: only "1" maps to unfollow, and every other
                // status maps to follow.
                if (followStatus.equals("1")){
                    listener.onUnfollow();
                } else {
                    listener.onFollow();
                }
                dismiss();
                break;
            case R.id.rb_clear:
                listener.onClearChat();
                dismiss();
                break;
            case R.id.rb_report:
                listener.onReport();
                dismiss();
                break;
            //拉黑接口
            case R.id.rb_black:
                //拉黑
                listener.onBlack();
                dismiss();
                break;
            case R.id.rb_cancel:

                dismiss();
                break;
            default:
                break;
        }
    }

    private ChatMoreListener listener;

    public void getItemClickListener(ChatMoreListener chatMoreListener) {
        this.listener = chatMoreListener;
    }

    public interface ChatMoreListener {

        void onClearChat();//清空聊天记录
        void onFollow();
        void onReport();//举报
        void onUnfollow();
        void onBlack();//拉黑
    }

}
