/*
 * Fills one membership-level page of the pager built by VipActivity, choosing every label, image
 * and colour from the position stored in its arguments. newInstance puts the position into a
 * Bundle, and initView reads it back after finding the views. A switch then sets the level's
 * title, background, badge and number. Position 0 leaves all privilege rows as laid out, and each
 * higher position swaps more rows to their _d icon and the text_h2 colour. No presenter or data
 * loading is involved.
 */
package com.syrevan.xianka.ui.mine;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.Presenter;

/**
 * Keeps only view references, so how the page looks depends entirely on the position argument.
 */
public class VipChildFragment extends BaseFragment {
    /**
     * Badge image, level title and number at the top of the page; every switch case sets all
     * three.
     */
    private ImageView badgeIcon;
    private TextView levelText;
    private TextView numText;
    private ScrollView scrollView;
    /**
     * Container whose background drawable changes per level.
     */
    private RelativeLayout contentLayout;
    /**
     * Seven privilege rows, each an icon and its label, found through the ids iv6–iv12 and
     * tv6–tv12 in initView; the position decides which rows keep their default look.
     */
    private ImageView videoIcon;
    private TextView videoText;
    private ImageView visitorsIcon;
    private TextView visitorsText;
    private ImageView chatIcon;
    private TextView chatText;
    private ImageView hotIcon;
    private TextView hotText;
    private ImageView hideIcon;
    private TextView hideText;
    private ImageView videoCallIcon;
    private TextView videoCallText;
    private ImageView serviceIcon;
    private TextView serviceText;

    /**
     * Stores the position under the "position" key that initView reads back. VipActivity passes 0
     * to 6, the index into its level name list, so page and fragment agree. Arguments are kept by
     * the framework when it re-creates a fragment, which a constructor field would not be.
     */
    public static VipChildFragment newInstance(int position) {
        VipChildFragment fragment = new VipChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vip_child;
    }

    /**
     * Returns null, since this page has no presenter of its own.
     */
    @Override
    protected Presenter createPresenter() {
        return null;
    }

