/*
 * Binds a person's posts in a RecyclerView, choosing an image-grid layout or a single-video layout
 * from each post's type string, and leaving every other type as an empty view. onBindViewHolder
 * sends each holder to bindPicHolder or bindVideoHolder. Both run the same steps: optional year
 * and day headers parsed from the post time, a delete icon shown only when the page belongs to the
 * logged-in user, topic-highlighted text, like state and location. Like and delete taps go to a
 * DynamicActionListener, while image, video and location taps open other screens, and the image
 * and video taps also post the tapped bean as a sticky EventBus event. The list passed in is
 * stored as is, and counting, typing and binding all read it by position.
 */
package com.syrevan.xianka.ui.person.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.home.PicGalleryActivity;
import com.syrevan.xianka.ui.home.PlaceShowActivity;
import com.syrevan.xianka.ui.home.VideoPlayerActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.wdiget.ExpandableTextView;
import com.syrevan.xianka.wdiget.NineGridView.ImageInfo;
import com.syrevan.xianka.wdiget.NineGridView.NineGridView;
import com.syrevan.xianka.wdiget.NineGridView.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DynamicPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Posts in display order; getItemViewType, getItemCount and both bind methods index this same
     * list by adapter position.
     */
    private List<DynamicBeanResponse.DynamicBean> dynamicList;
    private int currentPosition = 0;
    /**
     * Compared with loginUserId on every bind, so it must be non-null because equals is called on
     * it.
     */
    private String pageUserId;
    /**
     * Read once from Prefs under the key "userid" when the adapter is built, so this instance
     * keeps that value for its whole life.
     */
    private String loginUserId;

    private RequestOptions requestOptions;

    private DynamicActionListener actionListener;

    private final int screenWidth;

    /**
     * Stores the list and page owner id, then prepares the state that every bind shares: the
     * logged-in user id and the image request options.
     */
    public DynamicPersonAdapter(Context context, List<DynamicBeanResponse.DynamicBean> dynamicList, String pageUserId) {
        this.context = context;
        this.dynamicList = dynamicList;
        this.pageUserId = pageUserId;
        this.loginUserId = Prefs.getString("userid");
        screenWidth = AppUtils.getScreenWidth(this.context);
        //  設置圖片圓角角度
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dpToPx(10));
        requestOptions = RequestOptions.bitmapTransform(roundedCorners);
        // Placeholder and error both use the default user drawable, which is also what a video
        // item shows when its entry has no thumbnail.
        requestOptions.error(R.drawable.user_default);
        requestOptions.placeholder(R.drawable.user_default);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view;
        if (1 == i) {
            view = layoutInflater.inflate(R.layout.item_dynamic_person_pic, viewGroup, false);
            viewHolder = new PicViewHolder(view);
        } else if (2 == i) {
            view = layoutInflater.inflate(R.layout.item_dynamic_person_voide, viewGroup, false);
            viewHolder = new VoideViewHolder(view);
        } else {
            viewHolder = new RecyclerView.ViewHolder(new View(context)) {};
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        if (null == viewHolder) return;
        currentPosition = position;
        final DynamicBeanResponse.DynamicBean bean = dynamicList.get(position);
        // Dispatch goes by holder class rather than view type; the bare holder made for type 3
        // matches neither branch and stays as created.
        if (viewHolder instanceof PicViewHolder) {
            bindPicHolder((PicViewHolder) viewHolder, position, bean);
        } else if (viewHolder instanceof VoideViewHolder) {
            bindVideoHolder((VoideViewHolder) viewHolder, position, bean);
        }
    }

    /**
     * 发布视频动态 item
     *
     * @param voideViewHolder
     * @param position
     */
    @SuppressLint("SetTextI18n")
    private void bindVideoHolder(@NonNull VoideViewHolder voideViewHolder, int position, final DynamicBeanResponse.DynamicBean bean) {

        // Both branches set visibility because holders are recycled, and a state left from an
        // earlier post would otherwise carry over. The time string must match yyyy-MM-dd HH:mm:ss,
        // and the year is shown with a fixed suffix.
        if (bean.isShowYear()) {
            Date date = DateUtil.parseDateWithPattern(bean.getDatetime(), "yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            voideViewHolder.yearText.setText(year + "\u5e74");
            voideViewHolder.yearText.setVisibility(View.VISIBLE);
        } else {
            voideViewHolder.yearText.setVisibility(View.GONE);
        }

        // Day and month are zero-padded to two digits, and Calendar months start at 0, hence the
        // +1: a time on day 7 of month 3 (Calendar MONTH 2) shows 07 and 03 plus the suffix. When
        // hidden, INVISIBLE keeps the date block's space, unlike the year, which uses GONE.
        if (bean.isShowDay()) {
            voideViewHolder.dateLayout.setVisibility(View.VISIBLE);
            Date date = DateUtil.parseDateWithPattern(bean.getDatetime(), "yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            voideViewHolder.dayText.setText(day < 10 ? "0" + day : day + "");
            voideViewHolder.monthText.setText(month < 10 ? "0" + month + "\u6708" : month + "\u6708");
        } else {
            voideViewHolder.dateLayout.setVisibility(View.INVISIBLE);
        }

        // The delete icon appears only on the logged-in user's own page, and the callback receives
        // the post id and the position captured when this item was bound.
        if (pageUserId.equals(loginUserId)) {
            voideViewHolder.deleteIcon.setVisibility(View.VISIBLE);
            voideViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDeleteClick(bean.getId(), position);
                    }
                }
            });
        } else {
            voideViewHolder.deleteIcon.setVisibility(View.GONE);
        }

        String topicText = bean.getTopic();
        String contentText = bean.getTitle();
        // A non-empty topic goes before the title and is colored by a span over its own
        // characters: a 5-character topic colors indexes 0 to 4, and the title keeps the default
        // color. INCLUSIVE_EXCLUSIVE makes text inserted at the span's start take the color.
        if (!AppUtils.isEmptyString(topicText)) {
            SpannableString spannableText = new SpannableString(topicText + contentText);
            spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0D5A")), 0, topicText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            voideViewHolder.expandTextView.setText(spannableText);
        } else {
            voideViewHolder.expandTextView.setText(contentText);
        }

        // islike must be non-null; only the string "1" selects the filled icon.
        voideViewHolder.likeCountText.setText(bean.getLikes() + "");
        if (bean.getIslike().equals("1")) {
            voideViewHolder.likeIcon.setImageResource(R.drawable.dynamic_icon_fabulous_s);
        } else {
            voideViewHolder.likeIcon.setImageResource(R.drawable.dynamic_icon_fabulous);
        }

        if (!AppUtils.isEmptyString(bean.getLocation())) {
            voideViewHolder.locationText.setVisibility(View.VISIBLE);
            voideViewHolder.locationText.setText(bean.getLocation());
        } else {
            voideViewHolder.locationText.setVisibility(View.GONE);
        }

        // The operate string is chosen from the current islike: "unlike" when it is "1", "like"
        // otherwise. The bean is not changed here, so the icon only changes once the item is
        // rebound. The listener is called without a null check, so setOnItemClickListener must run
        // before the first tap.
        voideViewHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getIslike().equals("1")) {
                    actionListener.onLikeClick(bean, "unlike", position);
                } else {
                    actionListener.onLikeClick(bean, "like", position);
                }
            }
        });

        // A video post uses only its first content entry; a null or empty list, or a null first
        // entry, hides the preview.
        final List<DynamicBeanResponse.DynamicBean.ContentinfoBean> contentinfo = bean.getContentinfo();
        if (null == contentinfo || contentinfo.size() == 0 || null == contentinfo.get(0)) {
            voideViewHolder.videoImage.setVisibility(View.GONE);
        } else if (contentinfo.size() > 0 && null != contentinfo.get(0)) {
            voideViewHolder.videoImage.setVisibility(View.VISIBLE);
            String thumbnail = contentinfo.get(0).getThumbnail();
            if (null != thumbnail) {
                // The thumbnail must hold at least three '#'-separated parts: the image URL, then
                // the width and the height with their 'w' and 'h' letters removed.
                String[] thumbnailArray = thumbnail.split("#");
                String w = thumbnailArray[1].replace("w", "");
                String h = thumbnailArray[2].replace("h", "");
                //  计算出缩略图的宽高
                float width = Float.parseFloat(w);
                float height = Float.parseFloat(h);
                float ratio = width / height;
                // The longer side is fixed at 220dp. A 1280 by 720 thumbnail gives a ratio of
                // about 1.78, so the view is 220dp wide and about 124dp tall; 720 by 1280 gives
                // about 124dp wide by 220dp tall; a square one takes the else branch at 220 by
                // 220.
                if (ratio > 1) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(220), DensityUtil.dpToPx(220 / ratio));
                    voideViewHolder.videoImage.setLayoutParams(params);
                } else {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(220 * ratio), DensityUtil.dpToPx(220));
                    voideViewHolder.videoImage.setLayoutParams(params);
                }
                Glide.with(context).load(thumbnailArray[0]).apply(requestOptions).into(voideViewHolder.videoImage);
            } else {
                // Without a thumbnail the default drawable loads through the same options, and the
                // layout params are left as they were, because this path sets none.
                Glide.with(context).load(Integer.valueOf(R.drawable.user_default)).apply(requestOptions).into(voideViewHolder.videoImage);
            }
        }

        // Opens the player with the first entry's original URL, then posts the bean as a sticky
        // event, so subscribers that register afterwards still receive this post.
        voideViewHolder.videoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != bean.getContentinfo() && (contentinfo.size() > 0 && null != contentinfo.get(0))) {
                    VideoPlayerActivity.start(context, contentinfo.get(0).getOriginal());

                    //  通过 EventBus 发布当前动态
                    EventBus.getDefault().postSticky(bean);
                }
            }
        });

        // Opens the place screen with the post's coordinate string and place name.
        voideViewHolder.locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceShowActivity.start(context, bean.getLnglat(), bean.getLocation());
            }
        });
    }

    /**
     * 发布图片动态 item
     *
     * @param picViewHolder
     * @param position
     */
    @SuppressLint("SetTextI18n")
    private void bindPicHolder(@NonNull PicViewHolder picViewHolder, int position, final DynamicBeanResponse.DynamicBean bean) {
        // Same header rules as bindVideoHolder: the year with a suffix or GONE, and day and month
        // zero-padded or INVISIBLE.
        if (bean.isShowYear()) {
            Date date = DateUtil.parseDateWithPattern(bean.getDatetime(), "yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            picViewHolder.yearText.setText(year + "\u5e74");
            picViewHolder.yearText.setVisibility(View.VISIBLE);
        } else {
            picViewHolder.yearText.setVisibility(View.GONE);
        }

        if (bean.isShowDay()) {
            picViewHolder.dateLayout.setVisibility(View.VISIBLE);
            Date date = DateUtil.parseDateWithPattern(bean.getDatetime(), "yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH) + 1;
            picViewHolder.dayText.setText(day < 10 ? "0" + day : day + "");
            picViewHolder.monthText.setText(month < 10 ? "0" + month + "\u6708" : month + "\u6708");
        } else {
            picViewHolder.dateLayout.setVisibility(View.INVISIBLE);
        }

        // Same owner-only delete rule as the video item.
        if (pageUserId.equals(loginUserId)) {
            picViewHolder.deleteIcon.setVisibility(View.VISIBLE);
            picViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDeleteClick(bean.getId(), position);
                    }
                }
            });
        } else {
            picViewHolder.deleteIcon.setVisibility(View.GONE);
        }

        String topicText = bean.getTopic();
        String contentText = bean.getTitle();
        if (!AppUtils.isEmptyString(topicText)) {
            SpannableString spannableText = new SpannableString(topicText + contentText);
            spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0D5A")), 0, topicText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            picViewHolder.expandTextView.setText(spannableText);
        } else {
            picViewHolder.expandTextView.setText(contentText);
        }

        picViewHolder.likeCountText.setText(bean.getLikes() + "");
        if (bean.getIslike().equals("1")) {
            picViewHolder.likeIcon.setImageResource(R.drawable.dynamic_icon_fabulous_s);
        } else {
            picViewHolder.likeIcon.setImageResource(R.drawable.dynamic_icon_fabulous);
        }

        if (!AppUtils.isEmptyString(bean.getLocation())) {
            picViewHolder.locationText.setVisibility(View.VISIBLE);
            picViewHolder.locationText.setText(bean.getLocation());
        } else {
            picViewHolder.locationText.setVisibility(View.GONE);
        }

        // Same like handling as the video item: the operate string follows the current islike, and
        // the listener must already be set.
        picViewHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getIslike().equals("1")) {
                    actionListener.onLikeClick(bean, "unlike", position);
                } else {
                    actionListener.onLikeClick(bean, "like", position);
                }
            }
        });

        // The grid gets one ImageInfo per content entry, in order; null or empty content gives an
        // empty list, and a fresh click adapter is built on every bind.
        final ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
        ImageInfo imageInfo;
        final List<DynamicBeanResponse.DynamicBean.ContentinfoBean> contentinfo = bean.getContentinfo();
        if (null != contentinfo && contentinfo.size() > 0) {
            for (DynamicBeanResponse.DynamicBean.ContentinfoBean contentinfoBean : contentinfo) {
                imageInfo = new ImageInfo();
                // Only the text before the first '#' becomes the grid thumbnail, and the original
                // becomes the large image. Without a thumbnail the original is shown in the grid.
                String[] imageArray = contentinfoBean.getThumbnail() != null ? contentinfoBean.getThumbnail().split("#") : new String[]{contentinfoBean.getOriginal()};
                imageInfo.setThumbnailUrl(imageArray[0]);
                imageInfo.setBigImageUrl(contentinfoBean.getOriginal());
                imageInfoList.add(imageInfo);
            }
        }
        NineGridViewClickAdapter nineGridViewClickAdapter = new NineGridViewClickAdapter(context, imageInfoList);
        picViewHolder.nineGridView.setAdapter(nineGridViewClickAdapter);
        // Any grid tap opens the gallery for the post author's user id, whichever image was
        // tapped, and posts the bean as a sticky event for the screen that reads it.
        nineGridViewClickAdapter.setOnItemClickListener(new NineGridViewClickAdapter.OnItemClickListener() {
            @Override
            public void click() {
                PicGalleryActivity.start(context, bean.getUserinfo().getUserid());

                //  通过 EventBus 发布当前动态
                EventBus.getDefault().postSticky(bean);
            }
        });

        picViewHolder.locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceShowActivity.start(context, bean.getLnglat(), bean.getLocation());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dynamicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // "1" maps to the picture layout and "2" to the video layout; null or any other string
        // maps to 3, which onCreateViewHolder turns into an empty holder.
        String pub_type = dynamicList.get(position).getType();
        if (null != pub_type) {
            if (pub_type.equals("1")) {
                return 1;
            } else if (pub_type.equals("2")) {
                return 2;
            } else {
                return 3;
            }
        }
        return 3;
    }

    /**
     * Sets the single receiver for like and delete taps, and a later call replaces it; it must be
     * set before any like icon is tapped.
     */
    public void setOnItemClickListener(DynamicActionListener actionListener) {
        this.actionListener = actionListener;
    }

    //ViewHolder start
    public class PicViewHolder extends RecyclerView.ViewHolder {

        private TextView yearText;
        private RelativeLayout dateLayout;
        private TextView dayText;
        private TextView monthText;
        private ImageView deleteIcon;
        private ExpandableTextView expandTextView;
        private TextView expandableText;
        private ImageButton expandCollapseButton;
        private NineGridView nineGridView;
        private TextView locationText;
        private TextView likeCountText;
        private ImageView likeIcon;

        public PicViewHolder(@NonNull View itemView) {
            super(itemView);
            yearText = itemView.findViewById(R.id.tv_year);
            dateLayout = itemView.findViewById(R.id.rl_data);
            dayText = itemView.findViewById(R.id.tv_day);
            monthText = itemView.findViewById(R.id.tv_month);
            expandTextView = itemView.findViewById(R.id.expand_text_view);
            expandableText = itemView.findViewById(R.id.expandable_text);
            expandCollapseButton = itemView.findViewById(R.id.expand_collapse);
            nineGridView = itemView.findViewById(R.id.nineGrid);
            locationText = itemView.findViewById(R.id.tv_location);
            likeCountText = itemView.findViewById(R.id.tv_fabulous);
            likeIcon = itemView.findViewById(R.id.iv_fabulous);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Caches the video layout's views; videoImage is the thumbnail that bindVideoHolder sizes and
     * that opens the player.
     */
    public class VoideViewHolder extends RecyclerView.ViewHolder {

        private TextView yearText;
        private RelativeLayout dateLayout;
        private TextView dayText;
        private TextView monthText;
        private ImageView deleteIcon;
        private ExpandableTextView expandTextView;
        private TextView expandableText;
        private ImageButton expandCollapseButton;
        private ImageView videoImage;
        private ImageView eyeImage;
        private TextView locationText;
        private TextView likeCountText;
        private ImageView likeIcon;

        public VoideViewHolder(@NonNull View itemView) {
            super(itemView);
            yearText = itemView.findViewById(R.id.tv_year);
            dateLayout = itemView.findViewById(R.id.rl_data);
            dayText = itemView.findViewById(R.id.tv_day);
            monthText = itemView.findViewById(R.id.tv_month);
            expandTextView = itemView.findViewById(R.id.expand_text_view);
            expandableText = itemView.findViewById(R.id.expandable_text);
            expandCollapseButton = itemView.findViewById(R.id.expand_collapse);
            videoImage = itemView.findViewById(R.id.video);
            eyeImage = itemView.findViewById(R.id.iv_eye);
            locationText = itemView.findViewById(R.id.tv_location);
            likeCountText = itemView.findViewById(R.id.tv_fabulous);
            likeIcon = itemView.findViewById(R.id.iv_fabulous);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
        }
    }
    //ViewHolder end

    public interface DynamicActionListener {
        /**
         * operate is "like" or "unlike", chosen from the post's islike at tap time; position is
         * the adapter position captured at bind time.
         */
        void onLikeClick(DynamicBeanResponse.DynamicBean dynamicBean, String operate, int position);

        /**
         * Called only from the delete icon, which appears only when the page owner is the
         * logged-in user; id is the post's id string.
         */
        void onDeleteClick(String id, int position);
    }
}
