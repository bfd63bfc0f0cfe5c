/*
 * Renders short-video messages as thumbnail bubbles showing the duration, a lock mark and upload
 * progress. newView inflates the item, caches its views in a SightViewHolder and builds the shared
 * Glide options with an error image and blur. For each message, bindSight decides whether the
 * thumbnail is shown plainly or blurred with a lock. It bases this on the message direction, the
 * message extra, the VIP level and account flags in Prefs, and a database lookup of the thumbnail
 * path. It then fixes the thumbnail size, formats the duration and shows either the play tag or a
 * progress circle. The summary is a fixed label, and clicks do nothing.
 */
package com.syrevan.xianka.message.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ImageUtils;

import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.CircleProgressView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;

import java.io.File;

/**
 * 私密视频消息
 */

@ProviderTag(messageContent = SightMessage.class, showPortrait = true, showSummaryWithName = true,
        showReadState = true, centerInHorizontal = false)
public class SightMessageProvider extends IContainerItemProvider.MessageProvider<SightMessage> {
    /**
     * Shared Glide options for blurred thumbnails. Each call to newView rebuilds them, and
     * loadThumb creates them if they are still null.
     */
    private RequestOptions requestOptions;

    @Override
    public View newView(Context context, ViewGroup group) {
        // 消息体
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_sight_message, null);
        SightViewHolder holder = new SightViewHolder();
        holder.operation = view.findViewById(R.id.rc_sight_operation);
        holder.operationIcon = view.findViewById(R.id.rc_sight_operation_icon);
        holder.messageContainer = view.findViewById(R.id.rc_message);
        holder.progress = view.findViewById(R.id.rc_sight_progress);
        holder.thumb = view.findViewById(R.id.rc_sight_thumb);
        holder.tag = view.findViewById(R.id.rc_sight_tag);
        holder.duration = view.findViewById(R.id.rc_sight_duration);
        holder.lock = view.findViewById(R.id.iv_lock);
        view.setTag(holder);

        // Blur radius 25, with user_default as the error image; these options are used only by
        // loadThumb.
        requestOptions = new RequestOptions();
        requestOptions.error(R.drawable.user_default);
        requestOptions.transform(new jp.wasabeef.glide.transformations.BlurTransformation(25));

