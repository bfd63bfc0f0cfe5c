/*
 * Renders centered notice messages in the chat list from a JSON payload, with a layout chosen by
 * the message type. newView inflates the item and caches its child views in a NoticeViewHolder on
 * the view's tag, which bindNotice reads back, so a view must come from newView before it is
 * bound. A "txt" payload fills a title, a body and a relative time, an "imagetxt" payload fills an
 * optional caption and a banner image, and any other type leaves the view unchanged. Clicks parse
 * the same payload to open a link or a profile, and the conversation summary shows the payload's
 * msg text.
 */
package com.syrevan.xianka.message.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.message.NoticeMessage;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DateUtil;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息提醒类型
 */

@ProviderTag(messageContent = NoticeMessage.class, showPortrait = false, showSummaryWithName = false,
        showReadState = false, centerInHorizontal = true)
public class NoticeMessageProvider extends IContainerItemProvider.MessageProvider<NoticeMessage> {
    private Context context;

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        //消息体
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_notice_message, null);
        NoticeViewHolder holder = new NoticeViewHolder();
        holder.imageTextLayout = view.findViewById(R.id.ll_imagetxt);
        holder.banner = view.findViewById(R.id.iv_banner);
        holder.text = view.findViewById(R.id.tv_text);
        holder.goButton = view.findViewById(R.id.tv_go);
        holder.textLayout = view.findViewById(R.id.ll_txt);
        holder.timeText = view.findViewById(R.id.tv_time);
        holder.titleText = view.findViewById(R.id.tv_txt_title);
        holder.bodyText = view.findViewById(R.id.tv_txt);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, NoticeMessage data, UIMessage message) {
        bindNotice(view,i,data,message);
    }

    @Override
    public Spannable getContentSummary(NoticeMessage data) {
        return buildSummary(data);
    }

    @Override
    public Spannable getContentSummary(Context context, NoticeMessage data) {
        return buildSummaryWithContext(context, data);
    }

    @Override
    public void onItemClick(View view, int i, NoticeMessage data, UIMessage message) {
        handleClick(view,i,data,message);
    }

    /**
     * Child views looked up once in newView; the txt and imagetxt layouts live in the same item,
     * and bindNotice shows one container and hides the other.
     */
    private static class NoticeViewHolder {
        private LinearLayout imageTextLayout;
        private ImageView banner;
        private TextView text;
        private TextView goButton;
        private LinearLayout textLayout;
        private TextView timeText;
        private TextView titleText;
        private TextView bodyText;
    }


    public void bindNotice(View view, int i, NoticeMessage data, UIMessage message) {
        final NoticeViewHolder holder = (NoticeViewHolder) view.getTag();
        // Both the type and the JSON string must be non-empty; otherwise binding does nothing and
        // the view keeps whatever it last displayed.
        if (!AppUtils.isEmptyString(data.getType()) && !AppUtils.isEmptyString(data.getData())) {
            try {
                JSONObject r = new JSONObject(data.getData());
                if (data.getType().equals("txt")) {
                    holder.textLayout.setVisibility(View.VISIBLE);
                    holder.imageTextLayout.setVisibility(View.GONE);
                    String name = r.optString("name");
                    // getString throws when msg is missing, which jumps to the catch and skips the
                    // rest of this branch, including the time.
                    String content = r.getString("msg");
                    // The title is the text before the first full-width colon, or the whole
                    // message when there is none. For example, msg "系统通知：内容" gives the title
                    // "系统通知", while the body below still shows the full message.
                    String[] s = content.split("：");
                    holder.titleText.setText(s[0]);
                    if (!AppUtils.isEmptyString(name)) {
                        SpannableString ss = new SpannableString(content);
                        // Only the first occurrence of name is coloured orange and underlined; if
                        // name is not in the message, start is -1 and the body is shown plain.
                        int start = content.indexOf(name);
                        int end = start + name.length();
                        if (start != -1 && start < end) {
                            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9704")), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            ss.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            holder.bodyText.setText(ss);
                        }else{
                            holder.bodyText.setText(content);
                        }
                    } else {
                        holder.bodyText.setText(content);
                    }
                    // The time label comes from when this client received the message, formatted
                    // relative to now by DateUtil.
                    holder.timeText.setText(DateUtil.formatRelativeTime(message.getReceivedTime()));
                } else if (data.getType().equals("imagetxt")) {
                    holder.textLayout.setVisibility(View.GONE);
                    holder.imageTextLayout.setVisibility(View.VISIBLE);
                    // Both msg and image are required here. A missing key aborts through the catch
                    // after the visibility toggles above have already run.
                    String content = r.getString("msg");
                    if (!AppUtils.isEmptyString(content)) {
                        holder.text.setVisibility(View.VISIBLE);
                        holder.text.setText(content);
                    } else {
                        holder.text.setVisibility(View.GONE);
                    }
                    String banner = r.getString("image");
                    holder.banner.setVisibility(View.VISIBLE);
                    holder.goButton.setVisibility(View.VISIBLE);
                    // The banner is fetched asynchronously by the image loader from the image
                    // value exactly as sent.
                    ImageLoader.getInstance().displayImage(banner,holder.banner);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The summary is the payload's msg text. Any JSON failure, including a missing msg, falls back
     * to the fixed prompt below.
     */
    public Spannable buildSummaryWithContext(Context context, NoticeMessage data) {
        try {
            JSONObject r = new JSONObject(data.getData());
            String content = r.getString("msg");
            return new SpannableString(content);

        } catch (JSONException e) {
        }
        return new SpannableString("您有新的消息，请及时查看处理");
    }

    /**
     * A non-empty target takes precedence and is opened as a link. Only when there is no target
     * does a txt message open the sender's profile from fromid. An imagetxt message never reads
     * fromid, so without a target its click does nothing.
     */
    public void handleClick(View view, int i, NoticeMessage data, UIMessage message) {
        if (!AppUtils.isEmptyString(data.getType()) && !AppUtils.isEmptyString(data.getData())) {
            String fromid = null;
            try {
                JSONObject r = new JSONObject(data.getData());
                String target = r.optString("target");
                if (data.getType().equals("txt")) {
                    fromid = r.optString("fromid");
                }
                if (!AppUtils.isEmptyString(target)) {
                    AppUtils.openLink(view.getContext(), target, "");
                } else if (!AppUtils.isEmptyString(fromid)) {
                    PersonActivity.start(view.getContext(), fromid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for every message.
     */
    public Spannable buildSummary(NoticeMessage data) {
        return null;
    }
}
