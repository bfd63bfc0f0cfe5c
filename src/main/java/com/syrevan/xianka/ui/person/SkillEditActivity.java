/*
 * Lets the user fill in a game skill listing (price, service type, level, tags, region, rank and a
 * proof screenshot) and submit it through GamePresenter. initView binds the views, attaches tag
 * adapters to the selected-tag lists, and reads either a "game" extra for a new listing or a
 * "skill" extra for editing before requesting the game detail. showGameDetail fills the option
 * lists that the selector dialogs read and hides rows the game has no data for; until it runs,
 * those dialogs offer nothing. Each dialog writes its choice into a String field, and the commit
 * click validates, joins the tags and calls the matching presenter method, with showMessage or
 * showError ending the loading state.
 */
package com.syrevan.xianka.ui.person;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.TagSelect;
import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.bean.response.GameDetailResponse;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.mine.god.GodSuccessActivity;
import com.syrevan.xianka.ui.mine.presenter.GamePresenter;
import com.syrevan.xianka.ui.mine.view.GameDetailView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.CommonDialog;
import com.syrevan.xianka.util.Dialog.ConditionSelectorDialog;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.Dialog.TagSelectDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.wdiget.FlowLayout.FlowLayout;
import com.syrevan.xianka.wdiget.FlowLayout.TagAdapter;
import com.syrevan.xianka.wdiget.FlowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @describe  编辑技能
 */

public class SkillEditActivity extends BaseActivity implements View.OnClickListener, GameDetailView {

    private ImageView backIcon;
    private TextView titleText;
    private RelativeLayout priceLayout;
    private TextView priceText;
    private RelativeLayout skillTagLayout;
    private TagFlowLayout skillTagFlow;
    private RelativeLayout nowLevelLayout;
    private TextView nowLevelText;
    private RelativeLayout roleLayout;
    private TextView roleText;
    private TagFlowLayout roleTagFlow;
    private RelativeLayout areaLayout;
    private TextView areaText;
    private RelativeLayout levelLayout;
    private TextView levelText;
    private LinearLayout shangfenLayout;
    private LinearLayout fudaoLayout;
    private TextView priceTipsText;
    private TextView shangfenText;
    private TextView fudaoText;
    private ImageView picImage;
    private ImageView cameraUneditIcon;
    private ImageView cameraEditIcon;
    private ImageView exampleImage;
    private TextView commitText;

    /**
     * Each selector dialog is rebuilt every time it opens and kept in its field so its listener
     * can dismiss it and onDestroy can close it if it is still showing.
     */
    private ConditionSelectorDialog priceDialog;
    private ConditionSelectorDialog areaDialog;
    private ConditionSelectorDialog levelDialog;
    private ConditionSelectorDialog skillLevelDialog;
    private CommonDialog tipsDialog;
    private TagSelectDialog skillTagDialog;
    private TagSelectDialog roleDialog;
    /**
     * Both adapters wrap the selectedSkillTags and selectedRoleTags list instances themselves, so
     * those lists must be changed in place and followed by notifyDataChanged rather than replaced.
     */
    private TagAdapter<TagSelect> skillTagAdapter;
    private TagAdapter<TagSelect> roleTagAdapter;

    /**
     * Choices for the four single-choice dialogs; they stay empty until showGameDetail appends the
     * game's values, and nothing in this class clears them.
     */
    private List<String> priceOptions = new ArrayList<>();
    private List<String> areaOptions = new ArrayList<>();
    private List<String> skillLevelOptions = new ArrayList<>();
    private List<String> levelOptions = new ArrayList<>();
    /**
     * Tags currently shown in the two flow layouts; filled from the skill in edit mode and
     * replaced by non-empty dialog commits.
     */
    private List<TagSelect> selectedSkillTags = new ArrayList<>();
    private List<TagSelect> selectedRoleTags = new ArrayList<>();
    /**
     * Candidate tags built from the game detail; TagSelectDialog reports positions that index into
     * these lists.
     */
    private List<TagSelect> skillCandidates = new ArrayList<>();
    private List<TagSelect> roleCandidates = new ArrayList<>();