    /**
     * Nothing to load; all content is fixed per position in initView.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // Arguments are set only by newInstance, so the fragment must be created through it.
        int position = getArguments().getInt("position");
        contentLayout = rootView.findViewById(R.id.rl_content);
        badgeIcon = rootView.findViewById(R.id.iv_ic);
        levelText = rootView.findViewById(R.id.tv_level);
        numText = rootView.findViewById(R.id.tv_num);
        scrollView = rootView.findViewById(R.id.scroll_view);
        contentLayout = rootView.findViewById(R.id.rl_content);
        badgeIcon = rootView.findViewById(R.id.iv_ic);
        levelText = rootView.findViewById(R.id.tv_level);
        numText = rootView.findViewById(R.id.tv_num);
        // Rows 6 to 12 of the layout belong to video, visitors, chat, hot, hide, video call and
        // service, in that order.
        videoIcon = rootView.findViewById(R.id.iv6);
        videoText = rootView.findViewById(R.id.tv6);
        visitorsIcon = rootView.findViewById(R.id.iv7);
        visitorsText = rootView.findViewById(R.id.tv7);
        chatIcon = rootView.findViewById(R.id.iv8);
        chatText = rootView.findViewById(R.id.tv8);
        hotIcon = rootView.findViewById(R.id.iv9);
        hotText = rootView.findViewById(R.id.tv9);
        hideIcon = rootView.findViewById(R.id.iv10);
        hideText = rootView.findViewById(R.id.tv10);
        videoCallIcon = rootView.findViewById(R.id.iv11);
        videoCallText = rootView.findViewById(R.id.tv11);
        serviceIcon = rootView.findViewById(R.id.iv12);
        serviceText = rootView.findViewById(R.id.tv12);

        // Lower levels grey out one more privilege each
        switch (position) {
            // Top level: every row keeps the layout's default icon and colour; only the title,
            // background, badge and the number "12" are set.
            case 0:
                levelText.setText("贵族~帝皇");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_dihuang);
                badgeIcon.setImageResource(R.drawable.vip_ic_dihuang);
                numText.setText("12");
                break;
            // Position 1 dims two rows at once, service and video call, and every later case dims
            // both of them again.
            case 1:
                levelText.setText("贵族~国王");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_guowang);
                badgeIcon.setImageResource(R.drawable.vip_ic_guowang);
                numText.setText("10");
                serviceIcon.setImageResource(R.drawable.vip_ic_sevice_d);
                serviceText.setTextColor(getResources().getColor(R.color.text_h2));
                videoCallIcon.setImageResource(R.drawable.vip_ic_video_call_d);
                videoCallText.setTextColor(getResources().getColor(R.color.text_h2));
                break;
            // Adds the hide row to the two dimmed rows of position 1.
            case 2:
                levelText.setText("贵族~亲王");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_qinwang);
                badgeIcon.setImageResource(R.drawable.vip_ic_qinwang);
                numText.setText("9");
                serviceIcon.setImageResource(R.drawable.vip_ic_sevice_d);
                serviceText.setTextColor(getResources().getColor(R.color.text_h2));
                videoCallIcon.setImageResource(R.drawable.vip_ic_video_call_d);
                videoCallText.setTextColor(getResources().getColor(R.color.text_h2));
                hideIcon.setImageResource(R.drawable.vip_ic_hide_d);
                hideText.setTextColor(getResources().getColor(R.color.text_h2));
                break;
            // Adds the hot row, for four dimmed rows.
            case 3:
                levelText.setText("贵族~公爵");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_gongjue);
                badgeIcon.setImageResource(R.drawable.vip_ic_gongjue);
                numText.setText("8");
                serviceIcon.setImageResource(R.drawable.vip_ic_sevice_d);
                serviceText.setTextColor(getResources().getColor(R.color.text_h2));
                videoCallIcon.setImageResource(R.drawable.vip_ic_video_call_d);
                videoCallText.setTextColor(getResources().getColor(R.color.text_h2));
                hideIcon.setImageResource(R.drawable.vip_ic_hide_d);
                hideText.setTextColor(getResources().getColor(R.color.text_h2));
                hotIcon.setImageResource(R.drawable.vip_ic_hot_d);
                hotText.setTextColor(getResources().getColor(R.color.text_h2));
                break;
            // Adds the chat row, for five dimmed rows.
            case 4:
                levelText.setText("贵族~骑士");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_qishi);
                badgeIcon.setImageResource(R.drawable.vip_ic_qishi);
                numText.setText("7");
                serviceIcon.setImageResource(R.drawable.vip_ic_sevice_d);
                serviceText.setTextColor(getResources().getColor(R.color.text_h2));
                videoCallIcon.setImageResource(R.drawable.vip_ic_video_call_d);
                videoCallText.setTextColor(getResources().getColor(R.color.text_h2));
                hideIcon.setImageResource(R.drawable.vip_ic_hide_d);
                hideText.setTextColor(getResources().getColor(R.color.text_h2));
                hotIcon.setImageResource(R.drawable.vip_ic_hot_d);
                hotText.setTextColor(getResources().getColor(R.color.text_h2));
                chatIcon.setImageResource(R.drawable.vip_ic_chat_texiao_d);
                chatText.setTextColor(getResources().getColor(R.color.text_h2));
                break;
            // Adds the visitors row, for six dimmed rows.
            case 5:
                levelText.setText("贵族~剑士");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_jianshi);
                badgeIcon.setImageResource(R.drawable.vip_ic_jianshi);
                numText.setText("6");
                serviceIcon.setImageResource(R.drawable.vip_ic_sevice_d);
                serviceText.setTextColor(getResources().getColor(R.color.text_h2));
                videoCallIcon.setImageResource(R.drawable.vip_ic_video_call_d);
                videoCallText.setTextColor(getResources().getColor(R.color.text_h2));
                hideIcon.setImageResource(R.drawable.vip_ic_hide_d);
                hideText.setTextColor(getResources().getColor(R.color.text_h2));
                hotIcon.setImageResource(R.drawable.vip_ic_hot_d);
                hotText.setTextColor(getResources().getColor(R.color.text_h2));
                chatIcon.setImageResource(R.drawable.vip_ic_chat_texiao_d);
                chatText.setTextColor(getResources().getColor(R.color.text_h2));
                visitorsIcon.setImageResource(R.drawable.vip_ic_visitors_d);
                visitorsText.setTextColor(getResources().getColor(R.color.text_h2));
                break;
            // Last level: the video row is added, so all seven rows use the _d icon and the
            // text_h2 colour. Each case repeats every dimmed row instead of building on a lower
            // case, so a new privilege row must be added to each case that should dim it. A
            // position outside 0 to 6 matches no case and keeps the layout's default look, so a
            // new level needs a case here and a name in VipActivity's list.
            case 6:
                levelText.setText("贵族~游侠");
                contentLayout.setBackgroundResource(R.drawable.vip_bj_youxia);
                badgeIcon.setImageResource(R.drawable.vip_ic_youxia);
                numText.setText("5");
                serviceIcon.setImageResource(R.drawable.vip_ic_sevice_d);
                serviceText.setTextColor(getResources().getColor(R.color.text_h2));
                videoCallIcon.setImageResource(R.drawable.vip_ic_video_call_d);
                videoCallText.setTextColor(getResources().getColor(R.color.text_h2));
                hideIcon.setImageResource(R.drawable.vip_ic_hide_d);
                hideText.setTextColor(getResources().getColor(R.color.text_h2));
                hotIcon.setImageResource(R.drawable.vip_ic_hot_d);
                hotText.setTextColor(getResources().getColor(R.color.text_h2));
                chatIcon.setImageResource(R.drawable.vip_ic_chat_texiao_d);
                chatText.setTextColor(getResources().getColor(R.color.text_h2));
                visitorsIcon.setImageResource(R.drawable.vip_ic_visitors_d);
                visitorsText.setTextColor(getResources().getColor(R.color.text_h2));
                videoIcon.setImageResource(R.drawable.vip_ic_video_d);
                videoText.setTextColor(getResources().getColor(R.color.text_h2));
                break;
        }
    }
}
