/*
 * Displays image messages in a conversation. Sent images show their thumbnail directly. A received
 * image whose extra is neither null, "0" nor empty is treated as locked: it shows plainly if a
 * local database check, the vip preference, or the sex and auth preferences let it through, and
 * otherwise it is blurred and shows a lock icon. Blurred images go through loadThumbnail, which
 * sizes the view from the local file and then loads it with Glide. Upload progress is shown as a
 * percentage while sending. The Glide options are an instance field built in newView and rebuilt
 * in loadThumbnail if absent.
 */
package com.syrevan.xianka.message.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ImageUtils;
import com.syrevan.xianka.util.log.LogUtil;

import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;

@ProviderTag(messageContent = ImageMessage.class, showSummaryWithName = true, showPortrait = true, showReadState = true, centerInHorizontal = false)
public class ImageMessageProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    private Context context;
    /**
     * Rebuilt on every newView and created lazily in loadThumbnail when still null; it is shared
     * by all items bound by this provider.
     */
    private RequestOptions glideOptions;

    private static class ViewHolder {
        AsyncImageView thumbnail;
        TextView progressText;
        ImageView lockIcon;
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, ImageMessage content) {
        return new SpannableString("[私密照片]");
    }


    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
    }


    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, null);
        ViewHolder holder = new ViewHolder();

        holder.progressText = view.findViewById(R.id.rc_msg);
        holder.lockIcon = view.findViewById(R.id.iv_lock);

        holder.thumbnail = view.findViewById(R.id.rc_img);

        view.setTag(holder);

        glideOptions = new RequestOptions();
        glideOptions.error(R.drawable.user_default);
        // Blur radius 25; a failed load shows user_default instead.
        glideOptions.transform(new jp.wasabeef.glide.transformations.BlurTransformation(25));

        return view;
    }

    @Override
    public void bindView(View v, int position,ImageMessage content, UIMessage message)
    {
        if(context==null) {
            context = v.getContext();
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        // Cancels any Glide request still pending on the recycled thumbnail, so a blurred load
        // from an earlier binding cannot land on this item.
        Glide.with(v.getContext()).clear(holder.thumbnail);
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
            holder.thumbnail.setResource(content.getThumUri());
            holder.lockIcon.setVisibility(View.INVISIBLE);
        } else {

            // A missing extra counts as "0", meaning unlocked.
            String extra = content.getExtra();
            if (extra == null) {
                extra = "0";
            }
            LogUtil.debug("img extra: "+extra);
            v.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
            // A non-empty extra marks a locked photo; it is shown blurred unless one of these checks lets it through
            if (extra.equals("0")||extra.equals("")||DatabaseManager.getInstance().hasDynamic(content.getThumUri().getPath())||(!Prefs.getString("vip").equals("0"))) {
                holder.thumbnail.setResource(content.getThumUri());
                holder.lockIcon.setVisibility(View.GONE);
            } else {
                // Only sex "1" together with auth "1" unlocks here; every other combination gets
                // the blurred thumbnail and the lock icon.
                if(Prefs.getString("sex").equals("1")) {
                    if(Prefs.getString("auth").equals("1")) {
                        holder.thumbnail.setResource(content.getThumUri());
                        holder.lockIcon.setVisibility(View.GONE);
                    }else{
                        loadThumbnail(v.getContext(), content.getThumUri(), holder.thumbnail);
                        holder.lockIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadThumbnail(v.getContext(), content.getThumUri(), holder.thumbnail);
                    holder.lockIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        // The percentage shows only while the status is SENDING and progress is below 100, so 42
        // shows "42%"; at 100 or in any other status it is hidden.
        int progress = message.getProgress();
        if (message.getSentStatus().equals(Message.SentStatus.SENDING)&&progress<100) {
            holder.progressText.setText(progress+"%");
            holder.progressText.setVisibility(View.VISIBLE);
        } else {
            holder.progressText.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the view before loading. If the file is missing, the size reported by ImageViewAware
     * is used; otherwise the decoded bitmap goes through resizeView, and nothing is resized if
     * decoding returns null.
     */
    private void loadThumbnail(Context context, Uri thumUri, AsyncImageView thumbnail) {
        File image = new File(thumUri.getPath());
        if (!image.exists()) {
            ImageViewAware imageAware = new ImageViewAware(thumbnail);
            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.height = imageAware.getHeight();
            params.width = imageAware.getWidth();
            thumbnail.setLayoutParams(params);
        } else {
            Bitmap bitmap = ImageUtils.getBitmapFromUri(thumUri);
            if (bitmap != null) {
                resizeView(bitmap, thumbnail);
            }
        }

        // With a null context or view, the method returns after sizing and no Glide load starts.
        if (context == null || thumbnail == null) {
            return;
        }

        if(glideOptions==null) {
            glideOptions = new RequestOptions();
            glideOptions.error(R.drawable.user_default);
            glideOptions.transform(new jp.wasabeef.glide.transformations.BlurTransformation(25));
        }
        Glide.with(context)
                .load(thumUri)
                .apply(glideOptions)
                .into(thumbnail);
    }

    /**
     * If both bitmap sides exceed 120 dp, the view takes the bitmap's raw pixel size. Otherwise
     * the longer side is set to 120 dp and the shorter side is scaled by the ratio, with a floor
     * of 100 dp. For example, with 120 dp = 360 px and 100 dp = 300 px, a 300x150 bitmap gives
     * ratio 2, h = 180, which is raised to 300, so the view is 360x300.
     */
    private void resizeView(Bitmap bitmap, AsyncImageView thumb) {
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();
        int minSize = DensityUtil.dpToPx(100);

        if (imageWidth > DensityUtil.dpToPx(120) && imageHeight > DensityUtil.dpToPx(120)) {
            ViewGroup.LayoutParams params = thumb.getLayoutParams();
            params.height = (int) imageHeight;
            params.width = (int) imageWidth;
            thumb.setLayoutParams(params);
        } else {
            int width, height;
            // A square image (ratio exactly 1) takes the second branch and ends up 120 dp by 120
            // dp.
            float ratio = (float) imageWidth / imageHeight;
            if (ratio > 1) {
                int h = (int) (DensityUtil.dpToPx(120) / ratio);
                height = h < minSize ? minSize : h;
                width = DensityUtil.dpToPx(120);
            } else {
                height = DensityUtil.dpToPx(120);
                width = (int) (DensityUtil.dpToPx(120) * ratio);
                width = width < minSize ? minSize : width;

            }
            ViewGroup.LayoutParams params = thumb.getLayoutParams();
            params.height = height;
            params.width = width;
            thumb.setLayoutParams(params);
        }
    }
}