    private boolean editMode = false;//是否是编辑模式
    private String gameId;
    private String skillId;
    /**
     * Held as amount#unit, e.g. the option "5元/U" is stored as "5#U".
     */
    private String price;   //价格
    private String skillLevel;  //当前水平
    private String skillTags; //技能标签
    private String roleTags;  //擅长位置
    private String serviceType;  //服务类型 上分：2 辅导：1
    private String area; //可接大区
    private String level; //包上分段位
    /**
     * Compressed path of the cropped screenshot; null until one is picked. A new listing requires
     * it on commit, and in edit mode it decides between updateSkill and publishSkill.
     */
    private String picturePath;
    /**
     * Built in initViews, so initViews must run before any Glide load that applies it.
     */
    private RequestOptions requestOptions;

    @Override
    public int getLayoutId() {
        return R.layout.activity_skill_edit;
    }

    /**
     * Delegates to buildPresenter; the rest of the class casts presenter to GamePresenter, so any
     * override of buildPresenter must still return one.
     */
    @Override
    protected Presenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void initView() {
        // Must come first: the adapters below and the prefill code use skillTagFlow, roleTagFlow
        // and requestOptions, which are set here.
        initViews();
        // Adapters are created only when absent, so a repeated initView keeps the ones already
        // bound to the flow layouts.
        if (skillTagAdapter == null) {
            skillTagAdapter = new TagAdapter<TagSelect>(selectedSkillTags) {
                @Override
                public View getView(FlowLayout parent, int position, TagSelect t) {
                    return createTagView(parent, position, t);
                }

                // Inflates a label whose background must be a GradientDrawable for the cast below.
                // Colors come from AppUtils.randomColorPair(position) as text, border and
                // background at indexes 0 to 2, each expected as hex digits without '#', since '#'
                // is added here before Color.parseColor. The stroke is 2 pixels wide.
                public View createTagView(FlowLayout parent, int position, TagSelect tag) {
                    TextView tv = (TextView) LayoutInflater.from(SkillEditActivity.this).inflate(R.layout.item_flow_label, skillTagFlow, false);
                    tv.setText(tag.getTagStr());
                    String[] colorPair = AppUtils.randomColorPair(position);
                    String txtColorStr = "#" + colorPair[0];
                    String borderColorStr = "#" + colorPair[1];
                    String bgColorStr = "#" + colorPair[2];

                    GradientDrawable drawable = (GradientDrawable) tv.getBackground();
                    drawable.setStroke(2, Color.parseColor(borderColorStr));
                    drawable.setColor(Color.parseColor(bgColorStr));
                    tv.setTextColor(Color.parseColor(txtColorStr));
                    return tv;
                }
            };
            skillTagFlow.setAdapter(skillTagAdapter);
        }

        if (roleTagAdapter == null) {
            roleTagAdapter = new TagAdapter<TagSelect>(selectedRoleTags) {
                @Override
                public View getView(FlowLayout parent, int position, TagSelect t) {
                    return createTagView(parent, position, t);
                }

                // Same label styling as the skill tags, inflated against roleTagFlow for the role
                // tags.
                public View createTagView(FlowLayout parent, int position, TagSelect tag) {
                    TextView tv = (TextView) LayoutInflater.from(SkillEditActivity.this).inflate(R.layout.item_flow_label, roleTagFlow, false);
                    tv.setText(tag.getTagStr());
                    String[] colorPair = AppUtils.randomColorPair(position);
                    String txtColorStr = "#" + colorPair[0];
                    String borderColorStr = "#" + colorPair[1];
                    String bgColorStr = "#" + colorPair[2];

                    GradientDrawable drawable = (GradientDrawable) tv.getBackground();
                    drawable.setStroke(2, Color.parseColor(borderColorStr));
                    drawable.setColor(Color.parseColor(bgColorStr));
                    tv.setTextColor(Color.parseColor(txtColorStr));
                    return tv;
                }
            };
            roleTagFlow.setAdapter(roleTagAdapter);
        }

        // A "game" extra means a new listing, and the "skill" extra is read only when it is
        // absent, so a launch with both is treated as new. With neither extra, nothing is loaded
        // and the form stays empty.
        GameCategoryResponse gameCategory = (GameCategoryResponse) getIntent().getSerializableExtra("game");
        if (gameCategory != null) {
            gameId = gameCategory.getGameid();
            ((GamePresenter) presenter).loadGameDetail(gameId);
        } else {//编辑模式
            SkillResponse skillCategory = (SkillResponse) getIntent().getSerializableExtra("skill");
            if (skillCategory != null) {
                // Edit mode drops the screenshot requirement on commit and routes submission to
                // updateSkill or publishSkill with skillId.
                editMode = true;
                gameId = skillCategory.getGameid();
                ((GamePresenter) presenter).loadGameDetail(gameId);
                skillId = skillCategory.getSkillid();

                String iconUrl = skillCategory.getSkillicon();
                // The existing icon is only displayed; picturePath stays null, so commit keeps the
                // current image unless a new one is picked.
                if(!AppUtils.isEmptyString(iconUrl)){
                    Glide.with(this).load(iconUrl).apply(requestOptions).into(picImage);
                    cameraUneditIcon.setVisibility(View.GONE);
                    cameraEditIcon.setVisibility(View.VISIBLE);
                }

                String type = skillCategory.getSkillmode();
                // Highlights the stored type's box while the other keeps its layout background; a
                // value other than "1" or "2" is stored but highlights nothing.
                if (!AppUtils.isEmptyString(type)) {
                    serviceType = type;
                    if (type.equals("2")) {
                        shangfenLayout.setBackgroundResource(R.drawable.ability_ic_sevice_s);
                    } else if (type.equals("1")) {
                        fudaoLayout.setBackgroundResource(R.drawable.ability_ic_sevice_s);
                    }
                }

                String showPrice = skillCategory.getGameprice();
                if(!AppUtils.isEmptyString(showPrice)){
                    String pVal = skillCategory.getPriceunit();
                    // Rebuilds the amount#unit form from the display price: a price shown as "30元"
                    // with unit U becomes "30#U".
                    price = showPrice.replace("元", "") + "#" + pVal;
                    priceText.setText(showPrice);
                }

                //技能标签
                List<String> skillLabels = skillCategory.getSkilllabel();
                // Each label is wrapped with the same text as both fields of TagSelect and then
                // shown through the adapter.
                if (skillLabels != null && skillLabels.size() > 0) {
                    for(String tag : skillLabels){
                        selectedSkillTags.add(new TagSelect(tag, tag));
                    }
                    skillTagAdapter.notifyDataChanged();
                }

                //当前水平
                String nowLevel = skillCategory.getSkilllevel();
                if (!AppUtils.isEmptyString(nowLevel)) {
                    skillLevel = nowLevel;
                    nowLevelText.setText(nowLevel);
                }

                //擅长位置
                List<String> roles = skillCategory.getSkillgoodrole();
                if (roles != null && roles.size() > 0) {
                    for(String tag : roles){
                        selectedRoleTags.add(new TagSelect(tag, tag));
                    }
                    roleTagAdapter.notifyDataChanged();
                }

                //可接大区
                String areaVal = skillCategory.getSkillarea();
                if (!AppUtils.isEmptyString(areaVal)) {
                    area = areaVal;
                    areaText.setText(areaVal);
                }

                //包上分段位
                String levelVal = skillCategory.getSkillpointslevel();
                if (!AppUtils.isEmptyString(levelVal)) {
                    level = levelVal;
                    levelText.setText(levelVal);
                }
            }
        }
    }

