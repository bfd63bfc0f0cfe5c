/*
 * Screen where the signed-in user edits their own profile: photo wall, intro video, nickname,
 * birthday, city, job, intro text, four per-use rates and identity verification. Every edit goes
 * through PersonEditPresenter, and results come back through the PersonEditView callbacks, which
 * refresh the rows, store values in Prefs and hide the loading dialog. On start, the user info and
 * photos are requested while a worker thread reads the bundled province file. The Handler brings
 * the parsed data back to the UI thread. The city picker stays closed until cityDataReady is set.
 * photoIndexMap records deletions on the photo wall until a reorder is saved and confirmed.
 */
package com.syrevan.xianka.ui.person;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.JsonBean;
import com.syrevan.xianka.bean.TagSelect;
import com.syrevan.xianka.bean.response.PhotosResponse;
import com.syrevan.xianka.bean.response.UploadPhotoResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.analytics.BroadcastManager;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.mine.WiseManActivity;
import com.syrevan.xianka.ui.mine.god.SFZActivity;
import com.syrevan.xianka.ui.person.presenter.PersonEditPresenter;
import com.syrevan.xianka.ui.person.view.PersonEditView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.AssetReader;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.Dialog.EditDialog;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.Dialog.PostagePickerDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.moderation.ContentChecker;
import com.syrevan.xianka.wdiget.CircleImageView;
import com.syrevan.xianka.wdiget.dragsquareimage.DefaultActionDialog;
import com.syrevan.xianka.wdiget.dragsquareimage.DraggablePresenter;
import com.syrevan.xianka.wdiget.dragsquareimage.DraggablePresenterImpl;
import com.syrevan.xianka.wdiget.dragsquareimage.DraggableSquareView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as both the click handler for every editable row and the view half of the presenter pair,
 * so the presenter field, which BaseActivity fills from createPresenter, is always cast to
 * PersonEditPresenter before use.
 */
public class EditPersonActivity extends BaseActivity implements View.OnClickListener, PersonEditView {
    private ImageView ivBack;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private DraggableSquareView dragSquare;
    private FrameLayout flVideo;
    private CircleImageView ivVideoCover;
    private ImageView ivVideoPlay;
    private ImageView ivVideoUpload;
    private RelativeLayout rlNickname;
    private TextView tvNickname;
    private RelativeLayout rlBirth;
    private TextView tvBirth;
    private RelativeLayout rlAge;
    private TextView tvAge;
    private RelativeLayout rlConstellation;
    private TextView tvConstellation;
    private RelativeLayout rlHometown;
    private TextView tvHometown;
    private RelativeLayout rlWorker;
    private TextView tvWorker;
    private EditText etIntro;
    private TextView tvNum;
    private RelativeLayout rlAudio;
    private TextView tvAudio;
    private RelativeLayout rlVideo;
    private TextView tvVideo;
    private TextView tvPostageTitle;
    private RelativeLayout rlSephoto;
    private TextView tvSephoto;
    private RelativeLayout rlSevideo;
    private TextView tvSevideo;
    private TextView tvUpload;
    private RelativeLayout rlAuth;
    private TextView tvAuth;

    private EditDialog nicknameDialog;
    private TimePickerView birthPicker;
    private PostagePickerDialog voiceRateDialog;
    private PostagePickerDialog videoRateDialog;
    private PostagePickerDialog secretPhotoRateDialog;
    private PostagePickerDialog shortVideoRateDialog;
    private com.bigkoo.pickerview.view.OptionsPickerView cityPicker;
    /**
     * Set only on the UI thread, after the three address lists have been handed to cityPicker;
     * onClick and onDestroy check it before touching that picker.
     */
    private boolean cityDataReady = false;
    /**
     * The three lists are parallel by index: provinces.get(i) owns cities.get(i), and
     * cities.get(i).get(j) owns areas.get(i).get(j). The picker's three selected positions index
     * straight into them.
     */
    private ArrayList<JsonBean> provinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
    /**
     * Kept so that a repeated message 1 never starts a second loader thread.
     */
    private Thread genThread;
    /**
     * Intro text as loaded from the server, compared against the edit box in the upload click so
     * an unchanged intro is not saved again.
     */
    private String intro;
    private List<TagSelect> tagSelects = new ArrayList<>();

    private DraggablePresenter draggablePresenter;
    /**
     * Holds photos removed from the drag grid together with the slot they occupied; it goes to
     * every sortPhotos call and is emptied only in showUploadedPhoto.
     */
    private Map<UploadPhotoResponse.PhotoBean, Integer> photoIndexMap;