        return view;
    }

    @Override
    public void bindView(View view, int i, SightMessage data, UIMessage message) {
        bindSight(view,i,data,message);
    }

    @Override
    public Spannable getContentSummary(SightMessage data) {
        return buildSummary(data);
    }

    @Override
    public Spannable getContentSummary(Context context, SightMessage data) {
        return buildSummaryWithContext(context, data);
    }

    @Override
    public void onItemClick(View view, int i, SightMessage data, UIMessage message) {
        onSightClick(view,i,data,message);
    }

    private static class SightViewHolder {
        RelativeLayout operation;
        ImageView operationIcon;
        FrameLayout messageContainer;
        AsyncImageView thumb;
        ImageView tag;
        CircleProgressView progress;
        TextView duration;
        ImageView lock;
    }

    public void bindSight(View v, int position, SightMessage data, UIMessage message) {
        SightViewHolder holderfinal = (SightViewHolder) v.getTag();
        // Cancels any earlier Glide load into this reused thumbnail, so that a late blurred result
        // cannot overwrite the image set below.
        Glide.with(v.getContext()).clear(holderfinal.thumb);
        String extra = data.getExtra();
        // A null extra is treated as "0", which the receive branch treats as free to view.
        if (extra == null) extra = "0";
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holderfinal.messageContainer.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
            // Sent bubbles get 12 dp of right padding on the duration, received ones 6 dp.
            int padding = (int) v.getContext().getResources().getDimension(R.dimen.rc_dimen_size_12);
            holderfinal.duration.setPadding(0, 0, padding, 0);
            holderfinal.thumb.setResource(data.getThumbUri());
            //自己发的默认不加锁
            holderfinal.lock.setVisibility(View.INVISIBLE);
        } else {
            holderfinal.messageContainer.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
            int padding = (int) v.getContext().getResources().getDimension(R.dimen.rc_dimen_size_6);
            holderfinal.duration.setPadding(0, 0, padding, 0);
            // A received video is shown plainly when extra is "0" or empty, when the user is VIP,
            // or when hasDynamic finds the thumbnail path. The checks run left to right and stop
            // at the first true one.
            if (extra.equals("0")||extra.equals("")||isVip()||DatabaseManager.getInstance().hasDynamic(data.getThumbUri().getPath())) {
                //免费视频、VIP用户或已记录的缩略图可见
                holderfinal.thumb.setResource(data.getThumbUri());
                holderfinal.lock.setVisibility(View.INVISIBLE);
            } else {
                // Otherwise, only sex "1" together with auth "1" shows the thumbnail plainly.
                // Every other combination gets the blurred Glide load and a visible lock.
                if (Prefs.getString("sex").equals("1")) {
                    if (Prefs.getString("auth").equals("1")) {
                        //真实认证过，可见
                        holderfinal.thumb.setResource(data.getThumbUri());
                        holderfinal.lock.setVisibility(View.INVISIBLE);
                    } else {
                        //没有真实认证
                        loadThumb(v.getContext(), data.getThumbUri(), holderfinal.thumb);
                        holderfinal.lock.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadThumb(v.getContext(), data.getThumbUri(), holderfinal.thumb);
                    holderfinal.lock.setVisibility(View.VISIBLE);
                }
            }
        }
        // This is applied after every branch, so the thumbnail always ends at 82×110 dp, replacing
        // any size loadThumb set.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtil.dpToPx(82.0F), DensityUtil.dpToPx(110.0F));
        holderfinal.thumb.setLayoutParams(lp);
        final int sentStatus = message.getProgress();
        final Message.SentStatus status = message.getSentStatus();
        holderfinal.duration.setText(formatDuration(data.getDuration()));

        // The play tag shows when the message is not sending and either the local file exists or
        // the progress is 0 or less, or 100 or more. For example, a sent message at progress 40
        // with no local file still shows the circle at 40.
        if (!status.equals(Message.SentStatus.SENDING) && (isLocalFileExists(data) || sentStatus <= 0 || sentStatus >= 100)) {
            holderfinal.tag.setVisibility(View.VISIBLE);
            holderfinal.progress.setVisibility(View.GONE);
        } else {
            holderfinal.progress.setProgress(sentStatus, true);
            holderfinal.tag.setVisibility(View.GONE);
            holderfinal.progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * VIP means the stored vip string is one of "6" through "11"; any other value, such as "5" or
     * "12", gives false.
     */
    private boolean isVip() {
        String vip = Prefs.getString("vip");
        boolean ret = false;
        switch (vip) {
            case "6":
            case "7":
            case "8":
            case "9":
            case "10":
            case "11":
                ret = true;
                break;
        }
        return ret;
    }

    public Spannable buildSummaryWithContext(Context context, SightMessage data) {
        // A fixed label, whatever the message holds.
        return new SpannableString("[私密视频]");
    }

    /**
     * 加载缩略图
     */
    private void loadThumb(Context context, Uri imageUri, final AsyncImageView thumb) {
        //图片不存在时按控件尺寸设置布局
        if (!new File(imageUri.getPath()).exists()) {
            // Without the file, the layout takes the view's width and height as the image loader
            // measures them.
            ImageViewAware imageViewAware = new ImageViewAware(thumb);
            ViewGroup.LayoutParams lp = thumb.getLayoutParams();
            lp.height = imageViewAware.getHeight();
            lp.width = imageViewAware.getWidth();
            thumb.setLayoutParams(lp);
        } else {
            // With the file, the decoded bitmap's size drives resizeThumb; a null decode leaves
            // the layout unchanged.
            Bitmap bitmap = ImageUtils.getBitmapFromUri(imageUri);
            if (bitmap != null) {
                resizeThumb(bitmap, thumb);
            }
        }
        //通过Glide加载缩略图
        if (context != null && thumb != null) {
            // Recreates the options if newView has not yet run on this provider.
            if (requestOptions == null) {
                requestOptions = new RequestOptions();
                requestOptions.error(R.drawable.user_default);
                requestOptions.transform(new jp.wasabeef.glide.transformations.BlurTransformation(25));
            }
            // Glide loads the same URI asynchronously and blurred, falling back to user_default on
            // error.
            Glide.with(context).load(imageUri).apply(requestOptions).into(thumb);
        }
    }

    /**
     * Sizes the view to fit an image whose smaller side is 120 dp or less. At 1 dp = 1 px, a
     * 100×50 bitmap (scale 2) gets height 140 (60 is raised to the 140 minimum) and width 120. A
     * 50×100 bitmap (scale 0.5) gets height 120 and width 140, because 60 is below 140.
     */
    private void resizeThumb(Bitmap bitmap, AsyncImageView thumb) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        int minSize = DensityUtil.dpToPx(120.0F);
        int maxSize = DensityUtil.dpToPx(140.0F);

        if (width <= DensityUtil.dpToPx(120.0F) || height <= DensityUtil.dpToPx(120.0F)) {
            float scale = width / height;
            // A wide image gets width minSize and a height of at least maxSize. A tall or square
            // image gets height minSize and a width of at least maxSize.
            if (scale > 1) {
                //宽图
                height = (int) (minSize / scale);
                if (height < maxSize) {
                    height = maxSize;
                }
                width = minSize;
            } else {
                //长图
                height = minSize;

                int newWidth = (int) (minSize * scale);
                if (newWidth >= maxSize) {
                    width = newWidth;
                } else {
                    width = maxSize;
                }
            }
            ViewGroup.LayoutParams lp = thumb.getLayoutParams();
            lp.height = (int) height;
            lp.width = (int) width;
            thumb.setLayoutParams(lp);
        } else {
            // A bitmap larger than 120 dp on both sides keeps its own pixel size.
            ViewGroup.LayoutParams lp = thumb.getLayoutParams();
            lp.height = (int) height;
            lp.width = (int) width;
            thumb.setLayoutParams(lp);
        }
    }

    /**
     * 视频文件的本地路径是否存在
     */
    private boolean isLocalFileExists(SightMessage sightMessage) {
        // A null or empty local path counts as missing.
        if (sightMessage.getLocalPath() != null && !TextUtils.isEmpty(sightMessage.getLocalPath().toString())) {
            String str = sightMessage.getLocalPath().toString();
            String localPath;
            localPath = str.startsWith("file://") ? str.substring(7) : str;
            return new File(localPath).exists();
        }
        return false;
    }

    /**
     * Duration is in seconds, and zero or a negative value gives "00:00". For example, 75 gives
     * "01:15", and 3725 gives min 62, so hour 1, min 2 and second 5, giving "01:02:05".
     */
    public String formatDuration(int duration) {
        if (duration <= 0) {
            return "00:00";
        }

        int min = duration / 60;
        String minStr;

        if (min < 60) {
            int second = duration % 60;
            minStr = padTwoDigits(min) + ":" + padTwoDigits(second);
        } else {
            int hour = min / 60;

            // Durations of 360000 seconds or more (100 hours) are capped at "99:59:59".
            if (hour > 99) {
                return "99:59:59";
            }

            min = min % 60;
            int second = duration - hour * 3600 - min * 60;
            minStr = padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" + padTwoDigits(second);
        }
        return minStr;
    }

    /**
     * Pads 0–9 with a leading zero; negative numbers and numbers of 10 or more are returned as
     * plain digits.
     */
    public String padTwoDigits(int num) {
        if (num >= 0 && num < 10) {
            return "0" + Integer.toString(num);
        } else {
            return "" + num;
        }
    }

    /**
     * Returns null for every message.
     */
    public Spannable buildSummary(SightMessage data) {
        return null;
    }

    /**
     * Empty body, so tapping a video bubble does nothing.
     */
    public void onSightClick(View view, int i, SightMessage data, UIMessage message) {
    }
}
