/*
 * Shows tip messages as centered, portrait-less lines in a chat and colors the named person
 * wherever that name first appears in the tip text. newView inflates the tip layout and keeps its
 * single TextView in a TipsHolder stored as the view tag. bindTips reads that holder back on every
 * bind and builds the colored text. The conversation-list summary uses the same text without any
 * coloring.
 */
package com.syrevan.xianka.message.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.message.TipsMessage;
import com.syrevan.xianka.util.AppUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 自定义消息模板 类似微信“xxx加入了群聊”提示内容
 */
@ProviderTag(messageContent = TipsMessage.class,centerInHorizontal = true, showPortrait = false, showReadState = false,showSummaryWithName = false)
public class TipsProvider extends IContainerItemProvider.MessageProvider<TipsMessage> {
    private static class TipsHolder {
        TextView tipsText;
    }

    @Override
    public void bindView(View v, int position, TipsMessage content, UIMessage message) {
        bindTips(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(TipsMessage data) {

        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, TipsMessage content, final UIMessage message) {

        onTipsClick(view,position, content, message);
    }

    /**
     * 新增消息气泡内容ViewHolder
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_tips_message, null);
        TipsHolder holder = new TipsHolder();
        holder.tipsText = view.findViewById(R.id.tv_tips);
        view.setTag(holder);
        return view;
    }

    /**
     * 消息内容自定义或改变，高亮文本中的名字
     */
    public void bindTips(View v, int position, TipsMessage content, final UIMessage message) {
        // The holder must come from newView; a view from elsewhere would have no TipsHolder tag
        // and the cast would fail.
        final TipsHolder tipsHolder = (TipsHolder) v.getTag();
        String txt =  content.getTxt();
        String name =  content.getName();

        // Empty text clears the TextView explicitly: views are recycled, so skipping this branch
        // would leave an earlier tip on screen.
        if(!AppUtils.isEmptyString(txt)){
            SpannableString spannableString = new SpannableString(txt);
            if(!AppUtils.isEmptyString(name)){
                // Only the first occurrence is colored. Example: text "xy joined", name "xy" gives
                // start 0 and end 2. If the name is absent, indexOf returns -1 and no span is
                // added.
                int startindex =  txt.indexOf(name);
                int endindex = startindex+name.length();
                // The second test rejects a zero-length range, so a span is set only for a real,
                // found match.
                if(startindex != -1 &&  startindex<endindex){
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0D5A"));
                    spannableString.setSpan(colorSpan, startindex, endindex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            // If the name is empty, the text is still shown, just without a colored part.
            tipsHolder.tipsText.setText(spannableString);
        } else {
            tipsHolder.tipsText.setText("");
        }

    }

    public Spannable buildSummary(TipsMessage info) {

        // Only null is checked here, unlike the emptiness checks in bindTips. A null text yields
        // an empty summary instead of being passed to SpannableString.
        if(info.getTxt() != null) {
            SpannableString spannableString = new SpannableString(info.getTxt());
            return new SpannableString(spannableString);
        }else{
            return new SpannableString("");
        }
    }
    /**
     * 消息点击事件
     */
    public void onTipsClick(View view, int position, TipsMessage content, final UIMessage message) {
    }
}
