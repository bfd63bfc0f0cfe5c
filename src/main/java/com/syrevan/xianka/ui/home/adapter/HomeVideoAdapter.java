/*
 * Renders a two-column feed of image or video posts. Each card has a cover, a title, an optional
 * skill chip, the author's avatar and name, and a like control. The cover's height is worked out
 * from size markers in the thumbnail address, so the card keeps the image's aspect ratio. Cover
 * and like taps go to OnVideoClickListener. A skill-chip tap opens a RongIM private chat with the
 * author, unless the author is the signed-in user. An avatar tap opens PersonActivity. Every bind
 * also records its position in a field that getPosition returns.
 */
package com.syrevan.xianka.ui.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;

import io.rong.imkit.RongIM;

import java.util.List;

public class HomeVideoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DynamicBeanResponse.DynamicBean> items;
    private final RequestOptions coverOptions;
    private final RequestOptions avatarOptions;
    /**
     * The screen width is read once when the adapter is built. A later width change is not picked
     * up until a new adapter is created.
     */
    private final int screenWidth;

    public HomeVideoAdapter(Context context, List<DynamicBeanResponse.DynamicBean> items) {
        this.context = context;
        this.items = items;
        coverOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(10.0F)));
        coverOptions.error(R.drawable.user_default);
        coverOptions.placeholder(R.drawable.user_default);

        avatarOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(5.0F)));
        avatarOptions.error(R.drawable.user_default);
        avatarOptions.placeholder(R.drawable.user_default);

        screenWidth = AppUtils.getScreenWidth(context);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VideoViewHolder) holder, position);
    }

    @NonNull
    public VideoViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_video, parent, false);
        return new VideoViewHolder(view);
    }

    public void bindViewHolder(@NonNull VideoViewHolder holder, final int position) {
        // This holds whichever row was bound most recently. That is not necessarily the tapped or
        // visible row, because RecyclerView binds rows in scroll order.
        this.position = position;
        final DynamicBeanResponse.DynamicBean video = items.get(position);

        // getType must be non-null. Any value other than "1" shows the play icon.
        if(video.getType().equals("1")){ // 1 图片，其他为视频
            holder.playIcon.setVisibility(View.GONE);;
        }else{
            holder.playIcon.setVisibility(View.VISIBLE);;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.coverLayout.getLayoutParams();
        // Each cover is half the screen width less 15dp. If dpToPx returns 45 for 15dp, a 1080 px
        // screen gives 540 - 45 = 495 px.
        layoutParams.width = screenWidth / 2 - DensityUtil.dpToPx(15.0F);
        // The contentinfo list must have at least one entry, and only the first one is used for
        // the cover.
        DynamicBeanResponse.DynamicBean.ContentinfoBean  contentinfoBean = video.getContentinfo().get(0);
        // the thumbnail address carries its size as ...#w<width>#h<height>
        try {
            String[] split = contentinfoBean.getThumbnail().split("#");
            int width = Integer.parseInt(split[1].replace("w", ""));
            int height = Integer.parseInt(split[2].replace("h", ""));
            // For example, a thumbnail ending "#w720#h1280" splits into the prefix, "w720" and
            // "h1280". With a width of 495, the height is 495 * 1280 / 720 = 880. The part before
            // the first '#' must not itself contain '#'.
            layoutParams.height = layoutParams.width * height / width;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException | ArithmeticException e) {
            // A missing, non-numeric or zero-width size falls back to a square cover.
            layoutParams.height = layoutParams.width;
        }
        // The size is recomputed and set again on every bind. Recycled holders therefore never
        // keep a previous row's height.
        holder.coverLayout.setLayoutParams(layoutParams);

        // Glide receives the whole thumbnail string, including the size suffix.
        Glide.with(context).load(contentinfoBean.getThumbnail()).apply(coverOptions).into(holder.videoImage);
        holder.coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(video);
                }
            }
        });

        holder.contentText.setText(video.getTitle());
        DynamicBeanResponse.DynamicBean.SkillinfoBean skillinfoBean = video.getSkillinfo();
        // A missing skill or empty game name hides the chip. Its click listener below is still set
        // either way.
        if (skillinfoBean != null && !AppUtils.isEmptyString(skillinfoBean.getGamename())) {
            holder.skillLayout.setVisibility(View.VISIBLE);
            holder.skillText.setText(skillinfoBean.getGamename());
            holder.priceText.setText(skillinfoBean.getGameprice());
        } else {
            holder.skillLayout.setVisibility(View.GONE);
        }

        holder.skillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUserinfo must be non-null. The author id is compared with the id stored under
                // "userid", and a match shows a toast instead of opening a chat.
                if (video.getUserinfo().getUserid().equals(Prefs.getString("userid"))) {
                    ToastUtil.showToast(context, "不能咨询自己");
                    return;
                }

                // The chat target id is the author's user id with a fixed prefix, and the author's
                // nickname is passed as the chat title.
                RongIM.getInstance().startPrivateChat(context, "youzu" + video.getUserinfo().getUserid(), video.getUserinfo().getNickname());
            }
        });

        Glide.with(context).load(video.getUserinfo().getIcon()).apply(avatarOptions).into(holder.avatar);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.start(context, video.getUserinfo().getUserid());
            }
        });
        holder.nameText.setText(video.getUserinfo().getNickname());
        // The empty-string concatenation turns the count into a String, so setText shows it as
        // text. An int argument would be read as a string resource id.
        holder.likeCount.setText(video.getLikes()+"");
        // getIslike must be non-null. Only "1" counts as liked and shows the filled icon.
        if(video.getIslike().equals("1")){
            holder.likeIcon.setImageResource(R.drawable.dynamic_icon_fabulous_s);
        }else{
            holder.likeIcon.setImageResource(R.drawable.dynamic_icon_fabulous);
        }
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The action sent is "unlike" when the post is currently liked and "like"
                    // otherwise. The adapter does not change the icon itself, so the listener must
                    // update the bean and notify the adapter for the change to show. The position
                    // is the bind-time index.
                    if (video.getIslike().equals("1")) {
                        itemClickListener.onLikeClick(video, "unlike" ,position);
                    }else{
                        itemClickListener.onLikeClick(video, "like" ,position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout coverLayout;
        private ImageView videoImage;
        private ImageView playIcon;
        private TextView contentText;
        private FrameLayout skillLayout;
        private TextView skillText;
        private TextView priceText;
        private ImageView avatar;
        private TextView nameText;
        private ImageView likeIcon;
        private TextView likeCount;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            coverLayout = itemView.findViewById(R.id.iv_cover);
            videoImage = itemView.findViewById(R.id.iv_video);
            playIcon = itemView.findViewById(R.id.iv_video_icon);
            contentText = itemView.findViewById(R.id.tv_content);
            skillLayout = itemView.findViewById(R.id.fl_skill);
            skillText = itemView.findViewById(R.id.tv_skill);
            priceText = itemView.findViewById(R.id.tv_price);
            avatar = itemView.findViewById(R.id.iv_header);
            nameText = itemView.findViewById(R.id.tv_name);
            likeIcon = itemView.findViewById(R.id.iv_fabulous);
            likeCount = itemView.findViewById(R.id.tv_fabulous);
        }
    }

    public interface OnVideoClickListener {

        void onItemClick(DynamicBeanResponse.DynamicBean dynamicBean);
        void onLikeClick(DynamicBeanResponse.DynamicBean dynamicBean, String isout, int postion);
    }

    /**
     * This is null until setOnItemClickListener is called. Cover and like taps do nothing while it
     * is null.
     */
    private OnVideoClickListener itemClickListener;


    private int position;

    public int getPosition() {
        return position;
    }

    public void setOnItemClickListener(OnVideoClickListener listener) {
        this.itemClickListener = listener;
    }
}
