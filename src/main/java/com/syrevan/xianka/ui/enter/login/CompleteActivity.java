/*
 * Runs a two-page profile-completion screen: the first page takes an avatar, nickname and gender,
 * and the second takes up to five games and up to five interest tags. The commit button drives the
 * flow from `currentPage`. On page 0 it validates the fields and calls `presenter.checkNickname`,
 * and the presenter's `hideLoading` callback moves the pager to page 1. On page 1 it joins the
 * selected game ids and tags with '#', runs text moderation on the nickname and image moderation
 * on the Base64 avatar, then calls `presenter.uploadProfile`. `showError` stores the profile flag
 * and tags, then opens `MainActivity`.
 */
package com.syrevan.xianka.ui.enter.login;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.GameTagResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.presenter.ProfilePresenter;
import com.syrevan.xianka.ui.enter.adapter.CompleteSelectAdapter;
import com.syrevan.xianka.ui.enter.view.TagView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.Dialog.UploadHeaderDialog;
import com.syrevan.xianka.util.ImageUtils;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.moderation.ContentChecker;
import com.syrevan.xianka.util.log.LogUtil;
import com.syrevan.xianka.wdiget.RecyclerViewScrollBar;
import com.syrevan.xianka.wdiget.viewpager.NoScrollViewPager;

