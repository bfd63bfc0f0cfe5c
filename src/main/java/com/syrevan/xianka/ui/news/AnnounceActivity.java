/*
 * Shows announcements from the SYSTEM conversation "tonggao3" as a stack of swipeable cards.
 * initView marks that conversation read, builds the views and adapter in setupViews, then
 * loadHistory fetches a page of up to 50 messages. Only AnnounceMessage contents go into the
 * shared messages list that the card adapter reads. When the last card vanishes, loadMoreHistory
 * fetches up to 20 more starting from that card's message id and appends them. Each card parses
 * its sender's JSON to fill the avatar, name, gender, badges and chat button; the delete icon
 * clears the whole conversation and closes the screen.
 */
package com.syrevan.xianka.ui.news;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.message.AnnounceMessage;
import com.syrevan.xianka.ui.mine.god.SFZActivity;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.CardSlidePanel.CardAdapter;
import com.syrevan.xianka.wdiget.CardSlidePanel.CardSlidePanel;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceActivity extends BaseActivity {

    /**
     * Caches one card's child views. It is stored as the card view's tag, so each inflated view
     * runs findViewById only once.
     */
    class ViewHolder {

        private ImageView headerView;
        private TextView nameText;
        private ImageView vipView;
        private TextView genderText;
        private TextView authText;
        private TextView chatView;
        private TextView gameText;
        private TextView areaText;
        private TextView levelText;

        private FrameLayout areaLayout;
        private FrameLayout levelLayout;

        public ViewHolder(View view) {
            headerView = view.findViewById(R.id.iv_header);
            nameText = view.findViewById(R.id.tv_name);
            vipView = view.findViewById(R.id.iv_vip);
            genderText = view.findViewById(R.id.tv_gender);
            authText = view.findViewById(R.id.tv_auth);
            chatView = view.findViewById(R.id.tv_chat);
            gameText = view.findViewById(R.id.tv_game);
            areaText = view.findViewById(R.id.tv_area);
            levelText = view.findViewById(R.id.tv_level);
            areaLayout = view.findViewById(R.id.fl_area);
            levelLayout = view.findViewById(R.id.fl_level);
        }
    }

    /**
     * Kept as a field but only registered on the panel in setupViews; onShow does nothing, and
     * onCardVanish drives paging.
     */
    private CardSlidePanel.CardSwitchListener switchListener;

    private ImageView backView;
    private ImageView deleteView;
    private TextView emptyTipView;
    private CardSlidePanel cardPanel;

    /**
     * Backing list for the adapter: getCount, getItem and bindView all index into it. Both history
     * callbacks only append, so existing positions never shift.
     */
    private List<Message> messages = new ArrayList<>();

    /**
     * Built once in setupViews and shared by every card's avatar load.
     */
    private RequestOptions glideRequest;

    /**
     * Read once in initView; used to hide the chat button on the user's own announcements.
     */
    private String userId;

    @Override
    protected void initView() {

        userId = Prefs.getString("userid");

        // Marks the conversation read on entry; both outcomes are ignored.
        RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, "tonggao3", new RongIMClient.ResultCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });

        // setupViews must run first because the history callbacks use emptyTipView and cardPanel,
        // which are assigned there.
        setupViews();

        loadHistory();

    }

    private void loadHistory() {

        // Starts from id -1, whereas loadMoreHistory passes a real message id; 50 is the page
        // size.
        RongIM.getInstance().getHistoryMessages( Conversation.ConversationType.SYSTEM, "tonggao3", -1, 50, new RongIMClient.ResultCallback<List<Message>>() {

            @Override
            public void onSuccess(List<Message> messageList) {

                // A null result, or one that is not an ArrayList, is dropped entirely and leaves
                // every view untouched.
                if (messageList != null && messageList instanceof ArrayList) {
                    for (Message message : messageList) {
                        // Other content types are skipped, so messages can hold fewer entries than
                        // the page returned.
                        if (message.getContent() instanceof AnnounceMessage) {
                            messages.add(message);

                        }
                    }
                    // The adapter is notified only when something matched; with zero matches the
                    // empty tip shows instead.
                    if (messages.size()==0) {
                        emptyTipView.setVisibility(View.VISIBLE);

                    } else {
                        emptyTipView.setVisibility(View.GONE);
                        cardPanel.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Nothing is added on failure, so the tip reflects whatever messages already
                // holds.
                if (messages.size()==0) {
                    emptyTipView.setVisibility(View.VISIBLE);

                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
            }
        });
    }

   private void setupViews() {

        backView = this.findViewById(R.id.iv_back);
        deleteView = this.findViewById(R.id.iv_delete);
        emptyTipView = this.findViewById(R.id.tv_tips);

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes every message of the conversation on the RongIM side. Success shows a
                // toast and closes the screen; failure leaves everything as it was.
                RongIM.getInstance().clearMessages(Conversation.ConversationType.SYSTEM, "tonggao3", new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        ToastUtil.showToast(AnnounceActivity.this, "清除成功");
                        finish();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        });

        cardPanel = this.findViewById(R.id.image_slide_panel);
       // Both references come from the same id. The listener and adapter are set through
       // slidePanel, while the callbacks reach the adapter through cardPanel.
       CardSlidePanel slidePanel = findViewById(R.id.image_slide_panel);

       switchListener = new CardSlidePanel.CardSwitchListener() {

           @Override
           public void onShow(int index) {

           }

           @Override
           public void onCardVanish(int index, int type) {
               // Load older announcements once the last card has been swiped away
               if (index == cardPanel.getAdapter().getCount() -1 ) {
                   // index is the vanished card's position. For example, with 5 messages, swiping
                   // index 4 requests a page starting from messages[4]'s id.
                   loadMoreHistory(messages.get(index).getMessageId());
               }
           }
       };

       slidePanel.setCardSwitchListener(switchListener);

       // Only the TOP corners are rounded, with radius 20 and margin 0. override(300,300) decodes
       // the avatar at 300×300 pixels.
       glideRequest = RequestOptions.bitmapTransform (new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.TOP))
               .override(300,300);
       glideRequest.placeholder(R.drawable.user_default);
       glideRequest.error(R.drawable.user_default);

       slidePanel.setAdapter(new CardAdapter() {

           @Override
           public int getCount() {
               return messages.size();
           }

           @Override
           public int getLayoutId() {
               return R.layout.item_card_announce;
           }

           @Override
           public void bindView(View view, int position) {
               // Reuses the holder from the tag when the panel hands back an already-bound view,
               // otherwise creates one and attaches it.
               Object tag = view.getTag();
               final ViewHolder viewHolder;
               if (tag != null) {
                   viewHolder = (ViewHolder) tag;
               } else {
                   viewHolder = new ViewHolder(view);
                   view.setTag(viewHolder);
               }

               Message message = messages.get(position);
               // The cast holds because both loaders add only messages whose content is an
               // AnnounceMessage.
               AnnounceMessage content = ((AnnounceMessage) message.getContent());

               // With no content or no sender info, nothing in the holder is updated and the card
               // keeps its earlier view state.
               if (content != null && content.getFromuserinfo() != null) {
                   try {

                       // All seven keys are read before any view is touched. A single missing key
                       // throws, and the sender views are cleared rather than partly filled.
                       JSONObject object = new JSONObject(content.getFromuserinfo());
                       final String fromUserId = object.getString("Fromuserid");
                       final String fromName = object.getString("Fromname");
                       final String fromIcon = object.getString("Fromicon");
                       final String fromAge = object.getString("Fromage");
                       final String fromSex = object.getString("Fromsex");
                       final String fromAuth = object.getString("Fromisauth");
                       final String fromVip = object.getString("Fromisvip");

                       Glide.with(AnnounceActivity.this).load( fromIcon).apply( glideRequest).into( viewHolder.headerView );
                       viewHolder.headerView.setOnClickListener(new View.OnClickListener() {

                           @Override
                           public void onClick(View v) {
                               // fromUserId is final so the listener keeps this binding's sender;
                               // each bind replaces the previous listener.
                               PersonActivity.start(AnnounceActivity.this, fromUserId);
                           }
                       });

                       // "1" selects the girl icon; any other value, including empty, selects the
                       // boy icon. setBounds is needed because setCompoundDrawables does not size
                       // the drawable itself.
                       if (fromSex.equals("1")) {
                           Drawable drawable = getResources().getDrawable(R.drawable.icon_girl);
                           drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                           viewHolder.genderText.setCompoundDrawables(drawable,null,null,null);
                           // 3 dp gap between the icon and the age text, converted to pixels.
                           viewHolder.genderText.setCompoundDrawablePadding(DensityUtil.dpToPx(3.0F));

                       } else {
                           Drawable drawable = getResources().getDrawable(R.drawable.icon_boy);
                           drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                           viewHolder.genderText.setCompoundDrawables(drawable,null,null,null);
                           viewHolder.genderText.setCompoundDrawablePadding(DensityUtil.dpToPx(3.0F));
                       }
                       viewHolder.genderText.setText(fromAge);

                       viewHolder.nameText.setText(fromName);

                       AppUtils.setVipIcon(viewHolder.vipView, fromVip);

                       // Only "1" shows the badge. INVISIBLE keeps its space so the row does not
                       // shift.
                       if (fromAuth.equals("1")) {
                           viewHolder.authText.setVisibility(View.VISIBLE);
                       } else {
                           viewHolder.authText.setVisibility(View.INVISIBLE);
                       }

                       // Compares against userId captured in initView. The click handler below
                       // re-reads Prefs, so it refuses a self-chat against the currently stored
                       // id.
                       if (fromUserId.equals(userId)) {
                           viewHolder.chatView.setVisibility(View.GONE);
                       } else {
                           viewHolder.chatView.setVisibility(View.VISIBLE);
                       }

                       viewHolder.chatView.setOnClickListener(new View.OnClickListener() {

                           @Override
                           public void onClick(View v) {
                               if (fromUserId.equals(Prefs.getString("userid"))) {
                                   ToastUtil.showToast( AnnounceActivity.this, "不能咨询自己哟~" );
                               } else {
                                   // The chat target id is the sender id prefixed with "youzu",
                                   // titled with the sender's name.
                                   RongIM.getInstance().startPrivateChat(AnnounceActivity.this, "youzu"+fromUserId, fromName);
                               }
                           }
                       });

                       viewHolder.gameText.setText(content.getGamename());

                       String gamearea = content.getGamearea();
                       // An empty area or level hides its whole frame rather than showing a blank
                       // label.
                       if (AppUtils.isEmptyString(gamearea)) {

                           viewHolder.areaLayout.setVisibility(View.GONE);
                       } else {
                           viewHolder.areaLayout.setVisibility(View.VISIBLE);

                           viewHolder.areaText.setText(gamearea);
                       }

                       String gamelevel = content.getGamelevel();
                       if (AppUtils.isEmptyString(gamelevel)) {
                           viewHolder.levelLayout.setVisibility(View.GONE);
                       } else {
                           viewHolder.levelLayout.setVisibility(View.VISIBLE);
                           viewHolder.levelText.setText(gamelevel);
                       }

                   } catch (JSONException e) {
                       // Clearing the Glide target first cancels any pending avatar load, so it
                       // cannot later overwrite the default image.
                       Glide.with(AnnounceActivity.this).clear(viewHolder.headerView);
                       viewHolder.headerView.setImageResource(R.drawable.user_default);
                       viewHolder.headerView.setOnClickListener(null);
                       viewHolder.nameText.setText("");
                       viewHolder.chatView.setOnClickListener(null);
                       viewHolder.chatView.setVisibility(View.GONE);
                            
                   }

               }

           }

           @Override
           public Object getItem(int position) {
               // Returns the raw Message at that position, not its content.
               return messages.get(position);
           }

           @Override
           public Rect obtainDraggableArea(View view) {

               View contentView = view.findViewById(R.id.card_item_content);
               View topLayout = view.findViewById(R.id.card_top_layout);
               View bottomLayout = view.findViewById(R.id.card_bottom_layout);

               // The drag area is the card's bounds in its parent, inset by the content view's
               // padding plus the top layout's padding on the left, right and top, and by the
               // bottom layout's padding at the bottom. For example, a card with left 0, content
               // padding 10 and top-layout padding 8 gives left 18.
               int left = view.getLeft() + contentView.getPaddingLeft() + topLayout.getPaddingLeft();
               int right = view.getRight() - contentView.getPaddingRight() - topLayout.getPaddingRight();
               int top = view.getTop() + contentView.getPaddingTop() + topLayout.getPaddingTop();
               int bottom = view.getBottom() - contentView.getPaddingBottom() -bottomLayout.getPaddingBottom();

               return new Rect(left, top, right , bottom);
           }
       });


   }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If PermissionCheckUtil reports the permissions granted, only request code 101 acts, and
        // the "auth" Prefs value picks the outcome: "0" opens SFZActivity, "1" and "2" show a
        // toast, and any other value does nothing. Otherwise, for any request code, the failure
        // alert is shown.
        if (PermissionCheckUtil.checkPermissions(this, permissions)) {
            if (requestCode == 101) {
                switch (Prefs.getString("auth")) {
                    case "0":

                        Intent intent = new Intent(this, SFZActivity.class);
                        startActivity( intent );
                        break;
                    case "1":
                        ToastUtil.showToast(this, "已认证");
                        break;
                    case "2":
                        ToastUtil.showToast(this, "认证中，请耐心等待审核");
                        break;
                    default:

                        break;
                }
            }
        } else {
            PermissionCheckUtil.showRequestPermissionFailedAlter(AnnounceActivity.this, "不开启权限无法正常使用");
        }
    }

    /**
     * Fetches up to 20 messages starting from lastMessageId and appends the AnnounceMessage ones;
     * errors are ignored. The empty tip is not touched, since cards already existed when this was
     * triggered.
     */
    private void loadMoreHistory(int lastMessageId) {

        RongIM.getInstance().getHistoryMessages( Conversation.ConversationType.SYSTEM, "tonggao3", lastMessageId, 20, new RongIMClient.ResultCallback<List<Message>>() {

            @Override
            public void onSuccess(List<Message> messageList) {

                if (messageList != null && messageList instanceof ArrayList) {

                    for (Message message : messageList) {
                        if (message.getContent() instanceof AnnounceMessage) {
                            messages.add(message);

                        }
                    }

                    // Runs even when nothing matched; the count is then unchanged.
                    cardPanel.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_announce;
    }

    @Override
    protected Presenter createPresenter() {
        // No presenter; data comes straight from RongIM callbacks.
        return null;
    }
}