    /**
     * Binds every view and routes each clickable row to this activity's onClick; image loads use
     * the default user picture as both placeholder and error image.
     */
    private void initViews() {
        backIcon = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        priceLayout = findViewById(R.id.rl_price);
        priceTipsText = findViewById(R.id.tv_price_tips);
        priceText = findViewById(R.id.tv_price);
        skillTagLayout = findViewById(R.id.rl_skill_tag);
        skillTagFlow = findViewById(R.id.skill_tag);
        nowLevelLayout = findViewById(R.id.rl_now_level);
        nowLevelText = findViewById(R.id.tv_now_level);
        roleLayout = findViewById(R.id.rl_role);
        roleText = findViewById(R.id.tv_role);
        roleTagFlow = findViewById(R.id.role_tag);
        areaLayout = findViewById(R.id.rl_area);
        areaText = findViewById(R.id.tv_area);
        levelLayout = findViewById(R.id.rl_level);
        levelText = findViewById(R.id.tv_level);
        shangfenLayout = findViewById(R.id.ll_shangfen);
        fudaoLayout = findViewById(R.id.ll_fudao);
        shangfenText = findViewById(R.id.tv_shangfen);
        fudaoText = findViewById(R.id.tv_fudao);
        picImage = findViewById(R.id.iv_pic);
        cameraUneditIcon = findViewById(R.id.iv_camera_unedit);
        cameraEditIcon = findViewById(R.id.iv_camera_edit);
        exampleImage = findViewById(R.id.iv_example);
        commitText = findViewById(R.id.tv_commit);

        backIcon.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        priceTipsText.setOnClickListener(this);
        skillTagLayout.setOnClickListener(this);
        nowLevelLayout.setOnClickListener(this);
        roleLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        shangfenLayout.setOnClickListener(this);
        fudaoLayout.setOnClickListener(this);
        picImage.setOnClickListener(this);
        commitText.setOnClickListener(this);

        //图片加载配置
        requestOptions = new RequestOptions();
        requestOptions.error(R.drawable.user_default);
        requestOptions.placeholder(R.drawable.user_default);
    }

