/*
 * Renders red-packet messages as bubbles with the sender's portrait and read state. newView caches
 * the icon, content, status and type views in a RedPackViewHolder on the tag. bindRedPack fills
 * these views from the message content, its status and type strings, and whether the local user
 * sent it. The conversation summary prefixes the content with a red-packet label, and clicks have
 * no effect.
 */
package com.syrevan.xianka.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.message.RedPackMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 红包消息提供者
 */

@ProviderTag(messageContent = RedPackMessage.class, showPortrait = true, showSummaryWithName = true,
        showReadState = true, centerInHorizontal = false)
public class RedPackMessageProvider extends IContainerItemProvider.MessageProvider<RedPackMessage> {
    private Context context;

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        //消息体
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_redpack_message, null);
        final RedPackViewHolder holder = new RedPackViewHolder();
        holder.icon = view.findViewById(R.id.iv_red);
        holder.content = view.findViewById(R.id.tv_content);
        holder.status = view.findViewById(R.id.tv_status);
        holder.type = view.findViewById(R.id.tv_type);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, RedPackMessage data, UIMessage message) {
        bindRedPack(view,i,data,message);
    }

    @Override
    public Spannable getContentSummary(RedPackMessage data) {
        return buildSummary(data);
    }

    @Override
    public Spannable getContentSummary(Context context, RedPackMessage data) {
        return buildSummaryWithContext(context, data);
    }

    @Override
    public void onItemClick(View view, int i, RedPackMessage data, UIMessage message) {
        onRedPackClick(view, i, data, message);
    }

    private static class RedPackViewHolder {
        ImageView icon;
        TextView content;
        TextView status;
        TextView type;
    }

    public void bindRedPack(View v, int position, RedPackMessage data, UIMessage message) {
        // Falls back to the view's own context when binding runs before newView has stored one.
        if (context==null)context = v.getContext();
        RedPackViewHolder holder = (RedPackViewHolder) v.getTag();
        holder.content.setText(data.getContent());
        //设置红包状态，自己的红包或者自己领取别人的红包
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            // The sender sees whether the packet is still waiting ("0") or already claimed ("1").
            // Only these two statuses set any text.
            switch (data.getStatus()){
                case "0":
                    holder.status.setText("待对方回复领取");
                    break;
                case "1":
                    holder.status.setText("对方已领取");
                    break;
            }
        } else {
            // The receiver sees how to claim it: a video reply when the type is "video", otherwise
            // a private message. The theme label after this switch uses the same type test.
            switch (data.getStatus()){
                case "0":
                    if (data.getType().equals("video"))
                        holder.status.setText("回复视频领取");
                    else
                        holder.status.setText("回复私信领取");
                    break;
                case "1":
                    holder.status.setText("已领取");
                    break;
            }
        }
        //设置红包主题
        if(data.getType().equals("video"))
            holder.type.setText("视频红包问答");
        else
            holder.type.setText("私信红包问答");
    }

    public Spannable buildSummaryWithContext(Context context, RedPackMessage data) {
        // The label is followed by the content as stored; for example, content "10元" gives "[红包]
        // 10元".
        return new SpannableString("[红包] " + data.getContent());
    }

    public Spannable buildSummary(RedPackMessage data) {
        // Returns null for every message.
        return null;
    }

    /**
     * Empty body, so tapping a red packet does nothing.
     */
    public void onRedPackClick(View view, int i, RedPackMessage data, UIMessage message) {
    }
}
