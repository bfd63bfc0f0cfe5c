/*
 * Shows a self-introduction as a collapsible text bubble. newView stores the expandable text view
 * and the arrow label in a holder on the view's tag. bindIntro chooses the bubble side from the
 * message direction, sets the emoji-processed intro and wires the arrow to toggle between expanded
 * and retracted. The conversation summary is the intro cut to 100 characters, and the click and
 * long-click handlers do nothing.
 */
package com.syrevan.xianka.message.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.message.SelfIntroductionMessage;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.wdiget.ExpandTextView;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 自我介绍消息
 */

@ProviderTag(messageContent = SelfIntroductionMessage.class, showPortrait = true, showSummaryWithName = true,
        showReadState = false, centerInHorizontal = false)
public class SelfIntroductionMessageProvider extends IContainerItemProvider.MessageProvider<SelfIntroductionMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        //消息体
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_intro_message, null);
        SelfIntroductionViewHolder holder = new SelfIntroductionViewHolder();
        holder.intro = view.findViewById(R.id.expand_tv);
        holder.arrow = view.findViewById(R.id.tv_arrow);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, SelfIntroductionMessage data, UIMessage message) {
        bindIntro(view,i,data,message);
    }

    @Override
    public Spannable getContentSummary(SelfIntroductionMessage data) {
        return buildSummary(data);
    }

    @Override
    public Spannable getContentSummary(Context context, SelfIntroductionMessage data) {
        return buildSummaryWithContext(context, data);
    }

    @Override
    public void onItemClick(View view, int i, SelfIntroductionMessage data, UIMessage message) {
        onIntroClick(view,i,data,message);
    }

    @Override
    public void onItemLongClick(View view, int i, SelfIntroductionMessage data, UIMessage message) {
        onIntroLongClick(view,i,data,message);
    }

    private static class SelfIntroductionViewHolder {
        ExpandTextView intro;
        TextView arrow;
    }

    /**
     * A null message or a null intro gives a null summary. Longer intros keep only their first 100
     * characters; for example, a 150-character intro is cut to characters 0–99, then passed
     * through AndroidEmoji.ensure.
     */
    public Spannable buildSummaryWithContext(Context context, SelfIntroductionMessage data) {
        if (data == null) {
            return null;
        }
        String messageStr = data.getIntro();
        if (messageStr == null) {
            return null;
        }
        if (messageStr.length() > 100) {
            messageStr = messageStr.substring(0, 100);
        }
        SpannableString result = new SpannableString(AndroidEmoji.ensure(messageStr));
        return result;
    }

    public void bindIntro(View v, int position, SelfIntroductionMessage data, UIMessage message) {
        final SelfIntroductionViewHolder holder = (SelfIntroductionViewHolder) v.getTag();
        //发送消息 背景颜色变化
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            // Sent messages use the right-hand bubble, and received ones the left-hand bubble.
            v.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
        // toString keeps only the characters of the processed text, not any spans it carries.
        holder.intro.setText(AndroidEmoji.ensure(data.getIntro()).toString());
        // Each bind installs a new listener that replaces the previous one, so the toggle always
        // works on the views of the holder being bound now.
        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reads the view's current state rather than a stored flag. An expanded
                // intro retracts and gets the down icon with 全部简介; a collapsed one expands and
                // gets the up icon with 收起简介.
                if (holder.intro.isExpand()) {
                    holder.intro.retract();
                    Drawable drawable = view.getResources().getDrawable(R.drawable.news_ic_intro_down);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.arrow.setCompoundDrawables(null, null, drawable, null);
                    // The 10 dp gap between the label and the icon is converted to pixels for the
                    // current screen.
                    holder.arrow.setCompoundDrawablePadding(DensityUtil.dpToPx(10.0F));
                    holder.arrow.setText("全部简介");
                } else {
                    holder.intro.expand();
                    Drawable drawable = view.getResources().getDrawable(R.drawable.news_ic_intro_up);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.arrow.setCompoundDrawables(null, null, drawable, null);
                    holder.arrow.setCompoundDrawablePadding(DensityUtil.dpToPx(10.0F));
                    holder.arrow.setText("收起简介");
                }
            }
        });
    }

    /**
     * Returns null for every message.
     */
    public Spannable buildSummary(SelfIntroductionMessage data) {
        return null;
    }

    /**
     * Click and long-click handlers are empty, so only the arrow reacts to taps.
     */
    public void onIntroClick(View view, int i, SelfIntroductionMessage data, UIMessage message) {
    }
    public void onIntroLongClick(View view, int position, SelfIntroductionMessage content, UIMessage message) {
    }
}