    /**
     * Shows the price choices built in showGameDetail. A pick like "5元/U" is displayed unchanged
     * and stored as "5#U" by swapping the "元/" separator for '#'; cancel keeps the previous price.
     */
    public void showPriceDialog() {
        priceDialog = new ConditionSelectorDialog(this, 80, priceOptions);
        priceDialog.setListener(new ConditionSelectorDialog.ConditionListener() {
            @Override
            public void cancel() {
                priceDialog.dismiss();
            }

            @Override
            public void ok(String val) {
                priceText.setText(val);
                price = val.replace("元/","#");
                priceDialog.dismiss();
            }
        });
        priceDialog.init();
        priceDialog.show();
    }

    /**
     * Stores the chosen region verbatim in area and shows it in its row; cancel leaves the
     * previous choice.
     */
    public void showAreaDialog() {
        areaDialog = new ConditionSelectorDialog(this, 80, areaOptions);
        areaDialog.setTitleText("可接单大区");
        areaDialog.setListener(new ConditionSelectorDialog.ConditionListener() {
            @Override
            public void cancel() {
                areaDialog.dismiss();
            }

            @Override
            public void ok(String val) {
                area = val;
                areaText.setText(val);
                areaDialog.dismiss();
            }
        });
        areaDialog.init();
        areaDialog.show();
    }

    /**
     * Same pattern for the rank, taken from levelOptions into level.
     */
    public void showLevelDialog() {
        levelDialog = new ConditionSelectorDialog(this, 80, levelOptions);
        levelDialog.setTitleText("包上分段位");
        levelDialog.setListener(new ConditionSelectorDialog.ConditionListener() {
            @Override
            public void cancel() {
                levelDialog.dismiss();
            }

            @Override
            public void ok(String val) {
                level = val;
                levelText.setText(val);
                levelDialog.dismiss();
            }
        });
        levelDialog.init();
        levelDialog.show();
    }

    /**
     * Same pattern for the current level, stored in skillLevel, which commit requires.
     */
    public void showSkillLevelDialog() {
        skillLevelDialog = new ConditionSelectorDialog(this, 80, skillLevelOptions);
        skillLevelDialog.setTitleText("技能水平");
        skillLevelDialog.setListener(new ConditionSelectorDialog.ConditionListener() {
            @Override
            public void cancel() {
                skillLevelDialog.dismiss();
            }

            @Override
            public void ok(String val) {
                skillLevel = val;
                nowLevelText.setText(val);
                skillLevelDialog.dismiss();
            }
        });
        skillLevelDialog.init();
        skillLevelDialog.show();
    }

