/*
 * Lets the user pick one video from the gallery, preview it, and then either upload it or hand it
 * back to the caller, depending on the "category" Intent extra ("0", "skill" or "wise"). initView
 * reads the category and shows any existing video from videoUrl. onActivityResult stores the newly
 * picked file in localVideoPath. onClick on the OK view acts only once that path is set. Uploads
 * go through VideoUploadPresenter, which reports back through showUploadResult or showError; the
 * loading dialog shown before each upload is dismissed in both callbacks and again in onDestroy.
 */
package com.syrevan.xianka.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.UploadVideoResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.ui.home.VideoPlayerActivity;
import com.syrevan.xianka.ui.mine.presenter.VideoUploadPresenter;
import com.syrevan.xianka.ui.mine.view.VideoUploadView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.Dialog.LoadingDialog;
import com.syrevan.xianka.util.ToastUtil;

import java.io.File;
import java.util.List;

public class WiseManActivity extends BaseActivity implements View.OnClickListener, VideoUploadView {
    private ImageView backView;
    private TextView titleView;
    private ImageView videoView;
    private ImageView coverView;
    private ImageView playView;
    private TextView sampleView;
    private LinearLayout formLayout;
    private LinearLayout successLayout;
    private TextView okView;
    private String videoUrl;
    private String localVideoPath;
    private String category;
    private LinearLayout noVideoLayout;

    @Override
    protected Presenter createPresenter() {
        // onClick casts the shared presenter field to VideoUploadPresenter, so any override of
        // newPresenter must still return that type.
        return newPresenter();
    }

    @Override
    protected void initView() {
        // Every later branch calls category.equals, so callers must always supply the "category"
        // extra.
        category = getIntent().getStringExtra("category");

        backView = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        formLayout = findViewById(R.id.ll_form);
        noVideoLayout = findViewById(R.id.ll_no_video);
        videoView = findViewById(R.id.video_view);
        coverView = findViewById(R.id.iv_cover);
        playView = findViewById(R.id.iv_play);
        sampleView = findViewById(R.id.tv_sample);
        successLayout = findViewById(R.id.ll_success);
        okView = findViewById(R.id.tv_ok);

        backView.setOnClickListener(this);
        noVideoLayout.setOnClickListener(this);
        coverView.setOnClickListener(this);
        playView.setOnClickListener(this);
        sampleView.setOnClickListener(this);
        okView.setOnClickListener(this);

        formLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);

        if (category.equals("0")) {
            titleView.setText("形象视频");
            // For category "0" the existing video comes from the preference that showUploadResult
            // writes after a successful upload, so a reopened screen shows the last uploaded
            // video.
            videoUrl = Prefs.getString("info_video_url");
        } else if (category.equals("skill")) {
            titleView.setText("技能视频");
            String path = getIntent().getStringExtra("path");
            // An empty or missing "path" extra leaves videoUrl null, so the empty-state layout is
            // shown below.
            if (!AppUtils.isEmptyString(path)) {
                videoUrl = path;
            }
        } else if (category.equals("wise")) {
            // For "wise" no existing video is loaded, so videoUrl stays null and the screen always
            // starts in the empty state.
            titleView.setText("达人视频");
        }

        // Either the "add video" placeholder or the preview group (thumbnail, cover and play
        // button) is shown, never both.
        if (AppUtils.isEmptyString(videoUrl)) {
            noVideoLayout.setVisibility(View.VISIBLE);
            playView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        } else {
            noVideoLayout.setVisibility(View.GONE);
            playView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            Glide.with(this).load(videoUrl).into(videoView);
        }
        okView.setText("上传");
    }

    protected VideoUploadPresenter newPresenter() {
        return new VideoUploadPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wise_man;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cover:
            case R.id.ll_no_video:
                // The cover and the empty placeholder both reopen the picker: videos only, one
                // item, camera allowed, no crop. The result arrives in onActivityResult under
                // CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofVideo())
                        .maxSelectNum(1)
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true)
                        .compress(true) // 是否压缩
                        .enableCrop(false)// 是否裁剪
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.iv_play:
                //播放视频
                if (!AppUtils.isEmptyString(localVideoPath)) {
                    VideoPlayerActivity.start(this, localVideoPath);
                } else if (!AppUtils.isEmptyString(videoUrl)) {
                    VideoPlayerActivity.start(this, videoUrl);
                }
                break;
            case R.id.tv_ok:
                // Only a newly picked local file can be submitted; an existing videoUrl alone
                // triggers the toast instead.
                if (AppUtils.isEmptyString(localVideoPath)) {
                    ToastUtil.showToast(this, "您还没有添加视频");
                } else {
                    if (category.equals("0")) {
                        // For "0" the loading dialog stays up until the presenter calls
                        // showUploadResult or showError.
                        LoadingDialog.showLoading(this);
                        ((VideoUploadPresenter) presenter).uploadVideo(localVideoPath, category);
                    } else if (category.equals("skill")) {
                        // For "skill" nothing is uploaded: the local path is returned to the
                        // caller under the "path" extra, the same key initView reads back.
                        Intent intent = new Intent();
                        intent.putExtra("path", localVideoPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (category.equals("wise")) {
                        LoadingDialog.showLoading(this);
                        ((VideoUploadPresenter) presenter).uploadVideo(localVideoPath, "1");
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data and the request code are checked, not resultCode; a missing
        // data Intent leaves the current selection unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // An empty selection or a null first entry is ignored, keeping any earlier
            // localVideoPath.
            if (selectList.size() == 0 || selectList.get(0) == null) {
                return;
            }
            // Only a media type equal to the video type is accepted; anything else shows the toast
            // and leaves localVideoPath as it was.
            if (selectList.get(0).getMimeType() == PictureMimeType.ofVideo()) {
                localVideoPath = selectList.get(0).getPath();
                noVideoLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                // The local path is wrapped as a file Uri so Glide reads the picked file from
                // storage for the preview.
                Glide.with(this).load(Uri.fromFile(new File(localVideoPath))).into(videoView);
            } else {
                ToastUtil.showToast(this, "该视频格式暂不支持");
            }
        }
    }

    @Override
    public void showError(String error) {
        LoadingDialog.dismissLoading(this);
        if (error.equals("300")) {

        }
        ToastUtil.showToast(this, error);
    }

    @Override
    public void showUploadResult(UploadVideoResponse response) {
        LoadingDialog.dismissLoading(this);
        // The response counts as successful only if its list is non-null, non-empty and has a
        // non-null first element.
        boolean hasItem = response.getList() != null && !response.getList().isEmpty()
                && response.getList().get(0) != null;
        if (hasItem) {
            // RESULT_OK is set only when an item came back, so the caller sees the default result
            // otherwise.
            setResult(RESULT_OK);
        }
        // "0" saves the returned large URL for the next visit and closes. "wise" stays open and
        // swaps the form and OK button for the success layout. "skill" never uploads, so it does
        // not reach this point.
        if (category.equals("0")) {
            if (hasItem) {
                Prefs.putString("info_video_url", response.getList().get(0).getLarge());
            }
            finish();
        } else if (category.equals("wise")) {
            formLayout.setVisibility(View.GONE);
            okView.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the Activity if it is destroyed
        // mid-upload.
        LoadingDialog.dismissLoading(this);
        super.onDestroy();
    }
}