import io.rong.imkit.utilities.PermissionCheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompleteActivity extends BaseActivity<ProfilePresenter> implements View.OnClickListener, TagView {

    /**
     * The same request code is used for the startup request and the avatar-click request, and
     * `onRequestPermissionsResult` does not check it.
     */
    private int permissionRequestCode = 101;
    private ImageView backButton;
    private ImageView headerImage;
    private RadioGroup genderGroup;
    private EditText nicknameInput;
    private TextView commitButton;
    private UploadHeaderDialog photoDialog;
    private NoScrollViewPager viewPager;
    /**
     * Index 0 is the name page and index 1 is the hobby page, and `currentPage` uses the same
     * numbering.
     */
    private List<View> pageViews = new ArrayList<>();
    private RecyclerView gameRecycler, hobbyRecycler;
    private RecyclerViewScrollBar gameIndicator, hobbyIndicator;
    private int currentPage = 0;
    private CompleteSelectAdapter gameAdapter, hobbyAdapter;
    /**
     * `gameNameList` and `gameIdList` are parallel lists with the same index per game. The
     * adapters report selections as index strings into these lists and into `hobbyNameList`.
     */
    private List<String> gameNameList, gameIdList, hobbyNameList;
    /**
     * Filled in `showGameTags` with game id to game name, alongside the two parallel lists.
     */
    private Map<String, String> gameNames;
    /**
     * Set to "2" for the man button and "1" for the woman button. It stays null until one is
     * checked, which blocks the first page.
     */
    private String gender;
    private RequestOptions glideOptions;
    /**
     * Set only by the crop callback; while it is null the first page cannot be committed.
     */
    private Uri photoUri;

    @Override
    protected ProfilePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.login_bg);
        String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (!PermissionCheckUtil.checkPermissions(this, permission)) {
            PermissionCheckUtil.requestPermissions(this, permission, permissionRequestCode);
        }
        backButton = findViewById(R.id.iv_back);
        headerImage = findViewById(R.id.iv_header);
        viewPager = findViewById(R.id.viewpager);
        commitButton = findViewById(R.id.tv_commit);
        backButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // One options object serves both the default avatar and the cropped photo, so both are
        // circle-cropped and use the default avatar as placeholder and error image.
        glideOptions = new RequestOptions();
        glideOptions.error(R.drawable.user_default_circle);
        glideOptions.placeholder(R.drawable.user_default_circle);
        glideOptions.circleCrop();
        Glide.with(this).load(R.drawable.user_default_circle).apply(glideOptions).into(headerImage);
        initPages();
        // These loads must come after `initPages`, because their callbacks write into lists and
        // adapters created there.
        presenter.loadTags();
        presenter.loadGameTags();
    }

    private void initPages() {
        photoDialog = new UploadHeaderDialog(this, 1.0F, 80);
        photoDialog.init();
        photoDialog.setCallback(new UploadHeaderDialog.ImageCallback() {
            @Override
            public void onImageCropped(Uri uri) {
                // A null URI is ignored, so the previously chosen photo stays in place.
                if (uri != null) {
                    LogUtil.log("selecturi", uri.toString());
                    photoUri = uri;
                    Glide.with(CompleteActivity.this).load(photoUri.getPath()).apply(glideOptions).into(headerImage);
                }
            }
        });
        View namePage = LayoutInflater.from(this).inflate(R.layout.pager_complete_name, null, false);
        View hobbyPage = LayoutInflater.from(this).inflate(R.layout.pager_complete_hobby, null, false);
        nicknameInput = namePage.findViewById(R.id.et_name);
        genderGroup = namePage.findViewById(R.id.rg_gander);
        gameRecycler = hobbyPage.findViewById(R.id.recycler_game);
        gameIndicator = hobbyPage.findViewById(R.id.game_indicator);
        hobbyRecycler = hobbyPage.findViewById(R.id.recycler_hobby);
        hobbyIndicator = hobbyPage.findViewById(R.id.hobby_indicator);
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Input longer than 8 characters clears the whole field instead of truncating it;
                // for example, typing a ninth character empties it. Setting "" calls this method
                // again with length 0, so it does not loop. The toast appears only on API 23 (M)
                // and above.
                if (nicknameInput.getText().toString().length() > 8) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        ToastUtil.showToast(CompleteActivity.this, "昵称过长");
                    nicknameInput.setText("");
                }
            }
        });
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_man) {
                    gender = "2";
                } else if (i == R.id.rb_woman) {
                    gender = "1";
                }
            }
        });
        // Three rows that scroll sideways; each scroll bar below is attached to its list so it
        // follows that list's position.
        StaggeredGridLayoutManager gameGridManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        gameRecycler.setLayoutManager(gameGridManager);
        StaggeredGridLayoutManager hobbyGridManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        hobbyRecycler.setLayoutManager(hobbyGridManager);
        gameIdList = new ArrayList<>();
        gameNameList = new ArrayList<>();
        gameNames = new HashMap<>();
        // Each adapter holds the same list instance that the presenter callbacks later mutate in
        // place, so `notifyDataSetChanged` is enough. Assigning a new list to the field would
        // disconnect it from the adapter.
        gameAdapter = new CompleteSelectAdapter(this, gameNameList);
        // No more than five games can be selected; the hobby adapter gets the same limit below.
        gameAdapter.setSelectLimit(5);
        gameRecycler.setAdapter(gameAdapter);
        gameIndicator.attachToRecyclerView(gameRecycler);
        hobbyNameList = new ArrayList<>();
        hobbyAdapter = new CompleteSelectAdapter(this, hobbyNameList);
        hobbyAdapter.setSelectLimit(5);
        hobbyRecycler.setAdapter(hobbyAdapter);
        hobbyIndicator.attachToRecyclerView(hobbyRecycler);
        pageViews.add(namePage);
        pageViews.add(hobbyPage);
        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
        // A limit of 2 keeps both pages attached, so the nickname, gender and selections survive
        // switching pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Records the page for `onClick` and relabels the button as "next" on page 0 or
                // "finish" on page 1.
                currentPage = i;
                if (i == 0)
                    commitButton.setText("下一步");
                else
                    commitButton.setText("完成");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Pre-fills the nickname from preferences when one is stored.
        String nickname = Prefs.getString("nickname");
        if (!AppUtils.isEmptyString(nickname))
            nicknameInput.setText(nickname);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Rechecks the permissions named in the result instead of reading `grantResults`; if any
        // is still missing, an alert explains that avatar upload needs them.
        if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
            PermissionCheckUtil.showRequestPermissionFailedAlter(this,
                    "不开启权限上传头像无法正常使用");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_header:
                String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                if (PermissionCheckUtil.checkPermissions(this, permission)) {
                    // A dialog that is already showing is dismissed before `show`, so it is shown
                    // again from the start.
                    if (photoDialog != null && photoDialog.isShowing())
                        photoDialog.dismiss();
                    photoDialog.show();
                } else {
                    PermissionCheckUtil.requestPermissions(this, permission, permissionRequestCode);
                }
                break;
            case R.id.tv_commit:
                // Page 0 checks photo, then nickname, then gender, and shows a toast and returns
                // at the first missing one. When all pass, it only asks the presenter to check the
                // nickname; the page change happens later in `hideLoading`.
                if (currentPage == 0) {
                    if (photoUri == null || AppUtils.isEmptyString(photoUri.toString())) {
                        ToastUtil.showToast(this, "你还没有上传照片哟");
                        return;
                    }
                    String nickname = nicknameInput.getText().toString().trim();
                    if (AppUtils.isEmptyString(nickname)) {
                        ToastUtil.showToast(this, "你还没有设置昵称哟");
                        return;
                    } else if (AppUtils.isEmptyString(gender)) {
                        ToastUtil.showToast(this, "你还没有选择性别哟");
                        return;
                    }
                    presenter.checkNickname(nickname);
                    return;
                }
                // Page 1 path: both selections must be non-empty before any loading dialog or
                // moderation starts.
                final String nickname = nicknameInput.getText().toString().trim();
                List<String> positions = gameAdapter.getSelectedItems();
                if (positions.size() == 0) {
                    ToastUtil.showToast(this, "请选择游戏爱好");
                    return;
                }
                List<String> tags = hobbyAdapter.getSelectedItems();
                if (tags.size() == 0) {
                    ToastUtil.showToast(this, "请选择兴趣爱好");
                    return;
                }
                LoadingDialog.showLoading(this);
                // Maps each selected index to its game id and adds '#', so selections ["0","2"]
                // with ids [a,b,c] give "a#c#". Both strings are non-empty here because of the
                // size checks, and the trailing '#' is removed at upload time.
                StringBuffer gameId = new StringBuffer();
                for (String g : positions) {
                    gameId.append(gameIdList.get(Integer.parseInt(g)));
                    gameId.append("#");
                }
                StringBuffer hobbyName = new StringBuffer();
                for (String h : tags) {
                    hobbyName.append(hobbyNameList.get(Integer.parseInt(h)));
                    hobbyName.append("#");
                }
                final String gameIds = gameId.toString();
                final String hobbyTags = hobbyName.toString();
                // Moderation runs in two stages, nickname text first and then the avatar, each
                // keyed with "login_" plus the current time. Every UI action in these callbacks is
                // posted through `commitButton`, so it runs on the main thread, and every path
                // either dismisses the loading dialog or goes on to the upload.
                ContentChecker.checkText("login_" + System.currentTimeMillis(), nickname, new ContentChecker.CheckListener() {
                    @Override
                    public void onPass() {
                        // Reads the cropped file as Base64. A null result asks the user to pick
                        // the image again, and an encoded length over 5 × 1024 × 1024 characters
                        // is rejected.
                        String image = ImageUtils.fileToBase64(photoUri.getPath());
                        if (image == null) {
                            commitButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismissLoading(CompleteActivity.this);
                                    ToastUtil.showToast(CompleteActivity.this, "请重新选择图片");
                                }
                            });
                        } else if (image.length() > 5 * 1024 * 1024) {
                            // encoded image larger than 5 MB is rejected
                            commitButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismissLoading(CompleteActivity.this);
                                    ToastUtil.showToast(CompleteActivity.this, "图片过大，请重新选择");
                                }
                            });
                        } else {
                            List<String> images = new ArrayList<>();
                            images.add(image);
                            // The image check is sent a list with just the one encoded avatar.
                            ContentChecker.checkImages("login_" + System.currentTimeMillis(), images, new ContentChecker.CheckListener() {
                                @Override
                                public void onPass() {
                                    commitButton.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Drops the final '#' from both joined strings; for
                                            // example, "a#c#" becomes "a#c". `gender` is passed as
                                            // a string built with "" + gender.
                                            presenter.uploadProfile(photoUri, nickname, "" + gender, gameIds.substring(0, gameIds.length() - 1),
                                                    hobbyTags.substring(0, hobbyTags.length() - 1));
                                        }
                                    });
                                }

                                @Override
                                public void onReject() {
                                    commitButton.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialog.dismissLoading(CompleteActivity.this);
                                            ToastUtil.showToast(CompleteActivity.this, "图片审核不通过");
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onReject() {
                        commitButton.post(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading(CompleteActivity.this);
                                ToastUtil.showToast(CompleteActivity.this, "包含敏感信息，请检查后重发");
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_complete;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing avatar dialog and the loading dialog before the activity goes away,
        // so no dialog stays attached to a destroyed window.
        if (null != photoDialog && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
        photoDialog = null;
        LoadingDialog.dismissLoading(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as a cancelled pick, is ignored.
        if (data == null) {
            return;
        }
        // picture chosen for the header dialog
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Hands the picker result to the avatar dialog that started the pick; its
            // `ImageCallback` is where `photoUri` is set.
            photoDialog.onPictureResult(data);
        }
    }

    @Override
    public void showTagNames(List<String> tags) {
        // A null or empty list leaves the current tags shown. Otherwise the list is replaced in
        // place so the adapter sees the change.
        if (tags == null || tags.size() == 0) {
            return;
        }
        hobbyNameList.clear();
        hobbyNameList.addAll(tags);
        hobbyAdapter.notifyDataSetChanged();
    }

    @Override
    public void showGameTags(List<GameTagResponse> data) {
        if (data == null || data.size() <= 0) {
            return;
        }
        // Each call appends to the three game collections without clearing them first, keeping the
        // id and name lists index-aligned.
        for (GameTagResponse tag : data) {
            gameNameList.add(tag.getGamename());
            gameIdList.add(tag.getGameid());
            gameNames.put(tag.getGameid(), tag.getGamename());
        }
        gameAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        // On this screen, moving to page 1 is how a nickname check finishes the first step.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void showMessage(String msg) {
        // The message passed in is not shown; the toast always says the nickname is already taken.
        ToastUtil.showToast(this, "存在同名昵称，请更换试试");
    }

    @Override
    public void showSavedTag(String tag) {
        // Only closes the loading dialog.
        LoadingDialog.dismissLoading(this);
    }

    @Override
    public void showError(String msg) {
        // Marks the profile as filled, stores the selected hobby names joined with '/' (selections
        // ["1","3"] become "B/D" for names [A,B,C,D]), clears the picture library's cache, then
        // opens `MainActivity` and finishes this screen.
        Prefs.putString("isfull", "1");
        StringBuffer hobbyBuffer = new StringBuffer();
        List<String> values = hobbyAdapter.getSelectedItems();
        for (String s : values) {
            hobbyBuffer.append(hobbyNameList.get(Integer.parseInt(s)));
            hobbyBuffer.append("/");
        }
        Prefs.putString("tag", hobbyBuffer.substring(0, hobbyBuffer.length() - 1));
        PictureFileUtils.deleteCacheDirFile(this);
        LoadingDialog.dismissLoading(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Kept separate from `createPresenter` and protected, so a subclass can return a different
     * presenter.
     */
    protected ProfilePresenter newPresenter() {
        return new ProfilePresenter();
    }

    /**
     * Pages a fixed list of already inflated views: each page's view is added to the container,
     * returned as its key, and matched back by identity.
     */
    class ViewListPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public ViewListPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