    {
        photoIndexMap = new HashMap<>();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 starts the address load, 2 means the data is ready, 3 means parsing
            // failed. The handler is created on the UI thread, so cases 2 and 3 touch views safely
            // even though the worker thread sends them.
            switch (msg.what) {
                case 1:
                    // Guard against a second start; without it each message 1 would spawn another
                    // thread and append a duplicate set of cities and areas to the shared lists.
                    if (genThread == null) {
                        genThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadAddressData();
                            }
                        });
                        genThread.start();
                    }
                    break;
                // The picker must receive its data before cityDataReady becomes true, because the
                // flag alone decides whether the hometown click may show it.
                case 2:
                    //选项选择器
                    cityPicker.setPicker(provinces, cities, areas);
                    cityDataReady = true;
                    break;
                // Sent from parseJsonBeans when the province file cannot be parsed; disabling the
                // row keeps it from reacting to taps.
                case 3:
                    //设置不可选择
                    rlHometown.setEnabled(false);
                    break;
            }
        }
    };

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Order matters: the loading dialog is shown first, views and pickers must be bound before any
     * presenter callback writes to them, and the address load is queued through the handler rather
     * than run here.
     */
    @Override
    protected void initView() {
        LoadingDialog.showLoading(this);
        bindViews();
        // The two presenter requests finish in showUserInfo and showPhotos, and each of those
        // dismisses the loading dialog.
        sendLoadAddressMessage();
        ((PersonEditPresenter) presenter).loadAndCacheUserinfo();
        ((PersonEditPresenter) presenter).loadMyPhotos();
    }

    private void sendLoadAddressMessage() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Runs on genThread, off the UI thread, so it only fills the lists and then signals message 2
     * instead of touching views. Example: a province with cities A (no areas) and B (areas x, y)
     * adds [A, B] to cities and [[""], [x, y]] to areas.
     */
    private void loadAddressData() {
        String provinceJson = new AssetReader().readAssetFile(this, "province.json");
        ArrayList<JsonBean> bean = parseJsonBeans(provinceJson);
        // provinces is replaced by the parsed list, whereas cities and areas are appended to, so
        // they line up with it only on the first run, which the genThread guard ensures.
        provinces = bean;
        for (int i = 0; i < bean.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();
            for (int j = 0; j < bean.get(i).getCityList().size(); j++) {
                String cityName = bean.get(i).getCityList().get(j).getName();
                cityList.add(cityName);
                ArrayList<String> city_AreaList = new ArrayList<>();
                // A city with a null or empty area list gets one "" entry, so the picker's third
                // column always has an index 0 and areas.get(i).get(j).get(0) never runs past the
                // end.
                if (bean.get(i).getCityList().get(j).getArea() == null ||
                        bean.get(i).getCityList().get(j).getArea().size() == 0) {
                    city_AreaList.add("");
                } else {
                    city_AreaList.addAll(bean.get(i).getCityList().get(j).getArea());
                }
                province_AreaList.add(city_AreaList);
            }
            cities.add(cityList);
            areas.add(province_AreaList);
        }
        // Sent even when parsing failed, in which case all three lists are empty.
        handler.sendEmptyMessage(2);
    }

    /**
     * Parses a JSON array text into JsonBean objects, one element at a time through Gson. On any
     * exception it returns whatever was collected before the failure and posts message 3 to
     * disable the hometown row.
     */
    public ArrayList<JsonBean> parseJsonBeans(String json) {
        ArrayList<JsonBean> bean = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JsonBean entity = gson.fromJson(array.optJSONObject(i).toString(), JsonBean.class);
                bean.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
        }
        return bean;
    }

    /**
     * Looks up every view, wires the click targets to onClick and builds the photo grid and all
     * dialogs. It must run before any presenter callback, because those write to these fields.
     */
    private void bindViews() {
        ivBack = findViewById(R.id.iv_back);
        scrollView = findViewById(R.id.scroll_view);
        progressBar = findViewById(R.id.pb);
        tvProgress = findViewById(R.id.tv_pb);
        dragSquare = findViewById(R.id.drag_square);
        flVideo = findViewById(R.id.fl_video);
        ivVideoCover = findViewById(R.id.iv_video_cover);
        ivVideoPlay = findViewById(R.id.iv_video_play);
        ivVideoUpload = findViewById(R.id.iv_video_upload);
        rlNickname = findViewById(R.id.rl_nickname);
        tvNickname = findViewById(R.id.tv_nickname);
        rlBirth = findViewById(R.id.rl_birth);
        tvBirth = findViewById(R.id.tv_birth);
        rlAge = findViewById(R.id.rl_age);
        tvAge = findViewById(R.id.tv_age);
        rlConstellation = findViewById(R.id.rl_constellation);
        tvConstellation = findViewById(R.id.tv_constellation);
        rlHometown = findViewById(R.id.rl_hometown);
        tvHometown = findViewById(R.id.tv_hometown);
        rlWorker = findViewById(R.id.rl_worker);
        tvWorker = findViewById(R.id.tv_worker);
        etIntro = findViewById(R.id.et_intro);
        tvNum = findViewById(R.id.tv_num);
        rlAudio = findViewById(R.id.rl_audio);
        tvAudio = findViewById(R.id.tv_audio);
        rlVideo = findViewById(R.id.rl_video);
        tvVideo = findViewById(R.id.tv_video);
        tvPostageTitle = findViewById(R.id.tv_postage_title);
        rlSephoto = findViewById(R.id.rl_sephoto);
        tvSephoto = findViewById(R.id.tv_sephoto);
        rlSevideo = findViewById(R.id.rl_sevideo);
        tvSevideo = findViewById(R.id.tv_sevideo);
        tvUpload = findViewById(R.id.tv_upload);
        rlAuth = findViewById(R.id.rl_auth);
        tvAuth = findViewById(R.id.tv_auth);

        // The maximum of 100 matches the percentage parsed from the completion ratio in
        // showUserInfo.
        progressBar.setMax(100);

        initImageSquare();

        ivBack.setOnClickListener(this);
        tvUpload.setOnClickListener(this);
        flVideo.setOnClickListener(this);
        rlNickname.setOnClickListener(this);
        rlBirth.setOnClickListener(this);
        rlHometown.setOnClickListener(this);
        rlWorker.setOnClickListener(this);
        rlAudio.setOnClickListener(this);
        rlVideo.setOnClickListener(this);
        rlSephoto.setOnClickListener(this);
        rlSevideo.setOnClickListener(this);
        rlAuth.setOnClickListener(this);
        etIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounts from the full text after every edit, so a value set by code in
                // showUserInfo also updates the counter.
                String intro = etIntro.getText().toString();
                tvNum.setText(intro.length() + "/1000");
            }
        });
        initPickers();

        // A true "down" extra opens the screen scrolled to the bottom. The scroll is posted so it
        // runs after the layout pass, when the full content height is known.
        Intent intent = getIntent();
        boolean isDown = intent.getBooleanExtra("down", false);
        if (isDown) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }

        // A stored "kucool" value of "1" hides the video-rate row altogether.
        if (Prefs.getString("kucool").equals("1")) {
            rlVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Connects the drag grid to its presenter and dialog. Only deletion is handled: it records the
     * removed photo and its slot, then sends the remaining order at once, so the server learns of
     * the removal without waiting for the upload button.
     */
    private void initImageSquare() {
        draggablePresenter = new DraggablePresenterImpl(this, dragSquare);
        DefaultActionDialog dialog = new DefaultActionDialog(this, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        draggablePresenter.setCustomActionDialog(dialog);

        dragSquare.setImageChangesListener(new DraggableSquareView.ImageChangesListener() {
            @Override
            public void onImageDeleted(UploadPhotoResponse.PhotoBean id, int index) {
                LoadingDialog.showLoading(EditPersonActivity.this);
                // Recording the deletion before building the list ensures the sortPhotos call
                // below already includes this photo's slot.
                photoIndexMap.put(id, index);
                SparseArray<UploadPhotoResponse.PhotoBean> photoBeans = dragSquare.getPhotoBeans();
                List<UploadPhotoResponse.PhotoBean> photos = new ArrayList<>();
                // Walks the SparseArray in key order and skips null slots, so photos holds only
                // the remaining pictures in grid order. Example: keys 0, 1, 3 with slot 1 null
                // give a two-item list.
                for (int i = 0; i < photoBeans.size(); i++) {
                    UploadPhotoResponse.PhotoBean bean = photoBeans.get(photoBeans.keyAt(i));
                    if (null != bean) photos.add(bean);
                }
                ((PersonEditPresenter) presenter).sortPhotos(photos, photoIndexMap);
            }

            @Override
            public void onImageEdited(UploadPhotoResponse.PhotoBean id, int index) {
            }

            @Override
            public void onImageAdded(UploadPhotoResponse.PhotoBean id, int index) {
            }

            @Override
            public void onImageChangePosition() {
            }
        });
    }

    /**
     * Builds the nickname editor, the birthday and city pickers and the four rate dialogs once.
     * The click handlers only show them, and each confirm callback hands the value to the
     * presenter.
     */
    private void initPickers() {
        //编辑昵称
        nicknameDialog = new EditDialog(this, 1.0f, Gravity.BOTTOM);
        nicknameDialog.init();
        nicknameDialog.setTitleText("");
        // Nicknames are limited to 64 characters, and a blank or whitespace-only entry is refused
        // before reaching the presenter.
        nicknameDialog.setMaxLength(64);
        nicknameDialog.setOnDialogListener(new EditDialog.EditListener() {
            @Override
            public void onCancel() {
                nicknameDialog.dismiss();
            }

            @Override
            public void onConfirm(String text) {
                // Only the trimmed text is sent, so surrounding spaces are never stored. Saving a
                // nickname continues in showWarning, which runs the content check before
                // saveProfileField.
                if (AppUtils.isEmptyString(text.trim())) {
                    ToastUtil.showToast(EditPersonActivity.this, "\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                ((PersonEditPresenter) presenter).updateNickname(text.trim());
            }

            @Override
            public void onTextChanged(String text) {

            }
        });

        //出生日期
        Calendar startDate = Calendar.getInstance();
        // The birthday range runs from 1 January 1970 to the current moment, so future dates
        // cannot be picked; month 0 is January in Calendar.
        startDate.set(1970, 0, 1);
        Calendar endDate = Calendar.getInstance();
        //时间选择器
        birthPicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Only the year, month and day columns are enabled, so the date is sent as
                // yyyy-MM-dd, for example 1995-07-04. Age and constellation are derived from it in
                // showPhotoInfo once the save succeeds.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dataString = dateFormat.format(date);
                LoadingDialog.showLoading(EditPersonActivity.this);
                ((PersonEditPresenter) presenter).saveProfileField("birthday", dataString);
            }
        })
                .setRangDate(startDate, endDate)
                .setTitleColor(0xFF969696)
                .setBgColor(0xFFFFFFFF)
                .setTitleBgColor(0xFFFFFFFF)
                .setSubmitColor(0xFFFF0D5A)
                .setCancelColor(0xFF969696)
                .setDividerColor(0xFFE6E6E6)
                .setTextColorCenter(0xFF4B95F0)
                .setContentTextSize(20)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .build();

        //所在城市
        //选项选择器
        cityPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = provinces.get(options1).getPickerViewText()
                        + cities.get(options1).get(option2)
                        + areas.get(options1).get(option2).get(options3);
                // Only the city, the middle column, is shown and saved; the province and area
                // choices are not stored.
                tvHometown.setText(cities.get(options1).get(option2));
                ((PersonEditPresenter) presenter).saveProfileField("city", cities.get(options1).get(option2));
            }
        })
                .setTitleText("")
                .setTitleColor(0xFF323232)
                .setBgColor(0xFFFFFFFF)
                .setTitleBgColor(0xFFF5F5F5)
                .setSubmitColor(0xFFFF9704)
                .setCancelColor(0xFFC8C8C8)
                .setDividerColor(0xFFE6E6E6)
                .setTextColorCenter(getResources().getColor(R.color.colorPrimary))
                .setContentTextSize(20)
                .build();

        //资费选项
        List<String> items = new ArrayList<>();
        items.add("");
        for (int i = 5; i <= 100; i += 5) items.add(i + "");
        voiceRateDialog = new PostagePickerDialog(this, 1.0f, Gravity.CENTER);
        String rateprice = Prefs.getString("vorates");
        try {
            // A stored rate maps back to its index by dividing by 5: 25 gives index 5, which is
            // "25", and 0 gives index 0, the "" item. An unset or non-numeric value lands on index
            // 1, which is 5.
            int ri = Integer.parseInt(rateprice);
            voiceRateDialog.setItems(items);
            voiceRateDialog.setSelection(ri / 5);
        } catch (NumberFormatException e) {
            voiceRateDialog.setItems(items);
            voiceRateDialog.setSelection(1);
        }

        voiceRateDialog.setTitle("\u8bbe\u7f6e\u5bf9\u65b9\u4e0e\u4f60\u8bed\u97f3\u901a\u8bdd\u8d44\u8d39");
        voiceRateDialog.setListener(new PostagePickerDialog.PickerListener() {
            @Override
            public void onCancel() {
                voiceRateDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // The empty first item is sent as "0", the value that showUserInfo and
                // showPhotoInfo treat as no charge.
                String value = voiceRateDialog.getSelected();
                if (value.equals("")) value = "0";
                LoadingDialog.showLoading(EditPersonActivity.this);
                ((PersonEditPresenter) presenter).saveProfileField("vorates", value.replace("", ""));
                voiceRateDialog.dismiss();
            }
        });

        // Same arrangement as the voice dialog, keyed by "virates"; each dialog reads and saves
        // under its own Prefs key.
        videoRateDialog = new PostagePickerDialog(this, 1.0f, Gravity.CENTER);
        rateprice = Prefs.getString("virates");
        try {
            int ri = Integer.parseInt(rateprice);
            videoRateDialog.setItems(items);
            videoRateDialog.setSelection(ri / 5);
        } catch (NumberFormatException e) {
            videoRateDialog.setItems(items);
            videoRateDialog.setSelection(1);
        }
        videoRateDialog.setTitle("\u8bbe\u7f6e\u5bf9\u65b9\u4e0e\u4f60\u89c6\u9891\u901a\u8bdd\u8d44\u8d39");
        videoRateDialog.setListener(new PostagePickerDialog.PickerListener() {
            @Override
            public void onCancel() {
                videoRateDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                String value = videoRateDialog.getSelected();
                if (value.equals("")) value = "0";
                LoadingDialog.showLoading(EditPersonActivity.this);
                ((PersonEditPresenter) presenter).saveProfileField("virates", value.replace("", ""));
                videoRateDialog.dismiss();
            }
        });

        // Same arrangement again, keyed by "sephoto"; showPhotoInfo also sets the "set_sephoto"
        // flag once this value is saved.
        secretPhotoRateDialog = new PostagePickerDialog(this, 1.0f, Gravity.CENTER);
        rateprice = Prefs.getString("sephoto");
        try {
            int ri = Integer.parseInt(rateprice);
            secretPhotoRateDialog.setItems(items);
            secretPhotoRateDialog.setSelection(ri / 5);
        } catch (NumberFormatException e) {
            secretPhotoRateDialog.setItems(items);
            secretPhotoRateDialog.setSelection(1);
        }
        secretPhotoRateDialog.setTitle("\u8bbe\u7f6e\u5bf9\u65b9\u770b\u4f60\u804a\u5929\u56fe\u7247\u8d44\u8d39");
        secretPhotoRateDialog.setListener(new PostagePickerDialog.PickerListener() {
            @Override
            public void onCancel() {
                secretPhotoRateDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                String value = secretPhotoRateDialog.getSelected();
                if (value.equals("")) value = "0";
                LoadingDialog.showLoading(EditPersonActivity.this);
                ((PersonEditPresenter) presenter).saveProfileField("sephoto", value.replace("", ""));
                secretPhotoRateDialog.dismiss();
            }
        });

        // Same arrangement again, keyed by "sevideo"; the "set_sevideo" flag is likewise set after
        // a successful save.
        shortVideoRateDialog = new PostagePickerDialog(this, 1.0f, Gravity.CENTER);
        rateprice = Prefs.getString("sevideo");
        try {
            int ri = Integer.parseInt(rateprice);
            shortVideoRateDialog.setItems(items);
            shortVideoRateDialog.setSelection(ri / 5);
        } catch (NumberFormatException e) {
            shortVideoRateDialog.setItems(items);
            shortVideoRateDialog.setSelection(1);
        }
        shortVideoRateDialog.setTitle("\u8bbe\u7f6e\u5bf9\u65b9\u770b\u4f60\u804a\u5929\u77ed\u89c6\u9891\u8d44\u8d39");
        shortVideoRateDialog.setListener(new PostagePickerDialog.PickerListener() {
            @Override
            public void onCancel() {
                shortVideoRateDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                String value = shortVideoRateDialog.getSelected();
                if (value.equals("")) value = "0";
                LoadingDialog.showLoading(EditPersonActivity.this);
                ((PersonEditPresenter) presenter).saveProfileField("sevideo", value.replace("", ""));
                shortVideoRateDialog.dismiss();
            }
        });
    }

    /**
     * Handles the results of the picture selector, the video page (500), the job editor (501) and
     * verification (502). The first case runs whatever the resultCode, and case 502 re-reads
     * "auth" from Prefs instead of using the returned intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST://图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected item is used, and video items are ignored here.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(0);
                    String pictureType = media.getPictureType();
                    // Only PNG and JPEG types, in the spellings listed below, are accepted; any
                    // other image type shows a toast and uploads nothing.
                    if (!PictureMimeType.isVideo(pictureType)) {
                        // 图片
                        if (pictureType.equals("image/png")
                                || pictureType.equals("image/PNG")
                                || pictureType.equals("image/jpeg")
                                || pictureType.equals("image/JPEG")
                                || pictureType.equals("image/jpg")
                                || pictureType.equals("image/JPG")) {
                            boolean isCut = media.isCut();
                            boolean isCompressed = media.isCompressed();
                            // A picture is uploaded only if the selector both cropped and
                            // compressed it, and the compressed file is what gets sent; otherwise
                            // the pick is silently dropped. The result arrives in
                            // showUploadResult.
                            if (isCut && isCompressed) {
                                String path = media.getCompressPath();
                                ((PersonEditPresenter) presenter).uploadPhoto(path);
                            }
                        } else {
                            ToastUtil.showToast(this, "");
                        }
                    }
                }
                break;
            // The cover image is reloaded from the "info_video_url" entry, which showPhotos fills.
            case 500:
                if (resultCode == RESULT_OK) {
                    ivVideoCover.setVisibility(View.VISIBLE);
                    ivVideoPlay.setVisibility(View.VISIBLE);
                    ivVideoUpload.setVisibility(View.GONE);
                    Glide.with(this).load(Prefs.getString("info_video_url")).into(ivVideoCover);
                }
                break;
            case 501:
                if (resultCode == RESULT_OK && data != null) {
                    String job = data.getStringExtra("job");
                    // A missing or empty job is ignored; a non-empty one is saved, and the row
                    // text changes in showPhotoInfo once the save succeeds.
                    if (!AppUtils.isEmptyString(job)) {
                        ((PersonEditPresenter) presenter).saveProfileField("job", job);
                    }
                }
                break;
            case 502:
                // The verification page is expected to have updated "auth" in Prefs, so the label
                // is refreshed from there. Values other than "0", "1" and "2" leave it unchanged.
                String auth = Prefs.getString("auth");
                switch (auth) {
                    case "0":
                        tvAuth.setText("");
                        break;
                    case "1":
                        tvAuth.setText("");
                        break;
                    case "2":
                        tvAuth.setText("");
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    protected PersonEditPresenter newPresenter() {
        return new PersonEditPresenter();
    }

    /**
     * Dispatches every row tap. Rows that edit a value open a dialog or another screen; the actual
     * save happens in that dialog's confirm callback or in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fl_video:
                // The request code 500 links this launch to the cover refresh in onActivityResult.
                intent = new Intent(EditPersonActivity.this, WiseManActivity.class);
                intent.putExtra("category", "0");
                startActivityForResult(intent, 500);
                break;
            case R.id.rl_nickname:
                // The editor is refilled from the stored nickname each time, so text left over
                // from a cancelled edit is discarded. The isShowing check stops a double tap from
                // showing it twice.
                if (nicknameDialog != null && !nicknameDialog.isShowing()) {
                    nicknameDialog.setText(Prefs.getString("nickname"));
                    nicknameDialog.show();
                }
                break;
            case R.id.rl_birth:
                if (birthPicker != null && !birthPicker.isShowing()) {
                    birthPicker.show();
                }
                break;
            case R.id.rl_worker:
                startActivityForResult(new Intent(EditPersonActivity.this, EditJobActivity.class), 501);
                break;
            case R.id.rl_hometown:
                // Taps before the address data is loaded are ignored, since the picker would open
                // empty.
                if (!cityDataReady) return;
                if (cityPicker != null && !cityPicker.isShowing()) {
                    cityPicker.show();
                }
                break;

            case R.id.rl_audio:
                if (voiceRateDialog != null && !voiceRateDialog.isShowing()) {
                    // The selection is reset from Prefs on every open because showPhotoInfo stores
                    // the new rate after each save, so the dialog opens on the current value.
                    String rateprice = Prefs.getString("vorates");
                    try {
                        int ri = Integer.parseInt(rateprice);
                        voiceRateDialog.setSelection(ri / 5);
                    } catch (NumberFormatException e) {
                        voiceRateDialog.setSelection(1);
                    }
                    voiceRateDialog.show();
                }
                break;
            case R.id.rl_video:
                if (videoRateDialog != null && !videoRateDialog.isShowing()) {
                    String rateprice = Prefs.getString("virates");
                    try {
                        int ri = Integer.parseInt(rateprice);
                        videoRateDialog.setSelection(ri / 5);
                    } catch (NumberFormatException e) {
                        videoRateDialog.setSelection(1);
                    }
                    videoRateDialog.show();
                }
                break;
            case R.id.rl_sephoto:
                if (secretPhotoRateDialog != null && !secretPhotoRateDialog.isShowing()) {
                    String rateprice = Prefs.getString("sephoto");
                    try {
                        int ri = Integer.parseInt(rateprice);
                        secretPhotoRateDialog.setSelection(ri / 5);
                    } catch (NumberFormatException e) {
                        secretPhotoRateDialog.setSelection(1);
                    }
                    secretPhotoRateDialog.show();
                }
                break;
            case R.id.rl_sevideo:
                if (shortVideoRateDialog != null && !shortVideoRateDialog.isShowing()) {
                    String rateprice = Prefs.getString("sevideo");
                    try {
                        int ri = Integer.parseInt(rateprice);
                        shortVideoRateDialog.setSelection(ri / 5);
                    } catch (NumberFormatException e) {
                        shortVideoRateDialog.setSelection(1);
                    }
                    shortVideoRateDialog.show();
                }
                break;
            case R.id.rl_auth:
                // The stored verification status decides the action: "0" opens the ID verification
                // page with request code 502, while "1" and "2" only show a message. Any other
                // value does nothing.
                String auth = Prefs.getString("auth");
                switch (auth) {
                    case "0":
                        intent = new Intent(this, SFZActivity.class);
                        startActivityForResult(intent, 502);
                        break;
                    case "1":
                        ToastUtil.showToast(this, "");
                        break;
                    case "2":
                        ToastUtil.showToast(this, "\u8ba4\u8bc1\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u5ba1\u6838");
                        break;
                    default:
                        break;
                }
                break;
            case R.id.tv_upload:
                // The upload button saves the current photo order together with any deletions
                // recorded in photoIndexMap. It also saves the intro, but only when the intro is
                // non-empty and differs from what showUserInfo loaded.
                LoadingDialog.showLoading(this);
                SparseArray<UploadPhotoResponse.PhotoBean> photoBeans = dragSquare.getPhotoBeans();
                List<UploadPhotoResponse.PhotoBean> photos = new ArrayList<>();
                // Collects the grid in key order without empty slots, in the same way as the
                // delete listener.
                for (int i = 0; i < photoBeans.size(); i++) {
                    UploadPhotoResponse.PhotoBean bean = photoBeans.get(photoBeans.keyAt(i));
                    if (null != bean) photos.add(bean);
                }
                ((PersonEditPresenter) presenter).sortPhotos(photos, photoIndexMap);
                String introNew = etIntro.getText().toString().trim();
                if (!AppUtils.isEmptyString(introNew) && !introNew.equals(intro)) {
                    ((PersonEditPresenter) presenter).saveProfileField("intro", introNew);
                }
                break;
        }
    }

    /**
     * Closes any dialog still on screen before the activity goes away, since a dialog left showing
     * over a destroyed activity leaks its window. The city picker is checked only once its data
     * has been set, and the picture selector's cache files are deleted here.
     */
    @Override
    protected void onDestroy() {
        if (nicknameDialog != null && nicknameDialog.isShowing()) nicknameDialog.dismiss();
        if (birthPicker != null && birthPicker.isShowing()) birthPicker.dismiss();
        if (cityDataReady)
            if (cityPicker != null && cityPicker.isShowing()) cityPicker.dismiss();
        if (voiceRateDialog != null && voiceRateDialog.isShowing()) voiceRateDialog.dismiss();
        if (videoRateDialog != null && videoRateDialog.isShowing()) videoRateDialog.dismiss();
        if (secretPhotoRateDialog != null && secretPhotoRateDialog.isShowing())
            secretPhotoRateDialog.dismiss();
        if (shortVideoRateDialog != null && shortVideoRateDialog.isShowing())
            shortVideoRateDialog.dismiss();
        PictureFileUtils.deleteCacheDirFile(this);
        super.onDestroy();
    }

    /**
     * Success callback for a single profile field. The field name is first mapped to a case
     * number, then that row and the matching Prefs entries are updated. Every call marks the
     * result OK for the caller and closes the loading dialog, including calls with a name not
     * listed, which change no row.
     */
    @Override
    public void showPhotoInfo(String type, String result, String text) {
        setResult(RESULT_OK);
        int index = -1;
        switch (type) {
            case "nickname":
                index = 0;
                break;
            case "birthday":
                index = 1;
                break;
            case "job":
                index = 2;
                break;
            case "city":
                index = 3;
                break;
            case "vorates":
                index = 4;
                break;
            case "virates":
                index = 5;
                break;
            case "sephoto":
                index = 6;
                break;
            case "sevideo":
                index = 7;
                break;
        }
        switch (index) {
            case 0:
                tvNickname.setText(result);
                Prefs.putString("nickname", result);
                break;
            case 1:
                tvBirth.setText(result);
                tvBirth.setTextColor(getResources().getColor(R.color.text_h1));
                // Age defaults to 0 if DateUtil cannot compute it from the date text, and that 0
                // is then shown and stored.
                int age = 0;
                try {
                    age = DateUtil.calculateAge(result);
                } catch (Exception e) {

                }
                tvAge.setText("" + age);
                tvAge.setTextColor(getResources().getColor(R.color.text_h1));
                Prefs.putString("age", "" + age);
                tvConstellation.setText(DateUtil.getConstellation(result));
                // Age and constellation are derived from the date on the device and stored in
                // Prefs, alongside the values the server returned.
                Prefs.putString("horoscope", DateUtil.getConstellation(result));
                tvConstellation.setTextColor(getResources().getColor(R.color.text_h1));
                break;
            case 2:
                tvWorker.setText(result);
                tvWorker.setTextColor(getResources().getColor(R.color.text_h1));
                break;
            case 3:
                tvHometown.setText(result);
                tvHometown.setTextColor(getResources().getColor(R.color.text_h1));
                break;
            case 4:
                // A rate of "0" shows blank text instead of a number. The stored value is what the
                // next opening of the dialog preselects.
                if (result.equals("0")) tvAudio.setText("");
                else tvAudio.setText(result + "");
                Prefs.putString("vorates", result);
                break;
            case 5:
                if (result.equals("0")) tvVideo.setText("");
                else tvVideo.setText(result + "");
                Prefs.putString("virates", result);
                break;
            case 6:
                if (result.equals("0")) tvSephoto.setText("");
                else tvSephoto.setText(result + "");
                Prefs.putString("sephoto", result);
                // The extra flag records that this rate has been set at least once; the
                // short-video case does the same with "set_sevideo".
                Prefs.putBoolean("set_sephoto", true);
                break;
            case 7:
                if (result.equals("0")) tvSevideo.setText("");
                else tvSevideo.setText(result + "");
                Prefs.putString("sevideo", result);
                Prefs.putBoolean("set_sevideo", true);
                break;
        }
        LoadingDialog.dismissLoading(EditPersonActivity.this);
        ToastUtil.showToast(this, "");
    }

    /**
     * Failure path for the presenter calls: it clears the picture cache, so a failed upload leaves
     * no temporary files, hides the loader and shows the server message.
     */
    @Override
    public void showFailure(String msg) {
        PictureFileUtils.deleteCacheDirFile(this);
        LoadingDialog.dismissLoading(EditPersonActivity.this);
        ToastUtil.showToast(this, msg);
    }

    /**
     * Fills every row from the server's user record and then hides the loading dialog. Empty
     * values show blank text in the text_h2 colour, and present ones use text_h1.
     */
    @Override
    public void showUserInfo(UserinfoResponse.UserinfoBean bean) {
        String completratio = bean.getCompletratio();
        try {
            // The ratio arrives as text such as "75%": the percent sign is removed and 75 is set
            // on the 0–100 bar. Text that still isn't a number shows 0, while the label keeps the
            // raw text.
            int ri = Integer.parseInt(completratio.replace("%", ""));
            progressBar.setProgress(ri);
        } catch (NumberFormatException e) {
            progressBar.setProgress(0);
        }
        tvProgress.setText("" + completratio);

        tvNickname.setText(bean.getNickname());
        String birthday = bean.getBirthday();
        String age = bean.getAge();
        String horoscope = bean.getHoroscope();
        if (AppUtils.isEmptyString(birthday)) {
            tvBirth.setText("");
            tvBirth.setTextColor(getResources().getColor(R.color.text_h2));
        } else {
            tvBirth.setText(birthday);
            tvBirth.setTextColor(getResources().getColor(R.color.text_h1));
        }
        if (AppUtils.isEmptyString(age)) {
            tvAge.setText("");
            tvAge.setTextColor(getResources().getColor(R.color.text_h2));
        } else {
            tvAge.setText(age + "");
            tvAge.setTextColor(getResources().getColor(R.color.text_h1));
        }
        if (AppUtils.isEmptyString(horoscope)) {
            tvConstellation.setText("");
            tvConstellation.setTextColor(getResources().getColor(R.color.text_h2));
        } else {
            tvConstellation.setText(horoscope);
            tvConstellation.setTextColor(getResources().getColor(R.color.text_h1));
        }
        String city = bean.getCity();
        // When the server has no city, the value saved earlier in Prefs is shown instead.
        if (AppUtils.isEmpty(city)) {
            String savedCity = Prefs.getString("city");
            if (AppUtils.isEmpty(savedCity)) {
                tvHometown.setText("");
                tvHometown.setTextColor(getResources().getColor(R.color.text_h2));
            } else {
                tvHometown.setText(savedCity);
                tvHometown.setTextColor(getResources().getColor(R.color.text_h1));
            }
        } else {
            tvHometown.setText(city);
            tvHometown.setTextColor(getResources().getColor(R.color.text_h1));
        }
        String work = bean.getJob();
        if (AppUtils.isEmptyString(work)) {
            tvWorker.setText("");
            tvWorker.setTextColor(getResources().getColor(R.color.text_h2));
        } else {
            tvWorker.setText(work);
            tvWorker.setTextColor(getResources().getColor(R.color.text_h1));
        }
        // Kept even when empty, because the upload click compares the edited intro with this
        // field.
        intro = bean.getIntro();
        if (!AppUtils.isEmptyString(intro)) {
            etIntro.setText(intro);
            tvNum.setText(intro.length() + "/1000");
        }
        String vorates = bean.getVorates();
        // Each rate of "0" shows blank text. These four values are read without a null check, so
        // the record is expected to carry all of them.
        if (vorates.equals("0")) tvAudio.setText("");
        else tvAudio.setText(vorates + "");
        String virates = bean.getVirates();
        if (virates.equals("0")) tvVideo.setText("");
        else tvVideo.setText(virates + "");
        String sephoto = bean.getSecretphoto();
        if (sephoto.equals("0")) tvSephoto.setText("");
        else tvSephoto.setText(sephoto + "");
        String sevideo = bean.getSecretvideo();
        if (sevideo.equals("0")) tvSevideo.setText("");
        else tvSevideo.setText(sevideo + "");
        String auth = bean.getIsauth();
        switch (auth) {
            case "0":
                tvAuth.setText("");
                break;
            case "1":
                tvAuth.setText("");
                break;
            case "2":
                tvAuth.setText("");
                break;
            default:
                break;
        }
        LoadingDialog.dismissLoading(this);
    }

    /**
     * Runs the nickname through ContentChecker under a request key made of the user id and the
     * current time in milliseconds. Only a passing check closes the editor and saves the nickname,
     * while a rejection leaves the editor open with a toast.
     */
    @Override
    public void showWarning(final String text) {
        String address = Prefs.getString("userid") + System.currentTimeMillis() + "";
        ContentChecker.checkText(
                address,
                text,
                new ContentChecker.CheckListener() {
                    @Override
                    public void onPass() {
                        // Both outcomes are posted to a view's message queue, so the dialog, the
                        // loader and the toast are handled on the main thread whichever thread the
                        // checker reports from.
                        tvNickname.post(new Runnable() {
                            @Override
                            public void run() {
                                nicknameDialog.dismiss();
                                LoadingDialog.showLoading(EditPersonActivity.this);
                                ((PersonEditPresenter) presenter).saveProfileField("nickname", text);
                            }
                        });
                    }

                    @Override
                    public void onReject() {
                        tvNickname.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(
                                        EditPersonActivity.this,
                                        "\u5305\u542b\u654f\u611f\u4fe1\u606f\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u53d1");
                            }
                        });
                    }
                }
        );
    }

    /**
     * Shows the duplicate-nickname message. The loading dialog is not dismissed here.
     */
    @Override
    public void dismissProgress() {
        ToastUtil.showToast(this, "\u5b58\u5728\u540c\u540d\u6635\u79f0\uff0c\u8bf7\u66f4\u6362\u8bd5\u8bd5");
    }

    /**
     * Each photo the server returns is handed to the drag grid's crop handler to place it, and
     * then the selector cache is cleared.
     */
    @Override
    public void showUploadResult(UploadPhotoResponse bean) {
        List<UploadPhotoResponse.PhotoBean> list = bean.getList();
        for (UploadPhotoResponse.PhotoBean photo : list) {
            draggablePresenter.handleCrop(photo);
        }
        PictureFileUtils.deleteCacheDirFile(this);
        LoadingDialog.dismissLoading(this);
    }

    /**
     * Sorts the photos by their numeric order field in ascending order, so the orders "3", "1",
     * "2" become 1, 2, 3. The first photo's small image becomes the stored "aevter" entry. The
     * loader is dismissed even when the response is null.
     */
    @Override
    public void showPhotos(PhotosResponse response) {
        if (null != response) {
            List<PhotosResponse.PhotoBean> list = response.getPhoto();
            if (null != list && list.size() > 0) {
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return comparePhotos((PhotosResponse.PhotoBean) o1, (PhotosResponse.PhotoBean) o2);
                    }

                    public int comparePhotos(PhotosResponse.PhotoBean o1, PhotosResponse.PhotoBean o2) {
                        // The orders are parsed as integers before subtracting, so "10" sorts
                        // after "9", which a plain string comparison would not do.
                        int order1 = Integer.parseInt(o1.getOrder());
                        int order2 = Integer.parseInt(o2.getOrder());
                        return order1 - order2;
                    }
                });
                Prefs.putString("aevter", list.get(0).getSmall());
                // The grid has six slots. Photos beyond the sixth are dropped, and with fewer than
                // six photos the remaining slots stay null.
                UploadPhotoResponse.PhotoBean[] photoBeans = new UploadPhotoResponse.PhotoBean[6];
                for (int i = 0; i < list.size(); i++) {
                    if (i < 6) {
                        PhotosResponse.PhotoBean bean = list.get(i);
                        UploadPhotoResponse.PhotoBean photo = new UploadPhotoResponse.PhotoBean();
                        photo.setPid(Integer.parseInt(bean.getPid()));
                        photo.setSmall(bean.getSmall());
                        photo.setLarge(bean.getLarge());
                        photoBeans[i] = photo;
                    }
                }
                draggablePresenter.setImages(photoBeans);
            }
            PhotosResponse.VideoBean video = response.getVideo();
            if (null != video) {
                // The video URL is stored so that the video page's result (request 500) can reload
                // the cover without another request.
                Prefs.putString("info_video_url", video.getLarge());
                ivVideoCover.setVisibility(View.VISIBLE);
                ivVideoPlay.setVisibility(View.VISIBLE);
                ivVideoUpload.setVisibility(View.GONE);
                Glide.with(this).load(video.getLarge()).into(ivVideoCover);
            } else {
                ivVideoCover.setVisibility(View.GONE);
                ivVideoPlay.setVisibility(View.GONE);
                ivVideoUpload.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.upload_video).into(ivVideoUpload);
            }
        }
        LoadingDialog.dismissLoading(this);
    }

    /**
     * Called when a saved photo order is confirmed. The recorded deletions have been sent at that
     * point, so photoIndexMap is emptied, and the new first photo becomes the stored avatar. The
     * "update_aevter" broadcast lets other screens refresh it.
     */
    @Override
    public void showUploadedPhoto(String type, UploadPhotoResponse.PhotoBean bean) {
        photoIndexMap.clear();
        Prefs.putString("aevter", bean.getSmall());
        BroadcastManager.getInstance(this).sendAction("update_aevter");
        LoadingDialog.dismissLoading(EditPersonActivity.this);
        setResult(RESULT_OK);
        ToastUtil.showToast(this, "");
    }

    /**
     * Layout inflated by BaseActivity for this screen; bindViews looks up its ids.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_person;
    }
}
