/*
 * Shows a single image full screen in a zoomable PhotoView, loaded with Glide. The source is the
 * "path" extra, or, when that is empty, a Base64 string from the "base64" extra that ImageUtils
 * decodes into a Bitmap. A progress bar stays visible from initView until Glide reports success or
 * failure, and a failure also shows a toast. The back button finishes the activity, and no
 * presenter is used.
 */
package com.syrevan.xianka.ui.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.base.BaseActivity;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.ImageUtils;
import com.syrevan.xianka.util.ToastUtil;

import uk.co.senab.photoview.PhotoView;

public class ShowPhotoActivity extends BaseActivity {

    private PhotoView photoView;
    private ProgressBar progressBar;
    private ImageView backButton;

    /**
     * Puts the image location under "path", the key initView checks first; no "base64" extra is
     * set here.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ShowPhotoActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        photoView = findViewById(R.id.pv);
        progressBar = findViewById(R.id.pb);
        backButton = findViewById(R.id.iv_back);
        // Shown before either load starts; each Glide listener hides it again.
        progressBar.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPhotoActivity.this.finish();
            }
        });

        String path = getIntent().getStringExtra("path");
        // The path takes priority. The Base64 extra is read only when AppUtils.isEmptyString
        // reports the path empty.
        if (!AppUtils.isEmptyString(path)) {
            loadUrl(path);
        } else {
            String base64 = getIntent().getStringExtra("base64");
            Bitmap bitmap = ImageUtils.base64ToBitmap(base64);
            loadBitmap(bitmap);
        }
    }

    /**
     * Loads an already decoded bitmap, with the default avatar as the error image but no
     * placeholder.
     */
    private void loadBitmap(Bitmap bitmap) {
        RequestOptions options = new RequestOptions()
                .error(R.drawable.user_default);

        Glide.with(this)
                .load(bitmap)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    // Returning false in both callbacks lets Glide go on to set the image, or the
                    // error drawable, on the PhotoView.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        ToastUtil.showToast(ShowPhotoActivity.this, "加载失败");
                        return false;
                    }
                })
                .into(photoView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_photo;
    }

    /**
     * Same flow as loadBitmap, except that the default avatar is also shown as a placeholder while
     * the path loads.
     */
    private void loadUrl(String path) {
        RequestOptions options = new RequestOptions()
                .error(R.drawable.user_default)
                .placeholder(R.drawable.user_default);

        Glide.with(this)
                .load(path)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        ToastUtil.showToast(ShowPhotoActivity.this, "加载失败");
                        return false;
                    }
                })
                .into(photoView);
    }


    /**
     * No presenter is created for this screen.
     */
    @Override
    protected Presenter createPresenter() {
        return null;
    }

}
