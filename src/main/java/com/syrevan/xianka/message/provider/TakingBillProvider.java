/*
 * Shows a chat message telling the user that someone placed an order for them, as a centered line
 * with no portrait. The IM kit calls newView to inflate the item layout and store a
 * TakingBillHolder with its two TextViews as the view's tag. bindView then reads that tag, so it
 * relies on the view having come from newView. The bubble and the list summary build the same
 * sentence from sender name and service time, but only the bubble colors the trailing action text
 * and shows the received time. A tap opens OrderTakingActivity.
 */
package com.syrevan.xianka.message.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.message.TakingBillMessage;
import com.syrevan.xianka.ui.mine.bill.OrderTakingActivity;
import com.syrevan.xianka.util.DateUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 抢单消息模板 类似微信“xxx加入了群聊”提示内容
 */
@ProviderTag(messageContent = TakingBillMessage.class,centerInHorizontal = true, showPortrait = false, showReadState = false,showSummaryWithName = false)
public class TakingBillProvider extends IContainerItemProvider.MessageProvider<TakingBillMessage> {
    private static class TakingBillHolder {
        TextView tipsText;
        TextView timeText;
    }

    @Override
    public void bindView(View v, int position, TakingBillMessage content, UIMessage message) {
        bindTakingBill(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(TakingBillMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, TakingBillMessage content, UIMessage message) {

        openOrderPage(view,position, content, message);
    }

    /**
     * 新增消息气泡内容ViewHolder
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with a null parent, so layout params declared on the item's root are not
        // resolved against any parent.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_takingbill_message, null);
        TakingBillHolder holder = new TakingBillHolder();
        holder.tipsText = view.findViewById(R.id.tv_tips);
        holder.timeText = view.findViewById(R.id.tv_time);
        view.setTag(holder);
        return view;
    }

    /**
     * 消息内容自定义或改变
     */
    public void bindTakingBill(View v, int position, TakingBillMessage content, UIMessage message) {
        TakingBillHolder takingBillHolder = (TakingBillHolder) v.getTag();
        String fromuserName = content.getFromusername();
        String gamentime = content.getGamentime();
        // The sentence is sender name, fixed text, service time, then a closing three-character
        // action phrase. A null name or time is concatenated as the text "null".
        String str =fromuserName+"给你下了一个订单，服务时间为"+gamentime+"，赶紧去处理吧！去处理";
        SpannableString spannableString = new SpannableString(str);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0D5A"));
        // The span runs from length()-3 to length() and covers exactly the closing three-character
        // phrase: for a 40-character sentence it is 37..40. Changing the sentence's tail means
        // changing this offset too.
        spannableString.setSpan(colorSpan, spannableString.length()-3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        takingBillHolder.tipsText.setText(spannableString);
        // The time line is produced by DateUtil from the message's received timestamp, not from
        // the service time in the content.
        String formatRelativeTime = DateUtil.formatRelativeTime(message.getReceivedTime());
        takingBillHolder.timeText.setText(formatRelativeTime);
    }

    public Spannable buildSummary(TakingBillMessage info){
        String fromusername =  info.getFromusername();
        String gamentime =  info.getGamentime();
        // Same sentence as the bubble but with no span, so the conversation-list preview is
        // uncolored; the two strings must be edited together.
        String str =fromusername+"给你下了一个订单，服务时间为"+gamentime+"，赶紧去处理吧！去处理";
        SpannableString spannableString = new SpannableString(str);
        return new SpannableString(spannableString);
    }

    /**
     * 消息点击事件
     */
    public void openOrderPage(View view, int position, TakingBillMessage content, UIMessage message) {

        // Neither the message content nor the position is put into the intent, so the activity
        // opens without knowing which order was tapped.
        Intent intent = new Intent(view.getContext(), OrderTakingActivity.class);
        view.getContext().startActivity(intent);
    }



}
