/*
 * Builds a screen for composing a post from text plus either photos or one video, with an optional
 * location, skill and topic, and hands it to a PublishPresenter. initView binds the views and asks
 * the presenter for topics and skills, which return through showTopics and showSkills and fill the
 * lists that the topic and skill dialogs read. The media type is stored in dynamicType ("1"
 * photos, "2" video) by a type dialog on the first add tap, and this class never clears it.
 * Results from the picker, the video recorder (request 38) and the location list (request 39)
 * arrive in onActivityResult and edit mediaList, which the grid adapter displays. Tapping publish
 * checks the text and media, builds upload paths and calls the presenter, whose callbacks close
 * the loading dialog.
 */
package com.syrevan.xianka.ui.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.bean.response.TopicResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.publish.adapter.PublishPhotoAdapter;
import com.syrevan.xianka.ui.publish.presenter.PublishPresenter;
import com.syrevan.xianka.ui.publish.select.TopicSkillView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.cache.CacheUtils;
import com.syrevan.xianka.util.cache.StorageType;
import com.syrevan.xianka.util.Dialog.CommonDialog;
import com.syrevan.xianka.util.Dialog.DynamicTypeDialog;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.Dialog.MediaSourceDialog;
import com.syrevan.xianka.util.Dialog.SkillDialog;
import com.syrevan.xianka.util.Dialog.TopicDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DynamicPublishActivity extends BaseActivity implements View.OnClickListener,TopicSkillView {
    /**
     * Launches with no extras, so initView finds no "topicid" and the topic stays unset until the
     * user picks one.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DynamicPublishActivity.class));
    }

    private ImageView backButton;
    private TextView publishButton;
    private EditText contentEdit;
    private TextView numLimitText;
    private RecyclerView recyclerView;
    private PublishPhotoAdapter photoAdapter;
    private RelativeLayout locationLayout, skillLayout, topicLayout;
    private TextView locationText, skillText, topicText;
    private List<LocalMedia> mediaList;
    private TextView tipsText;
    private LinearLayout tipsLayout;

    private CommonDialog commonDialog;
    private MediaSourceDialog mediaSourceDialog;
    private TopicDialog topicDialog;
    private SkillDialog skillDialog;
    private DynamicTypeDialog typeDialog;
    private List<TopicResponse> topicList = new ArrayList<>();
    private List<SkillResponse> skillList = new ArrayList<>();
    /**
     * Stays null until a skill is picked in the skill dialog, and publish then sends an empty
     * skill id.
     */
    private SkillResponse selectedSkill;
    /**
     * lngLat starts as "0,0", which is what publish sends when no location was picked. videoPath
     * holds the cache file of a recording in progress and is read back when request 38 returns.
     */
    private String topicId, dynamicType, lngLat = "0,0", videoPath;

    /**
     * Protected, so a subclass can supply its own presenter. Every later call casts presenter to
     * PublishPresenter, so the returned object must be one.
     */
    protected PublishPresenter buildPresenter() {
        return new PublishPresenter();
    }

    @Override
    protected Presenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dynamic_publish;
    }

    @Override
    protected void initView() {
        // Views are bound before the loads start because the presenter callbacks write to
        // skillLayout.
        bindViews();
        // A caller can preselect a topic with these extras. The title is only read when an id is
        // present, and the loads below still run either way.
        String topicIdTemp = getIntent().getStringExtra("topicid");
        if (topicIdTemp != null) {
            topicId = topicIdTemp;
            String titleTemp = getIntent().getStringExtra("topicTitle");
            topicText.setText(titleTemp);
        }
        ((PublishPresenter) presenter).loadTopics();
        ((PublishPresenter) presenter).loadSkills();
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        publishButton = findViewById(R.id.tv_publish);
        contentEdit = findViewById(R.id.et_content);
        numLimitText = findViewById(R.id.tv_num_limit);
        recyclerView = findViewById(R.id.recyclerview);
        locationLayout = findViewById(R.id.rl_set_location);
        locationText = findViewById(R.id.tv_location);
        skillLayout = findViewById(R.id.rl_set_skill);
        skillText = findViewById(R.id.tv_skill);
        topicLayout = findViewById(R.id.rl_set_topic);
        topicText = findViewById(R.id.tv_topic);
        tipsText = findViewById(R.id.tv_tips);
        tipsLayout = findViewById(R.id.ll_tips);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        skillLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        tipsText.setOnClickListener(this);
        // The tips line is a clickable text whose click opens a web page, see onClick.
        SpannableString spannableString = new SpannableString("特别提醒：动态内容只有漂亮,帅气的照片或视频才可以获取系统更多的推荐位喔《关于动态平台说明》");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF9704"));
        // Colours the characters from index 36 up to, but not including, 46.
        // SPAN_EXCLUSIVE_INCLUSIVE means text typed right after index 46 would also take the
        // colour.
        spannableString.setSpan(span, 36, 46, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tipsText.setText(spannableString);

        // Shows the picked media three to a row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter counts the trimmed text, so leading and trailing spaces are not
                // counted. The 140 is only displayed, and nothing in this class stops typing past
                // it.
                String content = contentEdit.getText().toString().trim();
                numLimitText.setText(content.length() + "/" + 140);
            }
        });

        // This list is the single selection that the adapter shows, the picker receives as
        // preselection and publish reads. Each change is followed by setData so the grid redraws.
        mediaList = new ArrayList<>();

        // On the first bind the adapter is null and is created around the new list. Otherwise the
        // existing adapter is pointed at it.
        if (photoAdapter == null) {
            photoAdapter = new PublishPhotoAdapter(this, mediaList);
        } else {
            photoAdapter.setData(mediaList);
        }

        recyclerView.setAdapter(photoAdapter);
        photoAdapter.setListener(new PublishPhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onAddClick() {
                // Once a type is chosen, each add tap goes straight to that type's source. Without
                // a type, the type dialog below asks first. The photo branch opens a multi-select
                // gallery for up to nine square-cropped, compressed images, with the camera
                // enabled.
                if (!AppUtils.isEmptyString(dynamicType)) {
                    if (dynamicType.equals("2")) {
                        // The limit is tested on the adapter's item count, not on mediaList's
                        // size, and shows a toast instead of opening a source.
                        if (photoAdapter.getItemCount() >= 2) {
                            ToastUtil.showToast(DynamicPublishActivity.this, "抱歉，视频只能单个上传");
                        } else {

                            // A new source dialog is built on every tap. Its listener starts
                            // either the recorder or the single-video gallery.
                            mediaSourceDialog = new MediaSourceDialog(DynamicPublishActivity.this, 1f, Gravity.BOTTOM);
                            mediaSourceDialog.init();
                            mediaSourceDialog.getItemClickListener(new MediaSourceDialog.MediaSourceListener() {
                                @Override
                                public void onRecord() {
                                    // 录制视频
                                    videoPath = CacheUtils.getCachePath(DynamicPublishActivity.this, AppUtils.generateUuid() + ".mp4", StorageType.TYPE_TEMP);
                                    // Each recording gets a fresh UUID-named temp file, which is
                                    // stored in videoPath before the recorder starts so that case
                                    // 38 can find it.
                                    CaptureVideoActivity.startForResult(DynamicPublishActivity.this, videoPath, 38);
                                }

                                @Override
                                public void onAlbum() {
                                    // 从相册获取
                                    openVideoPicker();
                                }
                            });
                            mediaSourceDialog.init();
                            mediaSourceDialog.show();
                        }
                    } else if (dynamicType.equals("1")) {
                        // 照片
                        PictureSelector.create(DynamicPublishActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(9)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .isCamera(true)
                                .enableCrop(true) // 是否裁剪
                                .withAspectRatio(1, 1)
                                .compress(true)
                                .selectionMedia(mediaList)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    }
                } else {
                    // The chosen type is stored before any picker opens, so the next add tap skips
                    // this dialog and uses that type.
                    typeDialog = new DynamicTypeDialog(DynamicPublishActivity.this, 1f, Gravity.BOTTOM);
                    typeDialog.init();
                    typeDialog.setListener(new DynamicTypeDialog.DynamicTypeListener() {
                        @Override
                        public void onTypeSelected(String type) {
                            dynamicType = type;
                            if (dynamicType.equals("1")) {
                                // 照片
                                PictureSelector.create(DynamicPublishActivity.this)
                                        .openGallery(PictureMimeType.ofImage())
                                        .maxSelectNum(9)
                                        .selectionMode(PictureConfig.MULTIPLE)
                                        .isCamera(true)
                                        .enableCrop(true) // 是否裁剪
                                        .withAspectRatio(1, 1)
                                        .compress(true)
                                        .selectionMedia(mediaList)
                                        .forResult(PictureConfig.CHOOSE_REQUEST);
                            } else if (dynamicType.equals("2")) {
                                // Same guard and source dialog as the video branch above, for a
                                // type that was chosen just now.
                                if (photoAdapter.getItemCount() >= 2) {
                                    ToastUtil.showToast(DynamicPublishActivity.this, "抱歉，视频只能单个上传");
                                } else {
                                    // 视频模式
                                    mediaSourceDialog = new MediaSourceDialog(DynamicPublishActivity.this, 1f, Gravity.BOTTOM);
                                    mediaSourceDialog.init();
                                    mediaSourceDialog.getItemClickListener(new MediaSourceDialog.MediaSourceListener() {
                                        @Override
                                        public void onRecord() {
                                            // 录制视频
                                            videoPath = CacheUtils.getCachePath(DynamicPublishActivity.this, AppUtils.generateUuid() + ".mp4", StorageType.TYPE_TEMP);
                                            CaptureVideoActivity.startForResult(DynamicPublishActivity.this, videoPath, 38);
                                        }

                                        @Override
                                        public void onAlbum() {
                                            // 从相册获取
                                            openVideoPicker();
                                        }
                                    });
                                    mediaSourceDialog.init();
                                    mediaSourceDialog.show();
                                }
                            }
                        }
                    });
                    typeDialog.show();
                }
            }

            @Override
            public void onRemoveClick(LocalMedia media) {
                // Drops the tapped item from the shared list. An empty or null list is left
                // untouched.
                if (mediaList != null && mediaList.size() > 0) {
                    mediaList.remove(media);
                }
            }
        });
        // Hides the tips row only when the stored "kucool" preference is "1" and the app channel
        // name matches one specific value.
        if (Prefs.getString("kucool").equals("1")) {
            if (MyApplication.channelName.equals("huawei")) {
                tipsLayout.setVisibility(View.GONE);//设置不可见
            }
        }
    }

    //打开视频选择器
    public void openVideoPicker() {
        // Video picking allows one file and no camera. The current mediaList is passed as the
        // preselection.
        PictureSelector.create(DynamicPublishActivity.this)
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .compress(true)
                .enableCrop(false)
                .selectionMedia(mediaList)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 39 is the location list started from onClick, 38 is the recorder, and CHOOSE_REQUEST is
        // the gallery.
        switch (requestCode) {
            case 39:
                // A non-empty "location" extra sets the text and lngLat. Anything else puts back
                // the placeholder, which publish later strips, and lngLat keeps its previous
                // value.
                if (data != null && data.getStringExtra("location") != null && !"".equals(data.getStringExtra("location"))) {
                    String location = data.getStringExtra("location");
                    if (location != null && !TextUtils.isEmpty(location)) {
                        lngLat = data.getStringExtra("lnglat");
                        locationText.setText("" + location);
                    }

                } else {
                    locationText.setText("在哪儿？");
                }
                break;
            case 38:
                // A null result, such as a cancelled recording, changes nothing and leaves
                // videoPath as it was.
                if (data == null) {
                    return;
                }
                if (!AppUtils.isEmpty(videoPath)) {
                    File file = new File(videoPath);
                    // 10485760 is 10 × 1024 × 1024 bytes. A larger recording is dropped by
                    // clearing videoPath, and the list is not changed.
                    if (file.length() > 10485760) {
                        ToastUtil.showToast(DynamicPublishActivity.this, "视频文件过大，系统限制为10MB");
                        videoPath = null;
                    } else {
                        long extra = data.getLongExtra("duration", 0);
                        // The recording is appended to the current list rather than replacing it.
                        // The duration extra defaults to 0 when missing.
                        mediaList.add(new LocalMedia(videoPath, extra, 2, "video/mp4"));
                        photoAdapter.setData(mediaList);
                    }
                }

                break;
            case PictureConfig.CHOOSE_REQUEST:
                // A non-empty result replaces the whole selection. An empty result keeps the
                // previous items, which the checks below then see again.
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                if (list.size() > 0) {
                    mediaList.clear();
                    mediaList.addAll(list);
                }
                // More than one item with a video first is cut down to that first item, so only
                // one video reaches publish.
                if (mediaList.size() > 1 && mediaList.get(0).getMimeType() == PictureMimeType.ofVideo()) {
                    ToastUtil.showToast(this, "抱歉，视频只能单个上传");
                    mediaList = mediaList.subList(0, 1);
                    photoAdapter.setData(mediaList);

                } else {
                    // A lone video goes through the size check only. Image selections are instead
                    // filtered by type in the else branch below.
                    if (mediaList.size() > 0 && mediaList.get(0).getMimeType() == PictureMimeType.ofVideo()) {
                        File file = new File(mediaList.get(0).getPath());
                        // A picked video over 10MB empties the whole selection, and the grid is
                        // refreshed to match before returning.
                        if (file.length() > 10485760) {
                            ToastUtil.showToast(DynamicPublishActivity.this, "视频文件过大，系统限制为10MB");
                            mediaList.clear();
                            videoPath = null;
                            photoAdapter.setData(mediaList);
                            return;
                        }
                    } else {
                        // Example [png, gif, jpeg]: at i = 1 the gif is removed, i drops back to 0
                        // and the loop continues at 1 with the jpeg, which is kept. One toast is
                        // shown for each removed item.
                        for (int i = 0; i < mediaList.size(); i++) {
                            String mimeType = mediaList.get(i).getPictureType();
                            // Only png, jpeg and jpg pass, each in lower or upper case. The type
                            // is read with getPictureType, not getMimeType.
                            if (!mimeType.equals("image/png") && !mimeType.equals("image/PNG") && !mimeType.equals("image/jpeg")
                                    && !mimeType.equals("image/JPEG") && !mimeType.equals("image/jpg") && !mimeType.equals("image/JPG")) {
                                mediaList.remove(mediaList.get(i));//可以删除单个IMG已经选择的图片
                                // stay on this index, the next item has moved into it
                                i--;
                                ToastUtil.showToast(this, "存在暂不支持图片类型");
                            }
                        }
                    }
                    // The adapter is refreshed when something remains or the picker returned
                    // items, so a filter that empties the list also empties the grid.
                    if (mediaList.size() > 0 || list.size() > 0) {
                        photoAdapter.setData(mediaList);
                    }
                }

                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Each dialog still showing is dismissed before the window goes away. A dialog left open
        // on a destroyed activity makes Android report a leaked window.
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        if (mediaSourceDialog != null && mediaSourceDialog.isShowing()) {
            mediaSourceDialog.dismiss();
        }
        if (topicDialog != null && topicDialog.isShowing()) {
            topicDialog.dismiss();
        }
        if (skillDialog != null && skillDialog.isShowing()) {
            skillDialog.dismiss();
        }
        if (typeDialog != null && typeDialog.isShowing()) {
            typeDialog.dismiss();
        }
        // Clears the picker's cache directory and any loading dialog still shown from publish
        // before the base teardown.
        PictureFileUtils.deleteCacheDirFile(DynamicPublishActivity.this);
        LoadingDialog.dismissLoading(DynamicPublishActivity.this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Asks before leaving. "OK" keeps editing, and cancel dismisses the dialog and
                // finishes the screen without publishing. Only this back icon goes through the
                // prompt here.
                commonDialog = new CommonDialog(this, 1f, Gravity.CENTER);
                commonDialog.setTitleImage(R.drawable.prompt_icon_1);
                commonDialog.setTips("您的动态未发布，确定要放弃发布吗？");
                commonDialog.setOkText("继续编辑");
                commonDialog.setCancelText("放弃发布");
                commonDialog.setListener(new CommonDialog.CommonListener() {
                    @Override
                    public void onOk() {
                        commonDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        commonDialog.dismiss();
                        finish();
                    }
                });
                commonDialog.show();
                break;
            case R.id.rl_set_location:
                // The result comes back as request 39 in onActivityResult.
                startActivityForResult(new Intent(DynamicPublishActivity.this, LocationListActivity.class), 39);
                break;
            case R.id.tv_tips:
                // The page URL is the stored "host" preference, or RetrofitClient.baseUrl when it
                // is unset, with "dongtai/" appended.
                AppUtils.openLink(DynamicPublishActivity.this, Prefs.getString("host", RetrofitClient.baseUrl) + "dongtai/", "动态案例");
                break;
            case R.id.rl_set_skill:
                // Does nothing until showSkills has stored a non-empty list.
                if (skillList.size() == 0) return;

                // The dialog is built from the list as it is at this tap.
                skillDialog = new SkillDialog(DynamicPublishActivity.this, 1f, Gravity.BOTTOM, skillList);
                skillDialog.setListener(new SkillDialog.SkillListener() {
                    @Override
                    public void onSkillSelected(SkillResponse skill) {
                        // The label reads as name, price, "/" and unit, and the whole skill is
                        // kept for publish.
                        skillText.setText(skill.getGamename() + " " + skill.getGameprice() + "/" + skill.getPriceunit());
                        selectedSkill = skill;
                        skillDialog.dismiss();
                    }
                });
                skillDialog.init();
                skillDialog.show();
                break;
            case R.id.rl_set_topic:
                // Does nothing until topics have arrived, so an empty or failed topic load leaves
                // this row inert.
                if (topicList.size() == 0) return;

                topicDialog = new TopicDialog(DynamicPublishActivity.this, 1f, Gravity.BOTTOM, topicList);
                topicDialog.setListener(new TopicDialog.TopicListener() {
                    @Override
                    public void onTopicSelected(TopicResponse topic) {
                        topicText.setText(topic.getTitle());
                        // This overwrites any topic preselected through the intent extras.
                        topicId = topic.getId();
                        topicDialog.dismiss();
                    }
                });
                topicDialog.init();
                topicDialog.show();
                break;
            case R.id.tv_publish:
                // Checks run in this order: empty text, digits only, ASCII letters only, no type,
                // no media. For example "abc" is rejected and "abc1" passes.
                String content = contentEdit.getText().toString().trim();
                if (AppUtils.isEmptyString(content)) {
                    ToastUtil.showToast(DynamicPublishActivity.this, "请输入发布内容");
                    return;
                }
                if (content.matches("[0-9]+")) {
                    ToastUtil.showToast(DynamicPublishActivity.this, "内容不能为纯数字");
                    return;
                }
                if (content.matches("[a-zA-Z]+")) {
                    ToastUtil.showToast(DynamicPublishActivity.this, "内容不能为纯字母");
                    return;
                }
                if (dynamicType == null) {
                    ToastUtil.showToast(DynamicPublishActivity.this, "请上传照片或视频");
                    return;
                }
                if (mediaList == null || mediaList.size() == 0) {
                    ToastUtil.showToast(DynamicPublishActivity.this, "请上传照片或视频");
                    return;
                }
                // Removes the placeholder, so an unpicked location is sent as an empty string.
                String location = locationText.getText().toString().replace("在哪儿？", "");
                List<String> paths = new ArrayList<>();
                // Videos send their original path. Images send their compressed path only when
                // flagged both cut and compressed, and any other image adds no path, although the
                // media check above has already passed.
                for (LocalMedia media : mediaList) {
                    if (PictureMimeType.isVideo(media.getPictureType())) {
                        //视频
                        paths.add(media.getPath());
                    } else {
                        //图片
                        if (media.isCut() && media.isCompressed()) {
                            paths.add(media.getCompressPath());
                        }
                    }
                }
                // An empty string is sent when no skill was picked or the picked skill has no id.
                String skillId;
                if (selectedSkill != null) {
                    if (selectedSkill.getSkillid() != null) {
                        skillId = selectedSkill.getSkillid();
                    } else {
                        skillId = "";
                    }
                } else {
                    skillId = "";
                }
                // The loading dialog shown here is dismissed by showPublished, showError or
                // onDestroy.
                LoadingDialog.showLoading(this);
                ((PublishPresenter) presenter).publish(content, dynamicType, topicId, skillId, location, lngLat, paths);
                break;
        }
    }

    @Override
    public void showSkillError(String code) {
        // Hides the skill row when loading skills fails.
        skillLayout.setVisibility(View.GONE);
    }

    @Override
    public void showPublished(String code) {
        // On success the picker cache is cleared, the loading dialog from publish is closed and
        // the screen finishes.
        PictureFileUtils.deleteCacheDirFile(DynamicPublishActivity.this);
        LoadingDialog.dismissLoading(DynamicPublishActivity.this);
        finish();
    }

    @Override
    public void showError(String code) {
        // The code string the presenter passes is shown as the toast text, and the screen stays
        // open for another attempt.
        ToastUtil.showToast(DynamicPublishActivity.this, code);
        LoadingDialog.dismissLoading(DynamicPublishActivity.this);
    }

    @Override
    public void showTopics(List<TopicResponse> list) {
        // Appends, so repeated calls add to the topics already held rather than replacing them. A
        // null list is ignored.
        if (list != null) {
            topicList.addAll(list);
        }
    }

    @Override
    public void showSkills(List<SkillResponse> list) {
        // Replaces the skill list with the one received and shows the row only when it is
        // non-empty. A null or empty result hides the row, and the old list stays in skillList.
        if (list != null && list.size() > 0) {
            skillList = list;
            skillLayout.setVisibility(View.VISIBLE);
        } else {
            skillLayout.setVisibility(View.GONE);
        }
    }
}
