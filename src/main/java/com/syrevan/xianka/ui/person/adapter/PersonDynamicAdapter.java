/*
 * Shows a person's posts in a RecyclerView, picking a picture layout, a video layout or a blank
 * placeholder view from each post's type string. getItemViewType maps the type to 1, 2 or 3,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder hands the post at that
 * position to one of two binders. Each binder fills in author info, text, like count, follow or
 * share state and media, and wires click handlers. Header, location, skill and media clicks act
 * directly, opening activities or a RongIM chat, and the video and gallery clicks also post the
 * post as a sticky EventBus event. Share, follow, gift and like clicks go only to the
 * OnDynamicActionListener, and the adapter itself never changes the list or any post.
 */
package com.syrevan.xianka.ui.person.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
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
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.ExpandableTextView;
import com.syrevan.xianka.wdiget.NineGridView.ImageInfo;
import com.syrevan.xianka.wdiget.NineGridView.NineGridView;
import com.syrevan.xianka.wdiget.NineGridView.preview.NineGridViewClickAdapter;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Feed adapter with three view types: 1 is a picture post, 2 is a video post, and any other value
 * gets an empty View that binds nothing.
 */
public class PersonDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflation, Glide requests, resources and starting activities, so it must be able to
     * start activities.
     */
    private Context context;
    /**
     * Holds the caller's list by reference, so the caller's later changes show up once it notifies
     * the adapter; positions index straight into it.
     */
    private List<DynamicBeanResponse.DynamicBean> dynamicBeans;
    /**
     * Glide options for the author avatar, shared by both binders and built once in the
     * constructor.
     */
    private RequestOptions picOptions;
    /**
     * Glide options for the video cover image; they use a smaller corner radius than the avatar
     * and no fixed size.
     */
    private RequestOptions thumbnailOptions;
    /**
     * Stores the list and builds both Glide option sets up front, so binding a row only applies
     * the prepared options.
     */
    public PersonDynamicAdapter(Context context, List<DynamicBeanResponse.DynamicBean> dynamicBeans) {
        this.context = context;
        this.dynamicBeans = dynamicBeans;

        picOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(25))); //控制圆角半径
        // Asks Glide to load the avatar at 300 x 300 px rather than at the target view's size.
        picOptions.override(300, 300);
        picOptions.error(R.drawable.user_default);
        picOptions.placeholder(R.drawable.user_default);

        // The error and placeholder are chained here, unlike the separate calls above; both forms
        // configure the same options object.
        thumbnailOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(10))); //控制圆角半径
        thumbnailOptions.error(R.drawable.user_default).placeholder(R.drawable.user_default);

    }

    /**
     * Maps each view type from getItemViewType to a layout: 1 inflates item_dynamic_pic, 2
     * inflates item_dynamic_video, and anything else gets a bare View.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        if (1 == viewType) {
            View view = inflater.inflate(R.layout.item_dynamic_pic, parent, false);
            holder = new PicViewHolder(view);
        } else if (2 == viewType) {
            View view = inflater.inflate(R.layout.item_dynamic_video, parent, false);
            holder = new VoideViewHolder(view);
        } else {
            // Fallback for posts whose type is neither "1" nor "2". Its anonymous holder class
            // matches neither instanceof test in onBindViewHolder, so binding leaves it empty.
            holder = new RecyclerView.ViewHolder(new View(context)) {};
        }
        return holder;
    }

    /**
     * Fetches the post at this position and dispatches on the holder class, not on the view type.
     * The blank fallback holder gets no binding at all.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder == null) return;
        DynamicBeanResponse.DynamicBean bean = dynamicBeans.get(position);
        if (holder instanceof PicViewHolder) {
            bindPicViewHolder((PicViewHolder) holder, position, bean);
        } else if (holder instanceof VoideViewHolder) {
            bindVideoViewHolder((VoideViewHolder) holder, position, bean);
        }

    }

    /**
     * Fills a video row. Every view whose visibility or style depends on the post is set in both
     * branches, because recycled holders would otherwise keep the previous post's state. Click
     * handlers are created on each bind and capture this bean and the position at bind time.
     */
    private void bindVideoViewHolder(@NonNull VoideViewHolder holder, int position, DynamicBeanResponse.DynamicBean bean) {

        DynamicBeanResponse.DynamicBean.UserinfoBean userinfo = bean.getUserinfo();
        // Loads the avatar with the rounded 300 x 300 px options, so an error or a slow load shows
        // user_default.
        Glide.with(context).load(userinfo.getIcon()).apply(picOptions).into(holder.header);

        // The same isvip string drives the avatar background, the VIP icon and, below, the
        // nickname color.
        AppUtils.setLevelBackground(holder.header, userinfo.getIsvip());
        AppUtils.setVipIcon(holder.vip, userinfo.getIsvip());

        holder.nickname.setText(userinfo.getNickname());
        // Only "0" gets the normal text color; every other isvip value turns the nickname red.
        if (userinfo.getIsvip().equals("0")) {
            holder.nickname.setTextColor(context.getResources().getColor(R.color.text_h1));
        } else {
            holder.nickname.setTextColor(context.getResources().getColor(R.color.red));
        }

        // Dashes in the relative-time text become spaces before display.
        String s = AppUtils.getRelativeTime(bean.getDatetime()).replace("-", " ");
        holder.time.setText(s);
        // Hides the row when the text is empty or only spaces after the dash replacement, so an
        // empty label takes no room.
        if (AppUtils.isEmptyString(s.trim())) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
        }
        // Any sex value other than "2" falls to the second branch and gets that style and icon.
        if (userinfo.getSex().equals("2")) {//男
            holder.gender.setBackgroundResource(R.drawable.bg_gender_man);
            holder.gender.setTextColor(context.getResources().getColor(R.color.blue));
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_boy2);//加入图标
            // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing unless
            // bounds are set, so the bounds come from the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.gender.setCompoundDrawables(drawable, null, null, null);
            holder.gender.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
        } else {
            holder.gender.setBackgroundResource(R.drawable.bg_gender_woman);
            holder.gender.setTextColor(context.getResources().getColor(R.color.pink));
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_girl2);//加入图标
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.gender.setCompoundDrawables(drawable, null, null, null);
            holder.gender.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
        }
        holder.gender.setText(userinfo.getAge());
        // INVISIBLE rather than GONE keeps the badge's space, so the nickname row keeps the same
        // width whether or not it shows.
        if (userinfo.getIsauth().equals("1")) {
            holder.auth.setVisibility(View.VISIBLE);
        } else {
            holder.auth.setVisibility(View.INVISIBLE);
        }
        DynamicBeanResponse.DynamicBean.SkillinfoBean skillinfo = bean.getSkillinfo();
        // The skill block shows only when skill info exists and has a game name; a null price
        // still shows the block, with an empty price label.
        if (skillinfo == null || skillinfo.getGamename()==null) {
            holder.skill.setVisibility(View.GONE);
        } else {
            holder.skill.setVisibility(View.VISIBLE);
            String gamename = skillinfo.getGamename();
            String gameprice = skillinfo.getGameprice();
            holder.game.setText(gamename);
            holder.gamePrice.setText(gameprice);
        }
        String topic = bean.getTopic();
        String title = bean.getTitle();
        // With a topic, the text is topic followed directly by title, and only the topic part is
        // colored. For example, topic "Run" and title "today" give "Runtoday" with characters 0 to
        // 2 colored.
        if (!AppUtils.isEmptyString(topic)) {
            SpannableString spannableString = new SpannableString(topic + title);

            ForegroundColorSpan topicSpan = new ForegroundColorSpan(Color.parseColor("#FF0D5A"));
            // INCLUSIVE_EXCLUSIVE means the color would grow with text typed at the span's start,
            // not at its end; this text is set once and not edited.
            spannableString.setSpan(topicSpan, 0, topic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.expandTextView.setText(spannableString);
        } else {
            holder.expandTextView.setText(title);
        }
        holder.fabulous.setText(bean.getLikes() + "");
        // The icon mirrors the post's islike flag. A like click doesn't switch it here, so it only
        // changes after this row is rebound with updated post data.
        if (bean.getIslike().equals("1")) {
            holder.fabulousIcon.setImageResource(R.drawable.dynamic_icon_fabulous_s);
        } else {
            holder.fabulousIcon.setImageResource(R.drawable.dynamic_icon_fabulous);
        }
        // Opens the author's profile. This does not depend on the action listener being set.
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.start(context, userinfo.getUserid());
            }
        });
        if (!AppUtils.isEmptyString(bean.getLocation())) {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(bean.getLocation());
        } else {
            holder.location.setVisibility(View.GONE);
        }
        // Exactly one of the follow and share containers shows. Posts by followed authors ("1")
        // offer share, and all others offer follow.
        if (bean.getIsfollow().equals("1")) {
            holder.followLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.VISIBLE);
        } else {
            holder.shareLayout.setVisibility(View.GONE);
            holder.followLayout.setVisibility(View.VISIBLE);
        }
        // The share, follow, gift and like clicks do nothing until setOnItemClickListener has
        // provided a listener.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(bean);
                }
            }
        });
        // The position is the one at bind time and is passed to the listener unchanged.
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFollowClick(bean.getUserinfo().getUserid(), position);
                }
            }
        });

        holder.gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGiftClick(bean.getUserinfo().getUserid());
                }
            }
        });
        // Sends "unlike" when the post is already liked ("1") and "like" otherwise, with the
        // bind-time position, so the listener can update the post and refresh that row.
        holder.fabulousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (bean.getIslike().equals("1")) {
                        listener.onLikeClick(bean, "unlike", position);
                    } else {
                        listener.onLikeClick(bean, "like", position);
                    }
                }
            }
        });
        // Only the first content entry is used for a video post. A missing list, an empty list or
        // a null first entry hides the cover.
        List<DynamicBeanResponse.DynamicBean.ContentinfoBean> contentinfo = bean.getContentinfo();
        if (contentinfo == null || contentinfo.size() == 0 || contentinfo.get(0) == null) {
            holder.video.setVisibility(View.GONE);
        } else if (contentinfo.size() > 0) {
            if (contentinfo.get(0) != null) {
                holder.video.setVisibility(View.VISIBLE);
                String thumbnail = contentinfo.get(0).getThumbnail();
                if (thumbnail != null) {
                    // thumbnail format: url#w<width>#h<height>
                    String[] split = thumbnail.split("#");
                    // replace removes every "w" or "h" in the part, not just the first, and what
                    // is left must parse as a float.
                    String substring1 = split[1].replace("w", "");
                    String substring2 = split[2].replace("h", "");
                    // v is the width-to-height ratio. For example, w640 and h480 give v = 1.333.
                    float v = Float.parseFloat(substring1) / Float.parseFloat(substring2);
                    // Fits the cover into a 220 dp box while keeping its ratio. Landscape 640x480
                    // (v 1.333) becomes 220 dp wide and 165 dp high, and portrait 480x640 (v 0.75)
                    // becomes 165 dp wide and 220 dp high.
                    if (v > 1) {
                        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(220), DensityUtil.dpToPx(220 / v));
                        holder.video.setLayoutParams(layoutParams);
                    } else {
                        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dpToPx(220 * v), DensityUtil.dpToPx(220));
                        holder.video.setLayoutParams(layoutParams);
                    }
                    // Loads only the URL part before the first "#", with the thumbnail's rounded
                    // corners.
                    Glide.with(context).load(split[0]).apply(thumbnailOptions).into(holder.video);
                } else {
                    // With no thumbnail, the default drawable is loaded through Glide with the
                    // same options, and the size set on an earlier bind is kept.
                    Glide.with(context).load(Integer.valueOf(R.drawable.user_default)).apply(thumbnailOptions).into(holder.video);
                }
            }
        }
        // Checks again at click time that the list exists and has a non-null first entry, then
        // plays that entry's original URL.
        holder.video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getContentinfo() != null && contentinfo.size() > 0 && contentinfo.get(0) != null) {
                    VideoPlayerActivity.start(context, contentinfo.get(0).getOriginal());
                    // A sticky event stays in EventBus after posting, so the player activity can
                    // receive this post when it registers, even though it starts before the post
                    // is sent.
                    EventBus.getDefault().postSticky(bean);
                }
            }
        });
        // Opens the place screen with the post's coordinates and location text. The listener works
        // even while the location view is hidden.
        holder.location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceShowActivity.start(context, bean.getLnglat(), bean.getLocation());
            }
        });
        // Starts a private chat with the post's author, unless the author's id equals the id
        // stored in Prefs under "userid".
        holder.skill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a match it shows a toast and returns without opening a chat.
                if (bean.getUserinfo().getUserid().equals(Prefs.getString("userid"))) {
                    ToastUtil.showToast(context, "不能咨询自己");
                    return;
                }
                // The chat target id is the author's user id prefixed with "youzu", and the
                // author's nickname is passed as the chat title.
                RongIM.getInstance().startPrivateChat(context, "youzu" + bean.getUserinfo().getUserid(),
                        bean.getUserinfo().getNickname());
            }
        });
    }

    /**
     * Fills a picture row. Author info, text, like, follow, share, gift, location and skill
     * handling match the video binder; only the media part differs, using a nine-image grid
     * instead of a single cover.
     */
    private void bindPicViewHolder(@NonNull PicViewHolder holder, int position, DynamicBeanResponse.DynamicBean bean) {
        DynamicBeanResponse.DynamicBean.UserinfoBean userinfo = bean.getUserinfo();
        Glide.with(context).load(userinfo.getIcon()).apply(picOptions).into(holder.header);

        AppUtils.setLevelBackground(holder.header, userinfo.getIsvip());
        AppUtils.setVipIcon(holder.vip, userinfo.getIsvip());

        holder.nickname.setText(userinfo.getNickname());
        if (userinfo.getIsvip().equals("0")) {
            holder.nickname.setTextColor(context.getResources().getColor(R.color.text_h1));
        } else {
            holder.nickname.setTextColor(context.getResources().getColor(R.color.red));
        }

        String s = AppUtils.getRelativeTime(bean.getDatetime()).replace("-", " ");
        holder.time.setText(s);
        if (AppUtils.isEmptyString(s.trim())) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
        }
        if (userinfo.getSex().equals("2")) {//男
            holder.gender.setBackgroundResource(R.drawable.bg_gender_man);
            holder.gender.setTextColor(context.getResources().getColor(R.color.blue));
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_boy2);//加入图标
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.gender.setCompoundDrawables(drawable, null, null, null);
            holder.gender.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
        } else {
            holder.gender.setBackgroundResource(R.drawable.bg_gender_woman);
            holder.gender.setTextColor(context.getResources().getColor(R.color.pink));
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_girl2);//加入图标
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.gender.setCompoundDrawables(drawable, null, null, null);
            holder.gender.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
        }
        holder.gender.setText(userinfo.getAge());
        if (userinfo.getIsauth().equals("1")) {
            holder.auth.setVisibility(View.VISIBLE);
        } else {
            holder.auth.setVisibility(View.INVISIBLE);
        }
        DynamicBeanResponse.DynamicBean.SkillinfoBean skillinfo = bean.getSkillinfo();
        if (skillinfo == null || skillinfo.getGamename()==null) {
            holder.skill.setVisibility(View.GONE);
        } else {
            holder.skill.setVisibility(View.VISIBLE);
            String gamename = skillinfo.getGamename();
            String gameprice = skillinfo.getGameprice();
            holder.game.setText(gamename);
            holder.gamePrice.setText(gameprice);
        }
        // This skill click handler matches the one in the video binder, including the self-check
        // against Prefs "userid".
        holder.skill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getUserinfo().getUserid().equals(Prefs.getString("userid"))) {
                    ToastUtil.showToast(context, "不能咨询自己");
                    return;
                }
                RongIM.getInstance().startPrivateChat(context, "youzu" + bean.getUserinfo().getUserid(),
                        bean.getUserinfo().getNickname());
            }
        });
        String topic = bean.getTopic();
        String title = bean.getTitle();
        if (!AppUtils.isEmptyString(topic)) {
            SpannableString spannableString = new SpannableString(topic + title);

            ForegroundColorSpan topicSpan = new ForegroundColorSpan(Color.parseColor("#FF0D5A"));
            spannableString.setSpan(topicSpan, 0, topic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.expandTextView.setText(spannableString);
        } else {
            holder.expandTextView.setText(title);
        }
        holder.fabulous.setText(bean.getLikes() + "");
        if (bean.getIslike().equals("1")) {
            holder.fabulousIcon.setImageResource(R.drawable.dynamic_icon_fabulous_s);
        } else {
            holder.fabulousIcon.setImageResource(R.drawable.dynamic_icon_fabulous);
        }
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.start(context, userinfo.getUserid());
            }
        });
        if (!AppUtils.isEmptyString(bean.getLocation())) {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(bean.getLocation());
        } else {
            holder.location.setVisibility(View.GONE);
        }
        if (bean.getIsfollow().equals("1")) {
            holder.followLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.VISIBLE);
        } else {
            holder.shareLayout.setVisibility(View.GONE);
            holder.followLayout.setVisibility(View.VISIBLE);
        }
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(bean);
                }
            }
        });
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFollowClick(bean.getUserinfo().getUserid(), position);
                }
            }
        });

        holder.gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGiftClick(bean.getUserinfo().getUserid());
                }
            }
        });
        holder.fabulousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (bean.getIslike().equals("1")) {
                        listener.onLikeClick(bean, "unlike", position);
                    } else {
                        listener.onLikeClick(bean, "like", position);
                    }
                }
            }
        });
        // Builds one ImageInfo per content entry, each holding that entry's thumbnail and original
        // URL. A null or empty list gives an empty list, so the grid gets no images.
        ArrayList<ImageInfo> imageInfo = new ArrayList<>();
        List<DynamicBeanResponse.DynamicBean.ContentinfoBean> contentinfo = bean.getContentinfo();
        if (contentinfo != null && contentinfo.size() > 0) {
            for (DynamicBeanResponse.DynamicBean.ContentinfoBean info : contentinfo) {
                ImageInfo image = new ImageInfo();
                image.setThumbnailUrl(info.getThumbnail());
                image.setBigImageUrl(info.getOriginal());
                imageInfo.add(image);
            }
        }
        // A new grid adapter is built on every bind, so a recycled grid never keeps the previous
        // post's images.
        NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(context, imageInfo);
        holder.nineGrid.setAdapter(adapter);
        // Any image click opens the gallery for the author's id, not a single image, and the whole
        // post is then sent as a sticky event for the gallery to read.
        adapter.setOnItemClickListener(new NineGridViewClickAdapter.OnItemClickListener() {
            @Override
            public void click() {
                PicGalleryActivity.start(context, bean.getUserinfo().getUserid());
                EventBus.getDefault().postSticky(bean);
            }
        });
        holder.location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceShowActivity.start(context, bean.getLnglat(), bean.getLocation());
            }
        });
    }

    /**
     * Counts every post, including those bound to the blank fallback view.
     */
    @Override
    public int getItemCount() {
        return dynamicBeans.size();
    }

    /**
     * A null type or any value other than "1" or "2" yields 3, which onCreateViewHolder turns into
     * an empty view.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 3;
        DynamicBeanResponse.DynamicBean dynamic = dynamicBeans.get(position);
        String dynamictype = dynamic.getType();
        if (dynamictype != null) {
            if (dynamictype.equals("1")) {//图片
                type = 1;
            } else if (dynamictype.equals("2")) {//视频
                type = 2;
            }
        }
        return type;
    }

    /**
     * Caches the picture layout's view lookups, so findViewById runs once per created holder
     * instead of on every bind.
     */
    public class PicViewHolder extends RecyclerView.ViewHolder {

        private ImageView header;
        private ImageView vip;
        private TextView nickname;
        private TextView time;
        private TextView gender;
        private ImageView auth;
        private LinearLayout skill;
        private TextView game;
        private TextView gamePrice;
        private ExpandableTextView expandTextView;
        private TextView expandableText;
        private ImageButton expandCollapse;
        private NineGridView nineGrid;
        private TextView location;
        private TextView share;
        private TextView follow;
        private TextView gift;
        private TextView fabulous;
        private ImageView fabulousIcon;
        private FrameLayout shareLayout;
        private FrameLayout followLayout;

        /**
         * Uses the same view ids as the video holder for the shared parts, which is why both
         * binders can fill them the same way.
         */
        public PicViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.iv_header);
            vip = view.findViewById(R.id.iv_vip);
            nickname = view.findViewById(R.id.tv_nickname);
            time = view.findViewById(R.id.tv_time);
            gender = view.findViewById(R.id.tv_gender);
            auth = view.findViewById(R.id.iv_auth);
            skill = view.findViewById(R.id.ll_skill);
            game = view.findViewById(R.id.tv_game);
            gamePrice = view.findViewById(R.id.tv_game_price);
            expandTextView = view.findViewById(R.id.expand_text_view);
            expandableText = view.findViewById(R.id.expandable_text);
            expandCollapse = view.findViewById(R.id.expand_collapse);
            nineGrid = view.findViewById(R.id.nineGrid);
            location = view.findViewById(R.id.tv_location);
            share = view.findViewById(R.id.tv_share);
            follow = view.findViewById(R.id.tv_follow);
            gift = view.findViewById(R.id.tv_gift);
            fabulous = view.findViewById(R.id.tv_fabulous);
            fabulousIcon = view.findViewById(R.id.iv_fabulous);
            shareLayout = view.findViewById(R.id.fl_share);
            followLayout = view.findViewById(R.id.fl_follow);
        }
    }


    /**
     * Caches the video layout's views; it matches the picture holder except that it has a cover
     * ImageView and an eye image in place of the nine-image grid.
     */
    public class VoideViewHolder extends RecyclerView.ViewHolder {

        private ImageView header;
        private ImageView vip;
        private TextView nickname;
        private TextView time;
        private TextView gender;
        private ImageView auth;
        private LinearLayout skill;
        private TextView game;
        private TextView gamePrice;
        private ExpandableTextView expandTextView;
        private TextView expandableText;
        private ImageButton expandCollapse;
        private ImageView video;
        private ImageView eye;
        private TextView location;
        private TextView share;
        private TextView follow;
        private TextView gift;
        private TextView fabulous;
        private ImageView fabulousIcon;
        private FrameLayout shareLayout;
        private FrameLayout followLayout;

        /**
         * Any id missing from item_dynamic_video leaves its field null.
         */
        public VoideViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.iv_header);
            vip = view.findViewById(R.id.iv_vip);
            nickname = view.findViewById(R.id.tv_nickname);
            time = view.findViewById(R.id.tv_time);
            gender = view.findViewById(R.id.tv_gender);
            auth = view.findViewById(R.id.iv_auth);
            skill = view.findViewById(R.id.ll_skill);
            game = view.findViewById(R.id.tv_game);
            gamePrice = view.findViewById(R.id.tv_game_price);
            expandTextView = view.findViewById(R.id.expand_text_view);
            expandableText = view.findViewById(R.id.expandable_text);
            expandCollapse = view.findViewById(R.id.expand_collapse);
            video = view.findViewById(R.id.video);
            eye = view.findViewById(R.id.iv_eye);
            location = view.findViewById(R.id.tv_location);
            share = view.findViewById(R.id.tv_share);
            follow = view.findViewById(R.id.tv_follow);
            gift = view.findViewById(R.id.tv_gift);
            fabulous = view.findViewById(R.id.tv_fabulous);
            fabulousIcon = view.findViewById(R.id.iv_fabulous);
            shareLayout = view.findViewById(R.id.fl_share);
            followLayout = view.findViewById(R.id.fl_follow);
        }
    }

    /**
     * Null until setOnItemClickListener is called. All click handlers read it when clicked, so a
     * listener set after binding still takes effect.
     */
    private OnDynamicActionListener listener;

    /**
     * Replaces any earlier listener; passing null turns off the share, follow, gift and like
     * actions again.
     */
    public void setOnItemClickListener(OnDynamicActionListener attentionListener) {
        this.listener = attentionListener;
    }

    /**
     * Callbacks for the actions the adapter does not perform itself.
     */
    public interface OnDynamicActionListener {
        void onShareClick(DynamicBeanResponse.DynamicBean bean);

        /**
         * action is "like" or "unlike", chosen from the post's islike flag at click time, and
         * position is the row's position when it was bound.
         */
        void onLikeClick(DynamicBeanResponse.DynamicBean bean, String action, int position);

        void onGiftClick(String userid);

        /**
         * Receives the author's user id and the bind-time position of the post whose follow button
         * was clicked.
         */
        void onFollowClick(String userid, int position);
    }

}
