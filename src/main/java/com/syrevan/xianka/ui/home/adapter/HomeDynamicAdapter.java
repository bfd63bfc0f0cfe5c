/*
 * Binds a home feed RecyclerView that mixes picture posts, video posts and, when suggestions
 * exist, one extra row of recommended users after the last post. getItemCount adds that slot and
 * getItemViewType maps post type "1" to 1 and "2" to 2, and maps every other case, including the
 * slot just past the posts, to 3. onCreateViewHolder inflates a layout for each type, and
 * onBindViewHolder sends each holder to bindPic, bindVideo or bindRecommend. User actions are
 * passed to one OnDynamicActionListener, and the recommendation list is shared with a nested
 * HomeRecommendAdapter whose callbacks remove entries from it.
 */
package com.syrevan.xianka.ui.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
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
import com.syrevan.xianka.bean.response.RecommendResponse;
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

public class HomeDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating rows, loading images through Glide, reading colours and drawables, and
     * starting the activities opened by clicks.
     */
    private Context context;
    /**
     * Posts shown in positions 0 to size−1. The adapter keeps the caller's list and never copies
     * it, so the caller must call the notify methods after changing it.
     */
    private List<DynamicBeanResponse.DynamicBean> dynamics;
    /**
     * Recommended users for the single row at index dynamics.size(). It may be null, and in that
     * case the row is not counted.
     */
    private List<RecommendResponse.FocuspushBean> recommends;
    /**
     * Receives share, follow, like, gift and recommendation events. Every callback that uses it
     * checks it for null first, so with no listener those clicks do nothing.
     */
    private OnDynamicActionListener dynamicListener;
    /**
     * Built once in the constructor and reused for every video thumbnail load, so a new options
     * object is not made on each bind.
     */
    private RequestOptions thumbOptions;
    private RequestOptions avatarOptions;


    /**
     * The recommendations argument may be null. The field then stays null until setRecommends is
     * called, and getItemCount leaves out the recommendation row.
     */
    public HomeDynamicAdapter(Context context, List<DynamicBeanResponse.DynamicBean> dynamics, List<RecommendResponse.FocuspushBean> recommends) {
        this.context = context;
        this.dynamics = dynamics;

        // Avatar options use 25dp rounded corners and a 300×300 override, and show the default
        // user image while loading and on error.
        avatarOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(25)));
        avatarOptions.override(300, 300);
        avatarOptions.error(R.drawable.user_default);
        avatarOptions.placeholder(R.drawable.user_default);

        // Thumbnail options use 10dp corners with the same default image, but no size override,
        // because bindVideo sets the view size itself.
        thumbOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(10)));
        thumbOptions.error(R.drawable.user_default);
        thumbOptions.placeholder(R.drawable.user_default);

        if (recommends != null) {
            this.recommends = recommends;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only returns 1, 2 or 3, so one of these branches always runs and holder
        // is not left null for any type this adapter produces.
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        if (1 == viewType) {
            View view = inflater.inflate(R.layout.item_dynamic_pic, parent, false);
            holder = new PicViewHolder(view);
        } else if (2 == viewType) {
            View view = inflater.inflate(R.layout.item_dynamic_video, parent, false);
            holder = new VoideViewHolder(view);
        } else if (3 == viewType) {
            View view = inflater.inflate(R.layout.item_home_recommend, parent, false);
            holder = new RecommendViewHolder(view);
        }
        return holder;
    }
    /**
     * Holds the position most recently passed to onBindViewHolder. Because RecyclerView binds
     * ahead while scrolling and prefetching, this is the last bound row, which may not be the row
     * on screen.
     */
    public int currentPosition=0;
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        currentPosition=position;
        // Positions below dynamics.size() are posts. The one position equal to dynamics.size() can
        // exist only when recommends is non-empty, and getItemViewType returns 3 for it, so the
        // cast on the recommendation branch is valid.
        if (position < dynamics.size()) {
            final DynamicBeanResponse.DynamicBean bean = dynamics.get(position);
            if (holder instanceof PicViewHolder) {
                bindPic((PicViewHolder) holder, position, bean);

            } else if (holder instanceof VoideViewHolder) {
                bindVideo((VoideViewHolder) holder, position, bean);
            }
        } else {
            bindRecommend((RecommendViewHolder) holder, recommends);
        }
    }

    /**
     * 绑定推荐
     */
    private void bindRecommend(RecommendViewHolder holder, final List<RecommendResponse.FocuspushBean> recommends) {
        // A new horizontal layout manager and a new inner adapter are created on every bind. The
        // inner list therefore starts again from its first item whenever this row is rebound, for
        // example after setRecommends calls notifyDataSetChanged.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(manager);
        // Nested scrolling is turned off so that horizontal drags in the inner list do not pass
        // nested-scroll events up to the vertical feed.
        holder.recyclerView.setNestedScrollingEnabled(false);
        final HomeRecommendAdapter adapter = new HomeRecommendAdapter(context, recommends);
        holder.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new HomeRecommendAdapter.OnRecommendClickListener() {
            @Override
            public void onItemDelete(int position) {
                // Removes the entry from the shared list. The outer adapter is told only when the
                // list becomes empty: getItemCount then drops by one, and
                // notifyItemRemoved(dynamics.size()) removes the trailing row. For example, with
                // 10 posts and 1 suggestion the count goes from 11 to 10 and row 10 is removed.
                recommends.remove(position);
                if (recommends.isEmpty()) {
                    HomeDynamicAdapter.this.notifyItemRemoved(dynamics.size());
                }
            }

            @Override
            public void onItemClick(RecommendResponse.FocuspushBean bean, int position) {
                // A follow click does nothing without a listener. With one, the listener gets the
                // user id and the index in recommends before the entry is removed, so the index
                // still points at the followed user when onRecommendFollow runs.
                // onRecommendChanged is called last, after the list has already changed.
                if (dynamicListener != null) {
                    dynamicListener.onRecommendFollow(bean.getUserid(), position);
                    recommends.remove(position);
                    if (recommends.isEmpty()) {
                        HomeDynamicAdapter.this.notifyItemRemoved(dynamics.size());
                    }
                    dynamicListener.onRecommendChanged();
                }
            }
        });

        // Refresh only notifies the listener. New data is expected to come back through
        // setRecommends, which redraws the whole feed.
        holder.refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicListener != null) {
                    dynamicListener.onRecommendRefresh();
                }
            }
        });
    }

    /**
     * 绑定视频
     */
    private void bindVideo(@NonNull VoideViewHolder holder, int position, DynamicBeanResponse.DynamicBean bean) {
        // The video row and the picture row fill the header in the same way: avatar, level frame
        // and badge, nickname colour, relative time, gender and age, verification mark and the
        // skill block.
        final DynamicBeanResponse.DynamicBean.UserinfoBean userinfo = bean.getUserinfo();
        Glide.with(context).load(userinfo.getIcon()).apply(avatarOptions).into(holder.headerImage);
        AppUtils.setLevelBackground(holder.headerImage, userinfo.getIsvip());
        AppUtils.setUserLevelIcon(holder.vipImage, userinfo.getIsvip());
        holder.nicknameText.setText(userinfo.getNickname());
        // An isvip value of "0" gives the normal text colour, and any other value gives red.
        if (userinfo.getIsvip().equals("0")) {
            holder.nicknameText.setTextColor(context.getResources().getColor(R.color.text_h1));
        } else {
            holder.nicknameText.setTextColor(context.getResources().getColor(R.color.red));
        }
        // Dashes in the relative time are replaced by spaces. The time view is hidden when the
        // result is blank after trimming, so an empty time takes no space in the row.
        String timeString = AppUtils.getRelativeTime(bean.getDatetime()).replace("-", " ");
        holder.timeText.setText(timeString);
        if (AppUtils.isEmptyString(timeString.trim())) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
        }
        // Only "2" chooses the blue style with the boy icon. Any other sex value, including an
        // unexpected one, falls through to the pink style with the girl icon.
        if (userinfo.getSex().equals("2")) {
            //男
            holder.genderText.setBackgroundResource(R.drawable.bg_gender_man);
            holder.genderText.setTextColor(context.getResources().getColor(R.color.blue));
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_boy2);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds must be
            // set first. Without them the icon would have zero size and would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//左上右下
            holder.genderText.setCompoundDrawables(drawable, null, null, null);
            holder.genderText.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
        } else {
            //女
            holder.genderText.setBackgroundResource(R.drawable.bg_gender_woman);
            holder.genderText.setTextColor(context.getResources().getColor(R.color.pink));
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_girl2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//左上右下
            holder.genderText.setCompoundDrawables(drawable, null, null, null);
            holder.genderText.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
        }
        holder.genderText.setText(userinfo.getAge());
        if (userinfo.getIsauth().equals("1")) {
            holder.authImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE is used instead of GONE, so the space for the verification mark is kept
            // and the views beside it do not shift between rows.
            holder.authImage.setVisibility(View.INVISIBLE);
        }
        DynamicBeanResponse.DynamicBean.SkillinfoBean skillinfo = bean.getSkillinfo();
        // The skill block is shown only when skillinfo and its game name are both present. The
        // price is shown as it is, and it is not checked.
        if (skillinfo != null && skillinfo.getGamename() != null) {
            holder.skillLayout.setVisibility(View.VISIBLE);
            String gamename = skillinfo.getGamename();
            String gameprice = skillinfo.getGameprice();
            holder.gameText.setText(gamename);
            holder.gamePriceText.setText(gameprice);
        } else {
            holder.skillLayout.setVisibility(View.GONE);
        }
        String topic = bean.getTopic();
        String title = bean.getTitle();
        if (!AppUtils.isEmptyString(topic)) {
            // The topic is put in front of the title, and only its own characters are coloured.
            // For example, a 4-character topic colours indices 0–3, and the title after it keeps
            // the default colour. SPAN_INCLUSIVE_EXCLUSIVE means text typed at the start of the
            // span would take the colour, but text typed at its end would not.
            SpannableString spannableString = new SpannableString(topic + title);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0D5A"));
            spannableString.setSpan(foregroundColorSpan, 0, topic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.expandableTextView.setText(spannableString);
        } else {
            holder.expandableTextView.setText(title);
        }
        // The empty-string concatenation turns the like count into text, whatever its type. This
        // avoids setText(int) reading the number as a resource id if likes is an int.
        holder.fabulousText.setText("" + bean.getLikes());
        // Only "1" shows the filled like icon. Every other value, including a missing like state,
        // shows the outline icon.
        if (bean.getIslike().equals("1")) {
            holder.fabulousImage.setImageResource(R.drawable.dynamic_icon_fabulous_s);
        } else {
            holder.fabulousImage.setImageResource(R.drawable.dynamic_icon_fabulous);
        }
        // Every click listener is set again on each bind, because holders are recycled between
        // rows and would otherwise still hold the previous row's bean and position.
        holder.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.start(context, userinfo.getUserid());
            }
        });
        holder.skillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post owner's id is compared with the id saved under "userid" in Prefs. The
                // user's own post gives a toast. Any other post opens a RongIM private chat whose
                // target id is the owner's id with a fixed prefix, titled with the owner's
                // nickname.
                if (bean.getUserinfo().getUserid().equals(Prefs.getString("userid"))) {
                    ToastUtil.showToast(context, "不能咨询自己");
                } else {
                    RongIM.getInstance().startPrivateChat(context, "youzu" + bean.getUserinfo().getUserid(), bean.getUserinfo().getNickname());
                }

            }
        });
        //位置
        if (!AppUtils.isEmptyString(bean.getLocation())) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(bean.getLocation());
        } else {
            holder.locationText.setVisibility(View.GONE);
        }
        // A followed author ("1") shows the share control in place of the follow control. Both
        // visibilities are set in both branches, so a recycled row never keeps the state of a
        // previous post.
        if (bean.getIsfollow().equals("1")) {
            holder.followLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.VISIBLE);
        } else {
            holder.shareLayout.setVisibility(View.GONE);
            holder.followLayout.setVisibility(View.VISIBLE);
        }
        //分享
        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicListener != null) {
                    dynamicListener.onShare(bean);
                }
            }
        });
        //关注
        holder.followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicListener != null) {
                    // The position is the one captured when the row was bound, and it is passed on
                    // unchanged.
                    dynamicListener.onFollow(bean, position);
                }
            }
        });
        //礼物
        holder.giftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicListener != null) {
                    dynamicListener.onGift(bean.getUserinfo().getUserid());
                }
            }
        });
        //点赞
        holder.fabulousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicListener != null) {
                    // The adapter only picks the action: "unlike" if the post is already liked,
                    // otherwise "like". It does not change the bean, the count or the icon. The
                    // listener must update the data and rebind the row.
                    if (bean.getIslike().equals("1")) {
                        dynamicListener.onLike(bean, "unlike", position);
                    } else {
                        dynamicListener.onLike(bean, "like", position);
                    }
                }
            }
        });
        final List<DynamicBeanResponse.DynamicBean.ContentinfoBean> contentinfo = bean.getContentinfo();
        //视频
        if (contentinfo == null || contentinfo.size() == 0 || contentinfo.get(0) == null) {
            holder.videoImage.setVisibility(View.GONE);
        } else if (contentinfo.size() > 0 && contentinfo.get(0) != null) {
            holder.videoImage.setVisibility(View.VISIBLE);
            String thumbnail = contentinfo.get(0).getThumbnail();
            if (thumbnail != null) {
                // 缩略图格式：地址#w宽#h高
                String[] thumbSplit = thumbnail.split("#");
                float w = Float.parseFloat(thumbSplit[1].replace("w", ""));
                float h = Float.parseFloat(thumbSplit[2].replace("h", ""));
                float xishu = w / h;
                float preHeight = 220;
                // The longer side is fixed at 220dp and the other side keeps the aspect ratio. For
                // example, 1280×720 gives a ratio of about 1.78, so the view is 220dp wide and
                // about 124dp high. 720×1280 gives a ratio of 0.5625, so it is about 124dp wide
                // and 220dp high. A square image takes the else branch and is 220×220dp.
                if (xishu > 1) {
                    float height = preHeight / xishu;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(preHeight), DensityUtil.dpToPx(height));
                    holder.videoImage.setLayoutParams(params);
                } else {
                    float width = preHeight * xishu;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(width), DensityUtil.dpToPx(preHeight));
                    holder.videoImage.setLayoutParams(params);
                }
                Glide.with(context).load(thumbSplit[0]).apply(thumbOptions).into(holder.videoImage);
            } else {
                // With no thumbnail the layout params are not set again, so the view keeps
                // whatever size the recycled holder last had while it shows the default image.
                Glide.with(context).load(R.drawable.user_default).apply(thumbOptions).into(holder.videoImage);
            }

        }

        //播放视频
        holder.videoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content is checked again at click time because it may be absent. The bean is
                // posted as a sticky EventBus event, which stays stored after posting, so a
                // subscriber that registers after the player starts still receives it.
                if (bean.getContentinfo() != null && contentinfo.size() > 0 && contentinfo.get(0) != null) {
                    VideoPlayerActivity.start(context, contentinfo.get(0).getOriginal());
                    EventBus.getDefault().postSticky(bean);
                }
            }
        });
        //位置
        holder.locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is set even when the location view is GONE. A GONE view cannot be
                // clicked, so the listener only fires when a location exists.
                PlaceShowActivity.start(context, bean.getLnglat(), bean.getLocation());
            }
        });
    }

    /**
     * 绑定图片
     */
    private void bindPic(@NonNull PicViewHolder holder, final int position, final DynamicBeanResponse.DynamicBean bean) {
        // The header, text, follow, share, gift, like and location handling match bindVideo. Only
        // the media section at the end is different.
        final DynamicBeanResponse.DynamicBean.UserinfoBean userinfo = bean.getUserinfo();
        Glide.with(context).load(userinfo.getIcon()).apply(avatarOptions).into(holder.headerImage);
        AppUtils.setLevelBackground(holder.headerImage, userinfo.getIsvip());
        AppUtils.setUserLevelIcon(holder.vipImage, userinfo.getIsvip());
        holder.nicknameText.setText(userinfo.getNickname());
        if (userinfo.getIsvip().equals("0")) {
            holder.nicknameText.setTextColor(context.getResources().getColor(R.color.text_h1));
        } else {
            holder.nicknameText.setTextColor(context.getResources().getColor(R.color.red));
        }
        String timeString = AppUtils.getRelativeTime(bean.getDatetime()).replace("-", " ");
        holder.timeText.setText(timeString);
        if (AppUtils.isEmptyString(timeString.trim())) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
        }
        if (userinfo.getSex().equals("2")) {
            //男
            holder.genderText.setBackgroundResource(R.drawable.bg_gender_man);
            holder.genderText.setTextColor(context.getResources().getColor(R.color.blue));
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_boy2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//左上右下
            holder.genderText.setCompoundDrawables(drawable, null, null, null);
            holder.genderText.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
        } else {
            //女
            holder.genderText.setBackgroundResource(R.drawable.bg_gender_woman);
            holder.genderText.setTextColor(context.getResources().getColor(R.color.pink));
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_girl2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//左上右下
            holder.genderText.setCompoundDrawables(drawable, null, null, null);
            holder.genderText.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
        }
        holder.genderText.setText(userinfo.getAge());
        if (userinfo.getIsauth().equals("1")) {
            holder.authImage.setVisibility(View.VISIBLE);
        } else {
            holder.authImage.setVisibility(View.INVISIBLE);
        }
        DynamicBeanResponse.DynamicBean.SkillinfoBean skillinfo = bean.getSkillinfo();
        if (skillinfo != null && skillinfo.getGamename() != null) {
            holder.skillLayout.setVisibility(View.VISIBLE);
            String gamename = skillinfo.getGamename();
            String gameprice = skillinfo.getGameprice();
            holder.gameText.setText(gamename);
            holder.gamePriceText.setText(gameprice);
        } else {
            holder.skillLayout.setVisibility(View.GONE);
        }
        String topic = bean.getTopic();
        String title = bean.getTitle();
        if (!AppUtils.isEmptyString(topic)) {
            SpannableString spannableString = new SpannableString(topic + title);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF0D5A"));
            spannableString.setSpan(foregroundColorSpan, 0, topic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.expandableTextView.setText(spannableString);
        } else {
            holder.expandableTextView.setText(title);
        }
        holder.fabulousText.setText("" + bean.getLikes());
        if (bean.getIslike().equals("1")) {
            holder.fabulousImage.setImageResource(R.drawable.dynamic_icon_fabulous_s);
        } else {
            holder.fabulousImage.setImageResource(R.drawable.dynamic_icon_fabulous);
        }
        holder.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.start(context, userinfo.getUserid());
            }
        });
        holder.skillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getUserinfo().getUserid().equals(Prefs.getString("userid"))) {
                    ToastUtil.showToast(context, "不能咨询自己");
                } else {
                    RongIM.getInstance().startPrivateChat(context, "youzu" + bean.getUserinfo().getUserid(), bean.getUserinfo().getNickname());
                }

            }
        });
        //位置
        if (!AppUtils.isEmptyString(bean.getLocation())) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(bean.getLocation());
        } else {
            holder.locationText.setVisibility(View.GONE);
        }
        if (bean.getIsfollow().equals("1")) {
            //已关注
            holder.followLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.VISIBLE);
        } else {
            holder.shareLayout.setVisibility(View.GONE);
            holder.followLayout.setVisibility(View.VISIBLE);
        }
        //分享
        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicListener != null) {
                    dynamicListener.onShare(bean);
                }
            }
        });
        //关注
        holder.followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicListener != null) {
                    dynamicListener.onFollow(bean, position);
                }
            }
        });
        //礼物
        holder.giftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicListener != null) {
                    dynamicListener.onGift(bean.getUserinfo().getUserid());
                }
            }
        });
        //点赞
        holder.fabulousImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicListener != null) {
                    if (bean.getIslike().equals("1")) {
                        dynamicListener.onLike(bean, "unlike", position);
                    } else {
                        dynamicListener.onLike(bean, "like", position);
                    }
                }
            }
        });
        //图片
        ArrayList<ImageInfo> imageInfo = new ArrayList<>();
        final List<DynamicBeanResponse.DynamicBean.ContentinfoBean> contentinfo = bean.getContentinfo();
        if (contentinfo != null && contentinfo.size() > 0) {
            for (DynamicBeanResponse.DynamicBean.ContentinfoBean contentinfoBean : contentinfo) {
                ImageInfo info = new ImageInfo();
                String thumbnail = contentinfoBean.getThumbnail();
                // The thumbnail URL is the part before the first "#". When a content entry has no
                // thumbnail, its original URL is used as both the thumbnail and the large image.
                String[] split = thumbnail != null ? thumbnail.split("#") : new String[]{contentinfoBean.getOriginal()};
                info.setThumbnailUrl(split[0]);
                info.setBigImageUrl(contentinfoBean.getOriginal());
                imageInfo.add(info);
            }
        }
        NineGridViewClickAdapter clickAdapter = new NineGridViewClickAdapter(context, imageInfo);
        holder.nineGridView.setAdapter(clickAdapter);
        // A tap on any grid image opens the gallery for the post owner's id and publishes the post
        // as a sticky event for that screen, in the same way a video click does.
        clickAdapter.setOnItemClickListener(new NineGridViewClickAdapter.OnItemClickListener() {
            @Override
            public void click() {
                PicGalleryActivity.start(context, bean.getUserinfo().getUserid());
                EventBus.getDefault().postSticky(bean);
            }
        });
        holder.locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceShowActivity.start(context, bean.getLnglat(), bean.getLocation());
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count has one extra slot only when recommends is non-null and non-empty. This extra
        // slot is the index that onBindViewHolder treats as the recommendation row.
        if (recommends != null && recommends.size() > 0) {
            return dynamics.size() + 1;
        } else {
            return dynamics.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A post's type is read only for indices inside dynamics. A null type, an unknown type or
        // the index just past the posts all return 3, which is the recommendation layout.
        if (position < dynamics.size()) {
            String type = dynamics.get(position).getType();
            if (type != null) {
                if (type.equals("1")) {
                    return 1;
                } else if (type.equals("2")) {
                    return 2;
                }
            }
        }
        return 3;
    }

    /**
     * This replaces the reference instead of copying it. A null or empty list removes the
     * recommendation row, and notifyDataSetChanged rebinds every visible row.
     */
    public void setRecommends(List<RecommendResponse.FocuspushBean> recommends) {
        this.recommends = recommends;
        notifyDataSetChanged();
    }

    /**
     * Holds the picture row's views. They are looked up once when the holder is created, so
     * binding does not have to search the layout again.
     */
    public class PicViewHolder extends RecyclerView.ViewHolder {
        private ImageView headerImage;//头像
        private ImageView vipImage;//vip
        private TextView nicknameText;//昵称
        private TextView timeText;//发布时间
        private TextView genderText;//性别、年龄
        private ImageView authImage;//认证图片
        private LinearLayout skillLayout;//技能
        private TextView gameText;//游戏名称
        private TextView gamePriceText;//游戏价格
        private ExpandableTextView expandableTextView;
        private TextView expandText;//内容
        private ImageButton expandCollapseButton;//展开收起按钮
        private NineGridView nineGridView;//图片
        private TextView locationText;//位置
        private TextView shareText;//分享
        private TextView followText;//关注
        private TextView giftText;//礼物
        private TextView fabulousText;//点赞数量
        private ImageView fabulousImage;//点赞
        private FrameLayout shareLayout;//分享布局
        private FrameLayout followLayout;//关注布局

        public PicViewHolder(View itemView) {
            super(itemView);
            // The picture and video layouts use the same ids for their shared header and action
            // views, so both holders look them up in the same way.
            headerImage = itemView.findViewById(R.id.iv_header);
            vipImage = itemView.findViewById(R.id.iv_vip);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
            timeText = itemView.findViewById(R.id.tv_time);
            genderText = itemView.findViewById(R.id.tv_gender);
            authImage = itemView.findViewById(R.id.iv_auth);
            skillLayout = itemView.findViewById(R.id.ll_skill);
            gameText = itemView.findViewById(R.id.tv_game);
            gamePriceText = itemView.findViewById(R.id.tv_game_price);
            expandableTextView = itemView.findViewById(R.id.expand_text_view);
            expandText = itemView.findViewById(R.id.expandable_text);
            expandCollapseButton = itemView.findViewById(R.id.expand_collapse);
            nineGridView = itemView.findViewById(R.id.nineGrid);
            locationText = itemView.findViewById(R.id.tv_location);
            shareText = itemView.findViewById(R.id.tv_share);
            followText = itemView.findViewById(R.id.tv_follow);
            giftText = itemView.findViewById(R.id.tv_gift);
            fabulousText = itemView.findViewById(R.id.tv_fabulous);
            fabulousImage = itemView.findViewById(R.id.iv_fabulous);
            shareLayout = itemView.findViewById(R.id.fl_share);
            followLayout = itemView.findViewById(R.id.fl_follow);
        }
    }

    /**
     * Holds the video row's views. It is the same as PicViewHolder except that a single video
     * image takes the place of the nine-image grid.
     */
    public class VoideViewHolder extends RecyclerView.ViewHolder {
        private ImageView headerImage;//头像
        private ImageView vipImage;//vip
        private TextView nicknameText;//昵称
        private TextView timeText;//发布时间
        private TextView genderText;//性别、年龄
        private ImageView authImage;//认证图片
        private LinearLayout skillLayout;//技能
        private TextView gameText;//游戏名称
        private TextView gamePriceText;//游戏价格
        private ExpandableTextView expandableTextView;
        private TextView expandText;//内容
        private ImageButton expandCollapseButton;//展开收起按钮
        private ImageView videoImage;//视频
        private ImageView eyeImage;
        private TextView locationText;//位置
        private TextView shareText;//分享
        private TextView followText;//关注
        private TextView giftText;//礼物
        private TextView fabulousText;//点赞数量
        private ImageView fabulousImage;//点赞
        private FrameLayout shareLayout;//分享布局
        private FrameLayout followLayout;//关注布局

        public VoideViewHolder(View itemView) {
            super(itemView);
            headerImage = itemView.findViewById(R.id.iv_header);
            vipImage = itemView.findViewById(R.id.iv_vip);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
            timeText = itemView.findViewById(R.id.tv_time);
            genderText = itemView.findViewById(R.id.tv_gender);
            authImage = itemView.findViewById(R.id.iv_auth);
            skillLayout = itemView.findViewById(R.id.ll_skill);
            gameText = itemView.findViewById(R.id.tv_game);
            gamePriceText = itemView.findViewById(R.id.tv_game_price);
            expandableTextView = itemView.findViewById(R.id.expand_text_view);
            expandText = itemView.findViewById(R.id.expandable_text);
            expandCollapseButton = itemView.findViewById(R.id.expand_collapse);
            videoImage = itemView.findViewById(R.id.video);
            eyeImage = itemView.findViewById(R.id.iv_eye);
            locationText = itemView.findViewById(R.id.tv_location);
            shareText = itemView.findViewById(R.id.tv_share);
            followText = itemView.findViewById(R.id.tv_follow);
            giftText = itemView.findViewById(R.id.tv_gift);
            fabulousText = itemView.findViewById(R.id.tv_fabulous);
            fabulousImage = itemView.findViewById(R.id.iv_fabulous);
            shareLayout = itemView.findViewById(R.id.fl_share);
            followLayout = itemView.findViewById(R.id.fl_follow);
        }
    }

    /**
     * 推荐的
     */
    private class RecommendViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView refreshText;

        public RecommendViewHolder(View view) {
            super(view);
            refreshText = view.findViewById(R.id.tv_recommend_refresh);
            recyclerView = view.findViewById(R.id.recyclerview_recommend);
        }
    }

    /**
     * Carries user actions out of the feed. The adapter does not change any data or call any
     * network itself for these actions, apart from removing recommendation entries.
     */
    public interface OnDynamicActionListener {
        void onRecommendRefresh();

        void onShare(DynamicBeanResponse.DynamicBean bean);

        void onFollow(DynamicBeanResponse.DynamicBean bean, int position);

        /**
         * action is "unlike" when the post was already liked, otherwise "like".
         */
        void onLike(DynamicBeanResponse.DynamicBean bean, String action, int position);

        void onGift(String userid);

        /**
         * Despite its name, the second argument is the followed user's index in the recommendation
         * list, not a feed position.
         */
        void onRecommendFollow(String userid, int currentPosition);

        /**
         * Called after a followed recommendation has been removed from the list, and after the
         * outer row has been removed if the list became empty.
         */
        void onRecommendChanged();
    }

    /**
     * Only one listener is kept, and each call replaces the last. Passing null turns off all
     * callbacks that go through the listener. Clicks on the avatar, skill, location and media do
     * not use the listener and still work.
     */
    public void setOnItemClickListener(final OnDynamicActionListener listener) {
        this.dynamicListener = listener;
    }

    /**
     * Returns the last position that onBindViewHolder received, which starts at 0 before any bind.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }
}
