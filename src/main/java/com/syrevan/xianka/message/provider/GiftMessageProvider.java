/*
 * Displays gift messages. newView inflates the layout and caches its views in a holder stored as
 * the tag. bindView picks the background drawable and which of two name/count layouts is visible
 * from the message direction, then fills both layouts and loads the gift image. A long press sets
 * a flag on the holder and shows a one-entry menu that deletes the message by its id through
 * RongIM.
 */
package com.syrevan.xianka.message.provider;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.message.GiftMessage;
import com.syrevan.xianka.util.log.LogUtil;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = GiftMessage.class, showSummaryWithName = true, showPortrait = true, showReadState = false, centerInHorizontal = false)
public class GiftMessageProvider extends IContainerItemProvider.MessageProvider<GiftMessage> {

    /**
     * Both the left and the right name/count views are kept, so bindView can fill both and only
     * switch visibility per direction.
     */
    private static class ViewHolder {
        FrameLayout giftBackground;
        LinearLayout rightLayout;
        LinearLayout leftLayout;
        TextView leftName;
        TextView leftNum;
        ImageView giftImage;
        TextView rightName;
        TextView rightNum;
        boolean deleted;
    }

    @Override
    public void bindView(View v, int position, GiftMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Sent messages get the right-bordered background with the left layout shown; received
        // messages get the left-bordered background with the right layout shown.
        if (message.getMessageDirection()== Message.MessageDirection.SEND){
            holder.giftBackground.setBackgroundResource(R.drawable.news_gift_border_r);
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.GONE);
        } else {
            holder.giftBackground.setBackgroundResource(R.drawable.news_gift_border_l);
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.GONE);
        }
        // Loads asynchronously through the Rong image loader, using the application-wide display
        // options.
        ImageLoader.getInstance().displayImage(content.getGiftUrl(), holder.giftImage, MyApplication.getDisplayImageOptions());
        LogUtil.debug("giftname : " + content.getGiftName());
        // String concatenation turns a null name into the text "null"; the count is prefixed with
        // "X", so a count of 3 shows "X3".
        holder.rightName.setText(""+content.getGiftName());
        holder.rightNum.setText("X"+content.getGiftNum());
        holder.leftName.setText(""+content.getGiftName());
        holder.leftNum.setText("X"+content.getGiftNum());
    }

    @Override
    public Spannable getContentSummary(GiftMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, GiftMessage content) {
        return new SpannableString("[礼物]");
    }


    @Override
    public void onItemClick(View view, int position, GiftMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(final View view, int position, GiftMessage content, final UIMessage uiMessage) {
        // The cast expects the view's tag to be the ViewHolder that newView stored.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.deleted = true;

        // Clear any text selection before showing the delete menu
        if (view instanceof TextView) {
            CharSequence cs = ((TextView) view).getText();
            if (cs != null && cs instanceof Spannable) {
                Selection.removeSelection((Spannable) cs);
            }
        }

        // The menu has a single entry, so the listener deletes without checking which item was
        // picked.
        String[] items = new String[1];
        items[0] = view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete);

        OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // Deletes by the local message id, with a null callback, so the result is not
                // reported back here.
                RongIM.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, null);
            }
        }).show();
    }


    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflating with a null root means the layout's own layout_* attributes are not applied to
        // the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_gift_message, null);
        ViewHolder holder = new ViewHolder();

        holder.giftBackground = view.findViewById(R.id.fl_msg_bg);
        holder.giftImage = view.findViewById(R.id.iv_msg_gift);

        holder.rightLayout = view.findViewById(R.id.ll_msg_gift_r);
        holder.rightName = view.findViewById(R.id.tv_msg_gift_name_r);
        holder.rightNum = view.findViewById(R.id.tv_msg_gift_num_r);

        holder.leftLayout = view.findViewById(R.id.ll_msg_gift_l);
        holder.leftName = view.findViewById(R.id.tv_msg_gift_name_l);
        holder.leftNum = view.findViewById(R.id.tv_msg_gift_num_l);

        view.setTag(holder);

        return view;
    }
}
