/*
 * Renders sticker messages in a conversation. newView inflates the item layout, puts a sticker
 * view inside the PNG container and stores the widgets in a ViewHolder set as the view's tag.
 * bindView reads that holder back and shows either the static sticker or the image view, depending
 * on the message type. The conversation-list summary is a fixed bracketed label rather than the
 * message content.
 */
package com.syrevan.xianka.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dongtu.sdk.widget.DTImageView;
import com.dongtu.store.DongtuStore;
import com.dongtu.store.widget.DTStoreMessageView;
import com.syrevan.xianka.R;
import com.syrevan.xianka.message.DTImageMessage;
import com.syrevan.xianka.util.DensityUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = DTImageMessage.class, showSummaryWithName = true, showPortrait = true, showReadState = false, centerInHorizontal = false)
public class DTImageMessageProvider extends IContainerItemProvider.MessageProvider<DTImageMessage> {

    /**
     * Filled once in newView and read back through the view tag on every bindView, so recycled
     * item views reuse the same widgets.
     */
    private static class ViewHolder {
        DTStoreMessageView stickerView;
        DTImageView gifImage;
        FrameLayout gifContainer;
    }

    @Override
    public void bindView(View v, int position, DTImageMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // With a null type nothing is touched, so a recycled view keeps the visibility and content
        // from its previous binding.
        if(content.getType()!=null) {
            // Only the exact string "png" goes to the sticker view; any other non-null type, such
            // as "gif", is loaded into the image view.
            if (content.getType().equals("png")) {
                holder.gifContainer.setVisibility(View.VISIBLE);
                holder.gifImage.setVisibility(View.GONE);
                holder.stickerView.showSticker(content.getContent());
            } else {
                holder.gifContainer.setVisibility(View.GONE);
                holder.gifImage.setVisibility(View.VISIBLE);
                // Width is fixed at 150 dp in pixels and height keeps the aspect ratio: if
                // dpToPx(150) is 450 and the image is 200x100, height is round(100*450/200) = 225.
                DongtuStore.loadImageInto(holder.gifImage,content.getImage(),content.getId(), DensityUtil.dpToPx(150),Math.round((float) content.getHeight()*DensityUtil.dpToPx(150)/content.getWidth()));
            }
        }
    }

    @Override
    public Spannable getContentSummary(DTImageMessage data) {
        // This overload gives no summary; the overload that takes a Context supplies the label.
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, DTImageMessage content) {
        return new SpannableString("[表情]");
    }


    @Override
    public void onItemClick(View view, int position, DTImageMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(final View view, int position, DTImageMessage content, final UIMessage uiMessage) {
    }


    @Override
    public View newView(Context context, ViewGroup group) {
        // With a null root the layout's own layout_* attributes are not applied to the returned
        // view.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_dt_message, null);
        ViewHolder holder = new ViewHolder();

        holder.gifImage = view.findViewById(R.id.dt_image_gif);
        holder.gifContainer = view.findViewById(R.id.dt_image_png);
        // Every item gets the sent-message sticker style, whatever the message direction.
        holder.stickerView = new DTStoreMessageView(context, R.style.DTStoreMessageViewSent);
        // -1 is MATCH_PARENT for both width and height, so the sticker fills its container.
        holder.gifContainer.addView(holder.stickerView, -1, -1);
        view.setTag(holder);

        return view;
    }
}