    /**
     * Kept apart from createPresenter so a subclass can supply a different GamePresenter.
     */
    protected GamePresenter buildPresenter() {
        return new GamePresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.rl_price://技能价格
                showPriceDialog();
                break;
            case R.id.tv_price_tips://价格说明
                showPriceTips();
                break;
            case R.id.rl_skill_tag://技能标签
                showSkillTagDialog();
                break;
            case R.id.rl_now_level://当前水平
                showSkillLevelDialog();
                break;
            case R.id.rl_role://擅长位置
                showRoleDialog();
                break;
            case R.id.rl_area://可接大区
                showAreaDialog();
                break;
            case R.id.rl_level://包上分段位
                showLevelDialog();
                break;
            // Picking a service type sets serviceType and swaps the two box backgrounds so only
            // the chosen one uses the selected drawable.
            case R.id.ll_shangfen://上分服务点击
                serviceType = "2";
                shangfenLayout.setBackgroundResource(R.drawable.ability_ic_sevice_s);
                fudaoLayout.setBackgroundResource(R.drawable.ability_ic_sevice);
                break;
            case R.id.ll_fudao://辅导服务点击
                serviceType = "1";
                shangfenLayout.setBackgroundResource(R.drawable.ability_ic_sevice);
                fudaoLayout.setBackgroundResource(R.drawable.ability_ic_sevice_s);
                break;
            case R.id.iv_pic://截图选择
                // Opens a single-image picker with camera, free-form crop and compression; 900 is
                // the request code that onActivityResult matches.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .selectionMode(1)
                        .isCamera(true)
                        .enableCrop(true)
                        .freeStyleCropEnabled(true)
                        .isDragFrame(true)
                        .compress(true)
                        .forResult(900);
                break;
            case R.id.tv_commit://确认提交
                // Only price, service type, current level and, for a new listing, the screenshot
                // are required; region, rank and tags are passed with their current values, null
                // when never set.
                if(AppUtils.isEmptyString(price)){
                    ToastUtil.showToast(this,"请选择价格");
                    return;
                }

                if(AppUtils.isEmptyString(serviceType)){
                    ToastUtil.showToast(this,"请选择服务类型");
                    return;
                }

                if(AppUtils.isEmptyString(skillLevel)){
                    ToastUtil.showToast(this,"请选择技能水平");
                    return;
                }

                if(AppUtils.isEmptyString(picturePath)&&!editMode){
                    ToastUtil.showToast(this,"请上传证明截图");
                    return;
                }

                // Tags are prepended, so the joined order is reversed: A, B, C becomes "C#B#A#"
                // and cutting the trailing '#' gives "C#B#A". An empty selection leaves skillTags
                // as it was.
                if(selectedSkillTags.size()>0){
                    skillTags = "";
                    for(TagSelect tag:selectedSkillTags){
                        skillTags = tag.tagStr+"#"+skillTags;
                    }
                    skillTags = skillTags.substring(0,skillTags.length()-1);
                }

                // Same reversed join for the role tags into roleTags.
                if(selectedRoleTags.size()>0){
                    roleTags = "";
                    for(TagSelect tag:selectedRoleTags){
                        roleTags = tag.tagStr+"#"+roleTags;
                    }
                    roleTags = roleTags.substring(0,roleTags.length()-1);
                }

                // The loading dialog stays up until showError or showMessage dismisses it.
                LoadingDialog.showLoading(this);
                if(editMode){
                    // Without a new screenshot the edit goes through updateSkill; with one,
                    // publishSkill also sends picturePath, keyed by skillId, while a new listing
                    // uses publishGame keyed by gameId.
                    if(AppUtils.isEmptyString(picturePath)){//不修改图片
                        ((GamePresenter) presenter).updateSkill(skillId, serviceType, price, skillLevel, skillTags, roleTags, area, level);
                    }else{
                        ((GamePresenter) presenter).publishSkill(skillId, serviceType, price, skillLevel, skillTags, roleTags, area, level,picturePath);
                    }
                }else{
                    ((GamePresenter) presenter).publishGame(gameId, serviceType, price, skillLevel, skillTags, roleTags, area, level, picturePath);
                }

                break;
        }
    }

    /**
     * Informational dialog with the price rules; only the OK button is visible, and it just closes
     * the dialog.
     */
    private void showPriceTips() {
        tipsDialog = new CommonDialog(this, 1.0f, Gravity.CENTER);
        tipsDialog.setTitleImage(R.drawable.prompt_ic_2);
        tipsDialog.setTips("1. 接单数小于20单，价格设置1-20元以内\n" +
                "2. 接单数小于40单，价格设置1-40元以内\n" +
                "3. 以此类推，接单多/评分高设置价格越高");
        tipsDialog.setOkText("知道了");
        tipsDialog.setCancelVisible(false);
        tipsDialog.setListener(new CommonDialog.CommonListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onOk() {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the first picked item and accepts only PNG or JPEG types, matched exactly against
        // the listed spellings, so a type like "image/Png" is rejected with a toast.
        if (requestCode == 900) {
            List<LocalMedia> selected = PictureSelector.obtainMultipleResult(data);
            if (null != selected && selected.size() > 0) {
                LocalMedia media = selected.get(0);
                String fileType = media.getPictureType();
                if (fileType.equals("image/png") || fileType.equals("image/PNG") ||
                        fileType.equals("image/jpeg") || fileType.equals("image/JPEG") ||
                        fileType.equals("image/jpg") || fileType.equals("image/JPG")) {
                    // Only a result that is both cropped and compressed sets picturePath; any
                    // other result is dropped without a message, keeping the earlier picture.
                    if (media.isCut() && media.isCompressed()) {
                        picturePath = media.getCompressPath();
                        Glide.with(this)
                                .load(picturePath).apply(requestOptions).into(picImage);
                        cameraUneditIcon.setVisibility(View.GONE);
                        cameraEditIcon.setVisibility(View.VISIBLE);

                    }
                } else {
                    ToastUtil.showToast(this, "该图片格式暂不支持");
                }
            }
        }
    }

    /**
     * Offers skillCandidates with at most 5 picks; on commit the returned positions replace
     * selectedSkillTags in the set's iteration order.
     */
    private void showSkillTagDialog() {
        skillTagDialog = new TagSelectDialog(this, 1.0f, Gravity.BOTTOM, skillCandidates);
        skillTagDialog.setTitleAndTips("请选择您的技能标签（可多选）", "更具体更独特的技能标签才能体现你的才华！");
        skillTagDialog.setMaxSelect(5);
        skillTagDialog.init();
        skillTagDialog.setListener(new TagSelectDialog.TagSelectListener() {
            @Override
            public void onCommit(Set<Integer> selectedPos) {
                //更新数据
                if (null != selectedPos && selectedPos.size() > 0) {
                    selectedSkillTags.clear();
                    Iterator it = selectedPos.iterator();
                    while (it.hasNext()) {
                        int index = (int) it.next();
                        selectedSkillTags.add(skillCandidates.get(index));
                    }
                }
                skillTagDialog.dismiss();
                skillTagAdapter.notifyDataChanged();
            }
        });
        skillTagDialog.show();
    }

    private void showRoleDialog() {
        roleDialog = new TagSelectDialog(this, 1.0f, Gravity.BOTTOM, roleCandidates);
        roleDialog.setTitleAndTips("请选择您的擅长位置（可多选）", "更具体的擅长位置才能体现你的才华！");
        // Role selection is capped at the number of candidates, so every role may be picked.
        roleDialog.setMaxSelect(roleCandidates.size());
        roleDialog.init();
        roleDialog.setListener(new TagSelectDialog.TagSelectListener() {
            @Override
            public void onCommit(Set<Integer> selectedPos) {
                //更新数据
                if (null != selectedPos && selectedPos.size() > 0) {
                    selectedRoleTags.clear();
                    Iterator it = selectedPos.iterator();
                    while (it.hasNext()) {
                        int index = (int) it.next();
                        selectedRoleTags.add(roleCandidates.get(index));
                    }
                }
                roleDialog.dismiss();
                roleTagAdapter.notifyDataChanged();
            }
        });
        roleDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Clears PictureSelector's cache directory, then closes the loading dialog and any dialog
        // still showing before the activity is destroyed.
        PictureFileUtils.deleteCacheDirFile(this);
        LoadingDialog.dismissLoading(this);
        if (skillTagDialog != null && skillTagDialog.isShowing()) {
            skillTagDialog.dismiss();
        }
        if (priceDialog != null && priceDialog.isShowing()) {
            priceDialog.dismiss();
        }
        if (areaDialog != null && areaDialog.isShowing()) {
            areaDialog.dismiss();
        }
        if (roleDialog != null && roleDialog.isShowing()) {
            roleDialog.dismiss();
        }
        if (levelDialog != null && levelDialog.isShowing()) {
            levelDialog.dismiss();
        }
        if (skillLevelDialog != null && skillLevelDialog.isShowing()) {
            skillLevelDialog.dismiss();
        }
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void showGameDetail(GameDetailResponse game) {
        // Fills everything that depends on the game: title, price options, tag candidates, the
        // level, region and rank choices, and the service types; each list without data hides its
        // row instead.
        titleText.setText(game.getGamename());

        int orderCount = Integer.parseInt(Prefs.getString("ordernumber"));
        // The upper bound rounds the stored order count down to a multiple of 20 and adds 20, and
        // the loop includes it. For example, 35 orders gives (35 / 20 + 1) * 20 = 40, so
        // prices 1 to 40 are offered; 0 orders gives 1 to 20. "ordernumber" must hold a decimal
        // integer, or parseInt throws.
        for (int i = 1; i <= (orderCount / 20 + 1) * 20; i++) {
            // Each option is the number, "元/", then the game's charge text with commas stripped,
            // so a charge of "a,b" gives "1元/ab" for the first option.
            priceOptions.add(i + "元/" + game.getGamecharge().replace(",", ""));
        }

        // Values are appended, not reset, so another call would add duplicates; an absent or empty
        // list hides the skill tag row and its flow layout.
        List<String> gameSkillLabels = game.getGameskilllabel();
        if (null != gameSkillLabels && gameSkillLabels.size() > 0) {
            for(String tag : gameSkillLabels){
                skillCandidates.add(new TagSelect(tag, tag));
            }
        }else{
            skillTagLayout.setVisibility(View.GONE);
            skillTagFlow.setVisibility(View.GONE);
        }

        List<String> gameRoles = game.getGamegoodrole();
        if (gameRoles != null && gameRoles.size() > 0) {
            for(String role : gameRoles){
                roleCandidates.add(new TagSelect(role, role));
            }
        }else{
            roleLayout.setVisibility(View.GONE);
            roleTagFlow.setVisibility(View.GONE);
        }

        List<String> gameLevels = game.getGameskill();
        if (gameLevels != null && gameLevels.size() > 0) {
            skillLevelOptions.addAll(gameLevels);
        }else{
            nowLevelLayout.setVisibility(View.GONE);
        }

        List<String> gameAreas = game.getGamearea();
        if(gameAreas!=null&&gameAreas.size()>0){
            areaOptions.addAll(gameAreas);
        }else{
            areaLayout.setVisibility(View.GONE);
        }

        List<String> gameSegments = game.getGamegrading();
        if(gameSegments!=null&&gameSegments.size()>0){
            levelOptions.addAll(gameSegments);
        }else{
            levelLayout.setVisibility(View.GONE);
        }

        // Service type defaults: an empty gametop hides shangfenLayout and forces "1"; an empty
        // gamehelp below hides fudaoLayout and forces "2". With both empty, both boxes are hidden
        // and serviceType ends as "2".
        String shangfen = game.getGametop();
        if (AppUtils.isEmptyString(shangfen)) {
            shangfenLayout.setVisibility(View.GONE);
            shangfenLayout.setBackgroundResource(R.drawable.ability_ic_sevice);
            fudaoLayout.setBackgroundResource(R.drawable.ability_ic_sevice_s);
            serviceType = "1";
        } else {
            shangfenText.setText(shangfen);
        }

        String fudao = game.getGamehelp();
        if (AppUtils.isEmptyString(fudao)) {
            fudaoLayout.setVisibility(View.GONE);
            shangfenLayout.setBackgroundResource(R.drawable.ability_ic_sevice_s);
            fudaoLayout.setBackgroundResource(R.drawable.ability_ic_sevice);
            serviceType = "2";
        } else {
            fudaoText.setText(fudao);
        }

        // The example image is loaded from getGameshow with the same placeholder and error
        // options.
        Glide.with(this)
                .load(game.getGameshow()).apply(requestOptions).into(exampleImage);
    }

    @Override
    public void showError(String message) {
        // Dismisses the loading dialog started on commit and shows the message; the form keeps its
        // values for another attempt.
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, message);
    }

    @Override
    public void showMessage(String message) {
        // Treats any message as success: the text is not shown, the success screen opens and this
        // one finishes.
        LoadingDialog.dismissLoading(this);
        Intent intent = new Intent(this, GodSuccessActivity.class);
        startActivity(intent);
        finish();
    }
}
