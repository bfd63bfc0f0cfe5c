/*
 * Extends the RongIM conversation screen with Dongtu stickers, typing status, a collapsible header
 * showing the peer's profile and game skills, and gift and skill dialogs. onCreateView binds the
 * input extension, message list and header views and installs their listeners. initFragment fills
 * targetId and conversationType from the conversation URI, and the typing and sticker-sending code
 * later reads them. The host pushes data in through bindUserInfo and bindSkills; skillList and
 * userInfo must both be set before the hire button starts anything. Any gift or skill dialog still
 * showing is dismissed in onStop.
 */
package com.syrevan.xianka.ui.news;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dongtu.sdk.model.DTImage;
import com.dongtu.store.DongtuStore;
import com.dongtu.store.visible.messaging.DTStoreSendMessageListener;
import com.dongtu.store.visible.messaging.DTStoreSticker;
import com.dongtu.store.widget.DTStoreEditView;
import com.dongtu.store.widget.DTStoreKeyboard;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.config.PictureConfig;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.GiftBean;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.CacheManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.message.DTImageMessage;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.mine.VirtualMoneyActivity;
import com.syrevan.xianka.ui.person.HireActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.GameSkillDialog;
import com.syrevan.xianka.util.Dialog.gift.GiftDialog;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.wdiget.FlowLayout.FlowLayout;
import com.syrevan.xianka.wdiget.FlowLayout.TagAdapter;
import com.syrevan.xianka.wdiget.FlowLayout.TagFlowLayout;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ConversationFragmentEx extends ConversationFragment {

    /**
     * Input bar from the parent layout; it is null until onCreateView runs, which is why
     * hideExtension checks it.
     */
    private RongExtension extension;
    /**
     * Remembers a hideExtension call made before the view exists, so onCreateView can apply it.
     */
    private boolean extensionHidden;
    private IPluginModule albumPlugin;

    private AutoRefreshListView listView;
    private ShowAnnounceListener announceListener;


    private AppBarLayout appBar;
    private RelativeLayout personInfoLayout;
    private ImageView headerImage;
    private TextView scoreText;
    private ImageView constellationImage;
    //标签
    private TextView labelText;
    //游戏技能
    private TagFlowLayout skillTagLayout;
    private TextView hireButton;
    private ImageView arrowImage;

    /**
     * Set only by bindSkills with a non-empty list; while it is null the collapse arrow is left
     * alone and the hire button does nothing.
     */
    private List<SkillResponse> skillList;
    private UserinfoResponse.UserinfoBean userInfo;

    /**
     * Both values stay at their initial values until initFragment reads them from the URI query.
     */
    private String targetId = "";
    private String conversationType = "";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);

        extension = view.findViewById(R.id.rc_extension);
        // hideExtension may have been called before the view existed, so the request is applied
        // here.
        if (extensionHidden) {
            extension.setVisibility(View.GONE);
        }
        listView = view.findViewById(R.id.rc_list);

        final DTStoreEditView dtStoreEditView = extension.getInputEditText();
        final DTStoreKeyboard keyboard = extension.getDTStoreKeyboard();
        //setup keyboard and edit text
        DongtuStore.setKeyboard(keyboard);
        DongtuStore.setEditText(dtStoreEditView);
        dtStoreEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A typing status is sent on every edit that leaves text in the box, and only for
                // private conversations; other types send nothing.
                if (editable.length() > 0) {
                    if (conversationType.equals(Conversation.ConversationType.PRIVATE.getName())) {
                        RongIMClient.getInstance().sendTypingStatus(Conversation.ConversationType.PRIVATE,
                                targetId, "RC:TxtMsg");
                    }
                }
            }
        });


        listView.setOnTouchListener(this::handleListTouch);

        //change DTStoreSendMessageListener
        if (dtStoreEditView instanceof DTStoreEditView) {
            //setup search popup above editview
            DongtuStore.setupSearchPopupAboveView(extension, dtStoreEditView);

            DongtuStore.setSendMessageListener(new DTStoreSendMessageListener() {
                @Override
                public void onSendSticker(DTStoreSticker dtStoreSticker) {
                    // Sticker messages carry only the sticker code, with an empty URL and id and
                    // zero width, height and animation flag.
                    DTImageMessage rcMsg = DTImageMessage.obtain("png",
                            dtStoreSticker.code, "", "", 0, 0, 0);

                    // The type name from the URI is upper-cased to match the enum constant, e.g.
                    // "private" becomes PRIVATE; a name with no matching constant makes valueOf
                    // throw IllegalArgumentException.
                    Message message = Message.obtain(targetId,
                            Conversation.ConversationType.valueOf(conversationType.toUpperCase(Locale.US)), rcMsg);
                    // With a null callback, the success or failure of the send is not reported
                    // back here.
                    RongIM.getInstance().sendMessage(message, "", "",
                            (IRongCallback.ISendMessageCallback) null);

                    keyboard.hideKeyboard();
                }

                @Override
                public void onSendDTImage(DTImage dtImage) {
                    // Image messages carry the URL, id, width and height, with the animated flag
                    // encoded as 1 or 0.
                    DTImageMessage rcMsg = DTImageMessage.obtain("gif",
                            "", dtImage.getImage(), dtImage.getId(), dtImage.getWidth(),
                            dtImage.getHeight(), dtImage.isAnimated() ? 1 : 0);

                    Message message = Message.obtain(targetId,
                            Conversation.ConversationType.valueOf(conversationType.toUpperCase(Locale.US)), rcMsg);
                    RongIM.getInstance().sendMessage(message, "", "",
                            (IRongCallback.ISendMessageCallback) null);

                    keyboard.hideKeyboard();
                }
            });
        }

        appBar = view.findViewById(R.id.appbar);
        personInfoLayout = view.findViewById(R.id.rl_person_info);
        headerImage = view.findViewById(R.id.iv_header);
        scoreText = view.findViewById(R.id.tv_score);
        constellationImage = view.findViewById(R.id.iv_xinzuo);
        labelText = view.findViewById(R.id.tv_label);
        skillTagLayout = view.findViewById(R.id.skill_tag);
        hireButton = view.findViewById(R.id.tv_hire);
        arrowImage = view.findViewById(R.id.iv_arrow);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (skillList != null) {
                    // The arrow shows only when the bar is collapsed by exactly 80dp in pixels,
                    // e.g. an offset of -240 on a 3x screen; any other offset hides it, and
                    // nothing changes before skills are bound.
                    if (verticalOffset == -DensityUtil.dpToPx(80.0F)) {
                        arrowImage.setVisibility(View.VISIBLE);
                    } else {
                        arrowImage.setVisibility(View.GONE);
                    }
                }
            }
        });

        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding the header makes the arrow redundant, so it is hidden at once rather
                // than waiting for the offset callback.
                appBar.setExpanded(true);
                arrowImage.setVisibility(View.GONE);
            }
        });

        hireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An "isbind" value of "0" sends the user to bind a phone before any hiring.
                if (Prefs.getString("isbind").equals("0")){
                    BindPhoneActivity.start(getContext());
                }else {
                    if (skillList != null && userInfo != null) {
                        HireActivity.start(getContext(), targetId.replace("", ""),
                                userInfo.getIcon(), userInfo.getNickname());
                        // The list is posted sticky after HireActivity starts, so a subscriber
                        // that registers later still receives it.
                        EventBus.getDefault().postSticky(skillList);
                    }
                }

            }
        });

        return view;
    }

    /**
     * Touching the list closes an open keyboard and emoticon board; returning false leaves the
     * touch to the list, so scrolling still works.
     */
    private boolean handleListTouch(View view, MotionEvent motionEvent) {
        if (extension.isKeyBoardActive()) {
            extension.hideInputKeyBoard();
            extension.hideEmoticonBoard();
        }
        return false;
    }


    @Override
    public void onEmoticonToggleClick(View v, ViewGroup extLayout) {
         // With "faceluck" set to "1", the built-in emoticon board is suppressed and the Dongtu
         // popup is shown instead; with any other value the toggle does nothing, because super is
         // not called.
         if (Prefs.getString("faceluck").equals("1")) {
            extension.isNeedShowEmoticon(false);

            DongtuStore.showDongtuPopup(getActivity());

            super.onEmoticonToggleClick(v, extLayout);
        }
    }

    @Override
    protected void initFragment(Uri uri) {
        super.initFragment(uri);
        // A null URI leaves targetId and conversationType unchanged.
        if (uri != null) {
            targetId = uri.getQueryParameter("targetId");
            conversationType = uri.getQueryParameter("conversationType");
        }
    }

    @Override
    public boolean showMoreClickItem() {
        return true;
    }

    @Override
    public void onReadReceiptStateClick(io.rong.imlib.model.Message message) {

    }

    @Override
    public void onWarningDialog(String dialogText) {
        String lastPathSegment = getUri().getLastPathSegment();
        // Warning dialogs are skipped for chat rooms and shown normally for other conversation
        // types.
        if (lastPathSegment.equals("chatroom")) {

        } else {
            super.onWarningDialog(dialogText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A target that fails this prefix check gets no input bar, profile header or hire button.
        if (!targetId.startsWith("")) {
           hideExtension();
           personInfoLayout.setVisibility(View.GONE);
           hireButton.setVisibility(View.GONE);


        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The human-evaluation listener is cleared only when the activity is finishing, not on
        // every pause.
        if (getActivity() != null && getActivity().isFinishing()) {
            RongIMClient.getInstance().setCustomServiceHumanEvaluateListener(null);
        }
    }

    /** The plugin whose album request (PictureConfig.CHOOSE_REQUEST) this fragment made; its result goes back to it. */
    public void setAlbumPlugin(IPluginModule plugin) {
        albumPlugin = plugin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only album-picker results are forwarded, and only after a plugin has been registered.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && albumPlugin != null) {
            albumPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResendItemClick(Message message) {
        super.onResendItemClick(message);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the input bar now, or records the request for onCreateView if the views are not
     * created yet.
     */
    public void hideExtension() {
        extensionHidden = true;
        if (extension != null) {
            extension.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowAnnounceView(String announceText, String targetId) {
        // Without a registered listener, the announcement is dropped.
        if (announceListener != null) {
            announceListener.showAnnounce(announceText, targetId);
        }
    }

    private GiftDialog giftDialog;

    public void showGiftDialog() {
        // The gift list comes from the cache under "cache_giftlist" and is deserialized through a
        // Gson TypeToken for the generic list type.
        List<GiftBean> giftlist = CacheManager.getInstance(getContext()).get("cache_giftlist",
                new TypeToken<List<GiftBean>>() {
                }.getType());
        // With an empty or missing cache, no dialog opens and the host activity's refreshContent
        // is called instead.
        if (giftlist != null && giftlist.size() > 0) {
            // Shuffling the loaded list gives the dialog a fresh gift order each time it opens.
            Collections.shuffle(giftlist);
            giftDialog = new GiftDialog(getContext(), 1.0F,
                    Gravity.BOTTOM, giftlist);
            giftDialog.init();
            giftDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the dialog also collapses the extension panel if it is expanded.
                    if (extension.isExtensionExpanded()) {
                        extension.collapseExtension();
                    }
                }
            });
            // Sending casts the host to ConversationActivity, so the fragment must run inside it
            // or a ClassCastException is thrown; the dialog closes after each send, while recharge
            // leaves it open.
            giftDialog.setGiftSendListener(new GiftDialog.GiftSendListener() {
                @Override
                public void send(GiftBean giftBean) {
                    ((ConversationActivity) getActivity()).sendGift(giftBean,"1");
                    giftDialog.dismiss();

                }

                @Override
                public void recharge() {
                    Intent intent = new Intent(getContext(), VirtualMoneyActivity.class);
                    getContext().startActivity(intent);
                }
            });

            giftDialog.show();
        } else {
            ((ConversationActivity) getActivity()).refreshContent();
        }
    }

    /**
     * Keeps the profile for the hire button and fills the header views from it.
     */
    public void bindUserInfo(UserinfoResponse userinfo) {
        userInfo = userinfo.getUserinfo();

        // The same default circle image is used while loading and on failure, and the icon is
        // cropped to a circle.
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.user_default_circle);
        options.placeholder(R.drawable.user_default_circle);
        options.circleCrop();
        Glide.with(getContext()).load(userInfo.getIcon()).apply(options).into(headerImage);
        // The score text joins user id, order count and praise score, in that order.
        String score = "";
        score = score + userInfo.getUserid();
        score = score + "";
        //订单数字
        score = score + userInfo.getOrdernumber();
        score = score + "";
        //评分
        score = score + userInfo.getOrderpraise();

        scoreText.setText(score);

        //设置星座
        String horoscope = userInfo.getHoroscope();
        // The horoscope string is mapped to a drawable by AppUtils and shown as the constellation
        // icon.
        int resId = AppUtils.getConstellationIcon(horoscope);
        constellationImage.setImageResource(resId);


        List<String> tags = userInfo.getTag();
        String labels = "";
        // Each tag is prepended, so the order is reversed: ["a", "b"] gives "b a ".
        if (tags != null && tags.size() > 0) {
            for (String t : tags) {
                labels = t + " " + labels;
            }
        }

        labelText.setText(labels);

    }

    /**
     * Configures the header from the skill list: it either collapses it completely or shows hire,
     * restores the header height and builds one clickable coloured tag per skill.
     */
    public void bindSkills(List<SkillResponse> skills) {
        // Null skills or a "kucool" flag of "1" collapse the header to zero height and skip the
        // tags entirely.
        if (skills == null || Prefs.getString("kucool").equals("1")) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            layoutParams.height = 0;
            appBar.setLayoutParams(layoutParams);
            return;
        } else {
            // Only a non-empty list stores the skills, shows hire and restores the header height;
            // an empty list still gets an empty tag adapter below.
            if (skills != null && skills.size() > 0) {
                skillList = skills;

                hireButton.setVisibility(View.VISIBLE);
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                appBar.setLayoutParams(layoutParams);
                CoordinatorLayout.LayoutParams listviewParams = (CoordinatorLayout.LayoutParams) listView.getLayoutParams();
                // ScrollingViewBehavior lays the list out below the app bar and lets list
                // scrolling collapse the bar.
                listviewParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
                listView.requestLayout();

            }

            final List<String> tags = new ArrayList<>();
            for (SkillResponse response : skills) {
                // Each tag shows the game name with ">" appended, e.g. "Chess>", in the same order
                // as the skill list.
                tags.add(response.getGamename() + ">");
            }

            skillTagLayout.setAdapter(new TagAdapter(tags) {
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    TextView tv = (TextView) LayoutInflater.from(getContext())
                            .inflate(R.layout.item_flow_label_list, skillTagLayout, false);
                    tv.setText(tags.get(position));

                    // AppUtils gives three hex strings per position without "#", used for text,
                    // stroke and fill; the tag background must be a GradientDrawable or the cast
                    // fails.
                    String[] colors = AppUtils.randomColorPair(position);
                    String textColor = "#" + colors[0];
                    String strokeColor = "#" + colors[1];
                    String fillColor = "#" + colors[2];

                    GradientDrawable gradientDrawable = (GradientDrawable) tv.getBackground();
                    gradientDrawable.setStroke(1, Color.parseColor(strokeColor));
                    gradientDrawable.setColor(Color.parseColor(fillColor));
                    tv.setTextColor(Color.parseColor(textColor));

                    return tv;
                }
            });


            skillTagLayout.setMaxSelectCount(1);
            skillTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int i, FlowLayout flowLayout) {
                    // Tapping a tag while a skill dialog is open closes it instead of opening
                    // another; otherwise a dialog opens for the skill at the tapped position,
                    // which matches the tag because both lists share one order.
                    if (skillDialog != null && skillDialog.isShowing()) {
                        skillDialog.dismiss();
                    } else {
                        skillDialog = new GameSkillDialog(getContext(), Gravity.CENTER, skills.get(i));
                        skillDialog.show();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Kept so that a second tap or onStop can dismiss the open dialog.
     */
    private GameSkillDialog skillDialog;

    public void setOnShowAnnounceBarListener(ShowAnnounceListener listener) {
        this.announceListener = listener;
    }

    /**
     * Implemented by the host to display announcements forwarded from onShowAnnounceView.
     */
    public interface ShowAnnounceListener {
        public void showAnnounce(String text, String targetId);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissing here stops dialogs from outliving the visible screen; Android reports a
        // leaked window if a dialog is still showing when its activity is destroyed.
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }

        if (skillDialog != null && skillDialog.isShowing()) {
            skillDialog.dismiss();
        }
    }
}
