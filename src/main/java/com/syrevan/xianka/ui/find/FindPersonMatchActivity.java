/*
 * Shows a deck of swipeable person cards and fills it page by page from a PersonMatchPresenter,
 * which calls back into showPersonMatch, showError and dismissLoading. The card listener tracks
 * the top card in currentIndex. When the last card vanishes, it asks for the next page unless
 * noMoreData is set. Each shown card spawns scrolling "danmu" rows for its skill list in
 * danmuContainer, and these are cleared whenever a card vanishes or page 0 reloads. A spinning
 * loader runs first and reveals the deck when it ends, while the first page loads at the same
 * time. The filter dialog rewrites genderFilter and reloads from page 0.
 */
package com.syrevan.xianka.ui.find;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.PersonMatchResponse;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.find.presenter.PersonMatchPresenter;
import com.syrevan.xianka.ui.find.view.PersonMatchView;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.util.Dialog.ConditionSelectorDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.CardSlidePanel.CardAdapter;
import com.syrevan.xianka.wdiget.CardSlidePanel.CardSlidePanel;

import io.rong.imkit.RongIM;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FindPersonMatchActivity extends BaseActivity implements PersonMatchView, View.OnClickListener {

    private ImageView ivBack;
    private ImageView ivHeart;
    private ImageView ivSift;
    private FrameLayout flLoading;
    private ImageView ivLoading;
    private TextView tvLoading;
    private CardSlidePanel imageSlidePanel;
    private LinearLayout llBtn;
    private ImageView ivDelete;
    private ImageView ivLike;
    private FrameLayout danmuContainer;

    /**
     * Backing list for the card adapter. A page-0 response replaces it and later pages are
     * appended, so a card's index stays stable until the next reload.
     */
    private List<PersonMatchResponse.ListBean> persons = new ArrayList<>();
    /**
     * g3 不限  g1 女 g2 男
     */
    private String genderFilter = "3";
    /**
     * Index of the last page the presenter returned, starting at 0. The next request asks for page
     * + 1.
     */
    private int page = 0;
    private CardAdapter cardAdapter;
    private RequestOptions avatarOptions;
    private RequestOptions gameOptions;
    private ConditionSelectorDialog siftDialog;
    private List<String> genderOptions;
    /**
     * Set once the server total has been reached, or on a null response or the "300" error. While
     * it is set, vanishing the last card stops requesting more pages.
     */
    private boolean noMoreData = false;
    private int screenWidth;
    private CardSlidePanel.CardSwitchListener cardSwitchListener;
    /**
     * Index of the last card at the moment the deck ran out; -1 means none. onShow skips danmus
     * for this index.
     */
    private int lastEndIndex = -1;
    /**
     * Index of the card on top, used by the like button to pick whom to follow.
     */
    private int currentIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_person_match;
    }

    @Override
    protected Presenter createPresenter() {
        // Goes through the protected newPresenter factory, so a subclass can supply another
        // presenter. The casts to PersonMatchPresenter elsewhere assume this type.
        return newPresenter();
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivHeart = findViewById(R.id.iv_heart);
        ivSift = findViewById(R.id.iv_sift);
        flLoading = findViewById(R.id.fl_loading);
        ivLoading = findViewById(R.id.iv_loading);
        tvLoading = findViewById(R.id.tv_loading);
        imageSlidePanel = findViewById(R.id.image_slide_panel);
        llBtn = findViewById(R.id.ll_btn);
        ivDelete = findViewById(R.id.iv_delete);
        ivLike = findViewById(R.id.iv_like);
        danmuContainer = findViewById(R.id.danmuview);

        ivBack.setOnClickListener(this);
        ivHeart.setOnClickListener(this);
        ivSift.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivLike.setOnClickListener(this);

        // Game icons in the danmu rows are cropped to circles and fall back to the default user
        // image.
        gameOptions = new RequestOptions();
        gameOptions.placeholder(R.drawable.user_default);
        gameOptions.error(R.drawable.user_default);
        gameOptions.circleCrop();

        // Order and strings must match the cases in the filter dialog's ok handler, which maps "男"
        // to "2", "女" to "1" and anything else to "3".
        genderOptions = new ArrayList<>();
        genderOptions.add("不限");
        genderOptions.add("男");
        genderOptions.add("女");


        // Cached once for the danmu slide distance in addDanmuItem.
        screenWidth = AppUtils.getScreenWidth(this);

        CardSlidePanel cardSlidePanel = this.findViewById(R.id.image_slide_panel);
        // onShow fires for each card that comes to the top after a swipe. onCardVanish fires when
        // one leaves, and drives both the danmu cleanup and paging.
        cardSwitchListener = new CardSlidePanel.CardSwitchListener() {
            @Override
            public void onShow(int index) {
                currentIndex = index;
                // Skipping lastEndIndex keeps danmus from being added again for the final card
                // once the deck has been marked as exhausted.
                if (index != lastEndIndex) {
                    List<PersonMatchResponse.ListBean.SkilllistBean> skilllist = persons.get(index).getSkilllist();
                    if (skilllist != null && skilllist.size() > 0) {  //弹幕布局

                        // One random base offset per card of 200 to 299 dp keeps a card's rows
                        // together, 40 dp apart. With a draw of 50 the rows start at dp 250, then
                        // 250 + 40 and 250 + 80.
                        int randomMargin = DensityUtil.dpToPx(new Random().nextInt(100) + 200);
                        for (int i = 0; i < skilllist.size(); i++) {
                            View item = LayoutInflater.from(FindPersonMatchActivity.this).inflate(R.layout.item_danmu, null, false);
                            danmuContainer.addView(item);
                            int topMargin = randomMargin + i * DensityUtil.dpToPx(40);
                            addDanmuItem(skilllist.get(i), item, topMargin);
                        }
                    }
                }
            }

            @Override
            public void onCardVanish(int index, int type) {
                if (danmuContainer != null) {
                    // Animations are cleared before the views are removed so the infinite
                    // translate animations stop with them.
                    int childCount = danmuContainer.getChildCount();
                    if (childCount > 0) {
                        for (int i = 0; i < childCount; i++) {
                            View view = danmuContainer.getChildAt(i);
                            view.clearAnimation();
                        }
                    }
                    danmuContainer.removeAllViews();
                }
                // Only vanishing the last loaded card triggers paging. With 10 persons loaded,
                // that happens at index 9.
                if (index == imageSlidePanel.getAdapter().getCount() - 1) { //最后一张
                    if (!noMoreData) {
                        ((PersonMatchPresenter) presenter).loadMatches(page + 1, genderFilter);
                    } else {
                        // Recording the index and hiding the delete and like buttons marks the end
                        // of the deck when no pages remain.
                        lastEndIndex = index;
                        llBtn.setVisibility(View.GONE);
                    }
                }
            }
        };
        cardSlidePanel.setCardSwitchListener(cardSwitchListener);

        //头像顶部圆角
        avatarOptions = RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.TOP)).override(300, 300);
        // These options complete the avatar settings built above: radius 20 on the top corners
        // only, no margin, loaded at 300 by 300.
        avatarOptions.placeholder(R.drawable.user_default);
        avatarOptions.error(R.drawable.user_default);

        cardAdapter = new CardAdapter() {
            @Override
            public int getLayoutId() {
                return R.layout.item_card_match;
            }

            @Override
            public int getCount() {
                return persons.size();
            }

            //可拖动区域
            @Override
            public Rect obtainDraggableArea(View view) {
                // The draggable rectangle is the card's bounds inset by the content padding. A
                // card spanning 0 to 1000 with 20 px side padding drags only from 20 to 980.
                View cardContent = view.findViewById(R.id.card_item_content);
                int left = view.getLeft() + cardContent.getPaddingLeft();
                int right = view.getRight() - cardContent.getPaddingRight();
                int top = view.getTop() + cardContent.getPaddingTop();
                int bottom = view.getBottom() - cardContent.getPaddingBottom();
                return new Rect(left, top, right, bottom);
            }

            @Override
            public Object getItem(int index) {
                return persons.get(index);
            }

            @Override
            public void bindView(View view, int index) {
                // The ViewHolder is cached in the view tag, so the child lookups run once per card
                // view and are reused on rebinding.
                Object tag = view.getTag();
                ViewHolder viewHolder;
                if (null != tag) {
                    viewHolder = (ViewHolder) tag;
                } else {
                    viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
                }
                final PersonMatchResponse.ListBean person = persons.get(index);

                //加载头像
                Glide.with(FindPersonMatchActivity.this).load(person.getUsericon()).apply(avatarOptions).into(viewHolder.ivHeader);
                viewHolder.ivHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonActivity.start(FindPersonMatchActivity.this, person.getUserid());
                    }
                });
                viewHolder.ivChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RongIM.getInstance().startPrivateChat(FindPersonMatchActivity.this, "youzu" + person.getUserid(), person.getNickname());
                    }
                });

                // Only "2" gets the male styling; any other value, including "1", falls through to
                // the female styling.
                if(person.getUsersex().equals("2")){  //男
                    viewHolder.tvGender.setBackgroundResource(R.drawable.bg_gender_man);
                    viewHolder.tvGender.setTextColor(getResources().getColor(R.color.blue));
                    Drawable drawable= getResources().getDrawable(R.drawable.icon_boy2);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    viewHolder.tvGender.setCompoundDrawables(drawable,null,null,null);
                    viewHolder.tvGender.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
                }else{
                    viewHolder.tvGender.setBackgroundResource(R.drawable.bg_gender_woman);
                    viewHolder.tvGender.setTextColor(getResources().getColor(R.color.pink));
                    Drawable drawable= getResources().getDrawable(R.drawable.icon_girl2);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    viewHolder.tvGender.setCompoundDrawables(drawable,null,null,null);
                    viewHolder.tvGender.setCompoundDrawablePadding(DensityUtil.dpToPx(3));
                }
                // The gender badge shows the age as its text, with the gender icon drawn to its
                // left.
                viewHolder.tvGender.setText(person.getUserage());


                viewHolder.tvName.setText(person.getNickname());
                String usercity=person.getUsercity();
                // INVISIBLE rather than GONE keeps the location's space in the layout when no city
                // is given.
                if(AppUtils.isEmptyString(usercity)){
                    viewHolder.tvLocation.setVisibility(View.INVISIBLE);
                }else{
                    viewHolder.tvLocation.setVisibility(View.VISIBLE);
                    viewHolder.tvLocation.setText(usercity);
                }


            }
        };
        cardSlidePanel.setAdapter(cardAdapter);


        // Three passes of 1500 ms each (the first run plus 2 repeats) take 4.5 s before the deck
        // is revealed. The first page request runs meanwhile.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(2);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());  //加速
        ivLoading.startAnimation(rotateAnimation);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { // 启动动画
            }

            @Override
            public void onAnimationEnd(Animation animation) {    // 结束动画
                // Until this point the deck, the danmu layer and the buttons stay hidden behind
                // the loader.
                flLoading.setVisibility(View.GONE);
                tvLoading.setVisibility(View.GONE);

                imageSlidePanel.setVisibility(View.VISIBLE);
                danmuContainer.setVisibility(View.VISIBLE);

                llBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { // 重复动画
            }
        });


        ((PersonMatchPresenter) presenter).loadMatches(page, genderFilter);

    }

    /**
     * Binds one skill into an inflated danmu row and places it in the FrameLayout at a random left
     * margin of 0 to 199 dp and the given top margin. It then sets the row scrolling leftward
     * forever.
     */
    private void addDanmuItem(PersonMatchResponse.ListBean.SkilllistBean skillBean, View item, int topMargin) {
        ImageView ivGame = item.findViewById(R.id.iv_game);
        TextView tvGame = item.findViewById(R.id.tv_game);
        Glide.with(FindPersonMatchActivity.this).load(skillBean.getGameicon()).apply(gameOptions).into(ivGame);
        tvGame.setText(skillBean.getGamename());

        Random random = new Random();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int leftMargin = DensityUtil.dpToPx(random.nextInt(200));
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        item.setLayoutParams(layoutParams);

        // Offsets are relative to the laid-out position. On a 1080 px screen a row starts 720 px
        // to the right and slides to 1080 px left over 10 s.
        TranslateAnimation translateAnimation = new TranslateAnimation(screenWidth * 2 / 3, -screenWidth, 0, 0);
        translateAnimation.setDuration(10000);
        // The row never stops by itself. onCardVanish and page-0 reloads clear the animation and
        // remove the view.
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        item.startAnimation(translateAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                // Removes the top card by button with type 0, which goes through the same vanish
                // callback as a swipe.
                imageSlidePanel.vanishOnBtnClick(0);
                break;
            case R.id.iv_heart:
                startActivity(new Intent(this,PersonLikeActivity.class));
                break;
            case R.id.iv_like:
                // The bounds check covers an empty deck or an index past the loaded list, where
                // there is no one to follow.
                if (currentIndex < persons.size()) {
                    ((PersonMatchPresenter) presenter).followPerson(persons.get(currentIndex).getUserid());
                }
                break;
            case R.id.iv_sift:
                // A new dialog is built on each tap, and the field keeps the latest one so
                // onDestroy can dismiss it.
                siftDialog = new ConditionSelectorDialog(this, Gravity.BOTTOM, genderOptions);
                siftDialog.setListener(new ConditionSelectorDialog.ConditionListener() {

                    @Override
                    public void cancel() {
                        siftDialog.dismiss();
                    }

                    @Override
                    public void ok(String result) {
                        // The codes follow the genderFilter convention: "1" female, "2" male, "3"
                        // any.
                        switch (result) {
                            case "男":
                                genderFilter = "2";
                                break;
                            case "女":
                                genderFilter = "1";
                                break;
                            default:
                                genderFilter = "3";
                                break;
                        }
                        siftDialog.dismiss();
                        // A new filter restarts paging at 0, so the buttons hidden at the end of
                        // the previous deck are shown again.
                        llBtn.setVisibility(View.VISIBLE);
                        ((PersonMatchPresenter) presenter).loadMatches(0, genderFilter);
                    }
                });
                siftDialog.setTitleText("筛选");
                siftDialog.init();
                siftDialog.show();
                break;
        }
    }

    @Override
    public void showPersonMatch(int page, PersonMatchResponse response) {
        // A null response or list ends paging without touching page or the current cards.
        if( response==null||response.getList() == null) {
            noMoreData = true;
            return;
        }
        // The page is stored before the reset check, so the next request in onCardVanish uses page
        // + 1.
        this.page = page;

        // Page 0 means a fresh load or a new filter. The deck, the indexes, the end flag and any
        // running danmus all start over.
        if (page == 0) {  //重新加载或者筛选
            noMoreData = false;  //重置
            currentIndex=0;
            lastEndIndex = -1;  //重置
            persons.clear();
            // Animations are stopped before removal, as in onCardVanish.
            for (int i = 0; i < danmuContainer.getChildCount(); i++) {
                danmuContainer.getChildAt(i).clearAnimation();
            }
            danmuContainer.removeAllViews();
        }

        List<PersonMatchResponse.ListBean> list = response.getList();
        int first = persons.size();  // the card now on top: 0 after a reload, else this page's first
        if (list.size() > 0) {
            persons.addAll(list);
        }
        // The notify runs even for an empty list, so after a page-0 reload the panel sees the
        // cleared deck.
        cardAdapter.notifyDataSetChanged();
     //展示第一张的弹幕
        showFirstCardDanmus(first);
        currentIndex = first;

        // Pages hold 10 persons starting from page 0. With a total of 25, page 1 covers 20 and
        // more remain, while page 2 covers 30 and sets the flag.
        if (response.getTotal() <= (page + 1) * 10) {  //0开始
            noMoreData = true;
        }

    }

    /**
     * Danmus are drawn for the card on top after a load, persons.get(index), since onShow is not
     * called for it.
     */
    private void showFirstCardDanmus(int index) {
        // Guards an empty deck or an empty appended page, where first equals the list size.
        if (index >= persons.size()) {
            return;
        }
        List<PersonMatchResponse.ListBean.SkilllistBean> skilllist = persons.get(index).getSkilllist();
        if (skilllist != null && skilllist.size() > 0) {  //弹幕布局

            int randomMargin = DensityUtil.dpToPx(new Random().nextInt(100) + 200);
            for (int i = 0; i < skilllist.size(); i++) {
                View item = LayoutInflater.from(FindPersonMatchActivity.this).inflate(R.layout.item_danmu, null, false);
                danmuContainer.addView(item);
                int topMargin = randomMargin + i * DensityUtil.dpToPx(40);
                addDanmuItem(skilllist.get(i), item, topMargin);
            }
        }
    }

    @Override
    public void showError(String msg) {
        // The message "300" is treated as the end of results: it sets the flag and hides the
        // buttons instead of showing a toast.
        if(msg.equals("300")){
            noMoreData=true;
            llBtn.setVisibility(View.GONE);
            return;
        }

        ToastUtil.showToast(this, msg);
    }

    @Override
    public void dismissLoading() {
        // Removes the top card from the panel by button, with type 1 instead of the 0 used by the
        // delete button.
        imageSlidePanel.vanishOnBtnClick(1);
    }

    /**
     * Holds a card's child views, looked up once in the constructor and stored in the card view's
     * tag.
     */
    class ViewHolder {
        FrameLayout cardContent;
        ImageView ivHeader;
        TextView tvName;
        TextView tvGender;
        TextView tvLocation;
        ImageView ivChat;

        public ViewHolder(View view) {
            cardContent = view.findViewById(R.id.card_item_content);
            ivHeader = view.findViewById(R.id.iv_header);
            tvName = view.findViewById(R.id.tv_name);
            tvGender = view.findViewById(R.id.tv_gender);
            tvLocation = view.findViewById(R.id.tv_location);
            ivChat = view.findViewById(R.id.iv_chat);
        }
    }

    /**
     * Protected factory used by createPresenter.
     */
    protected PersonMatchPresenter newPresenter() {
        return new PersonMatchPresenter();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so its window is not left
        // attached to a finished activity.
        if (siftDialog != null && siftDialog.isShowing()) {
            siftDialog.dismiss();
        }
        super.onDestroy();
    }

}
