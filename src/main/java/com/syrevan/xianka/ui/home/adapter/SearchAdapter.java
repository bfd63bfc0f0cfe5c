/*
 * Lists user search results and colors the first match of the search keyword inside each nickname
 * and user ID. The RecyclerView callbacks hand off to createItemViewHolder and bindItemViewHolder,
 * which inflate one row layout and fill it from the results list. updateResults replaces the
 * results and the keyword together, so rows are highlighted against the query that produced them.
 * In each row, the row itself and the avatar open a person page, the audio icon starts a
 * RongCallKit voice call, and the message icon opens a RongIM private chat. The call and the chat
 * both use a fixed prefix plus the user ID.
 */
package com.syrevan.xianka.ui.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.SearchResponse;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.wdiget.CircleImageView;

import io.rong.callkit.RongCallKit;
import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {
    private Context context;
    private RequestOptions imageOptions;
    /**
     * The adapter's own list; updateResults clears and refills this same list rather than
     * replacing the reference.
     */
    private List<SearchResponse.ListBean> results = new ArrayList<>();
    /**
     * Read at bind time, so it must be non-null whenever a row binds, because String.indexOf(null)
     * throws NullPointerException.
     */
    private String keyword;

    public SearchAdapter(Context context, List<SearchResponse.ListBean> results, String keyword) {
        this.context = context;
        this.results.addAll(results);
        this.keyword = keyword;
        imageOptions = new RequestOptions();
        // The same drawable serves as both the error image and the placeholder, and no crop is
        // applied; the avatar view is a CircleImageView.
        imageOptions.error(R.drawable.user_default);
        imageOptions.placeholder(R.drawable.user_default);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindItemViewHolder((ViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * The keyword is set before notifyDataSetChanged so that the rebinds it triggers highlight
     * with the new keyword.
     */
    public void updateResults(List<SearchResponse.ListBean> results, String keyword) {
        this.keyword = keyword;
        this.results.clear();
        this.results.addAll(results);
        notifyDataSetChanged();
    }

    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        return new ViewHolder(view);
    }

    public void bindItemViewHolder(@NonNull SearchAdapter.ViewHolder viewHolder, int position) {
        // The entry is final so that each click listener captures the item bound at that moment. A
        // null entry binds nothing, so a recycled row keeps what it last showed.
        final SearchResponse.ListBean item = results.get(position);
        if (item != null) {
            ((ViewHolder) viewHolder).contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 用户 ID 为 1、2、3 时不打开个人页
                    if (item.getUserid().equals("1") || item.getUserid().equals("2") || item.getUserid().equals("3")) {
                    } else {
                        PersonActivity.start(context, item.getUserid());
                    }
                }
            });
            // 设置用户头像图片
            Glide.with(context).load(item.getIcon()).apply(imageOptions).into(((ViewHolder) viewHolder).headerImage);
            ((ViewHolder) viewHolder).headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same ID rule as the row click, so tapping the avatar or the row
                    // leads to the same place.
                    if (item.getUserid().equals("1") || item.getUserid().equals("2") || item.getUserid().equals("3")) {
                    } else {
                        PersonActivity.start(context, item.getUserid());
                    }
                }
            });
            // 设置用户昵称
            SpannableString span1 = new SpannableString(item.getNickname());
            // indexOf finds only the first occurrence. For nickname "abcd" and keyword "bc", start
            // is 1 and end is 3, so "bc" is colored. An empty keyword gives start 0 and end 0,
            // which fails end > start, so nothing is colored.
            int start1 = item.getNickname().indexOf(keyword);
            int end1 = start1 + keyword.length();
            if (start1 >= 0 && end1 > start1) {
                // The span covers [start, end); EXCLUSIVE_INCLUSIVE means text later inserted at
                // the end of the span would also take the color.
                span1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0D5A")), start1, end1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            ((ViewHolder) viewHolder).nicknameText.setText(span1);
            // 设置用户ID
            SpannableString span2 = new SpannableString(item.getUserid());
            // The same matching is applied to the user ID. TextUtils.concat then joins the fixed
            // label and the colored ID while keeping the span.
            int start2 = item.getUserid().indexOf(keyword);
            int end2 = start2 + keyword.length();
            if (start2 >= 0 && end2 > start2) {
                span2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0D5A")), start2, end2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            ((ViewHolder) viewHolder).idText.setText(TextUtils.concat("ID\uff1a", span2));
            // 设置语音图标是否可见
            if (item.getVostatus().equals("0")) {
                // vostatus 为 0 时显示语音图标
                ((ViewHolder) viewHolder).audioIcon.setVisibility(View.VISIBLE);
            } else {
                // 否则隐藏语音图标
                ((ViewHolder) viewHolder).audioIcon.setVisibility(View.GONE);
            }

            // 设置语音图标的点击事件
            ((ViewHolder) viewHolder).audioIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The call target is the user ID behind a fixed prefix, the same target used
                    // for the chat below.
                    RongCallKit.startSingleCall(context, "youzu" + item.getUserid(), RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
                }
            });

            // 设置文字图标的点击事件
            ((ViewHolder) viewHolder).messageIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens a private chat with the same prefixed ID and passes the nickname as
                    // the chat title.
                    RongIM.getInstance().startPrivateChat(context, "youzu" + item.getUserid(), item.getNickname());
                }
            });
        }
    }

    /**
     * Row views looked up once from the item_search layout; the adapter fills them in
     * bindItemViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout contentLayout;
        private CircleImageView headerImage;
        private TextView nicknameText;
        private TextView idText;
        private ImageView audioIcon;
        private ImageView messageIcon;

        public ViewHolder(View view) {
            super(view);
            contentLayout = view.findViewById(R.id.rl_content);
            headerImage = view.findViewById(R.id.iv_header);
            nicknameText = view.findViewById(R.id.tv_nickname);
            idText = view.findViewById(R.id.tv_id);
            audioIcon = view.findViewById(R.id.iv_audio);
            messageIcon = view.findViewById(R.id.iv_msg);
        }
    }
}
