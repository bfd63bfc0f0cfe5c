/*
 * Full-screen black activity that pages through a list of ImageInfo passed as a Serializable
 * intent extra, with an "n/total" counter at the top. onCreate reads and checks the extras, builds
 * the view tree in code, attaches ImagePagerAdapter and a page listener that updates the counter,
 * then jumps to the clamped start page. Each page loads the large image with Glide, using the
 * thumbnail as a quick preview when it differs. A tap on any page finishes the activity with no
 * transition animation.
 */
package com.syrevan.xianka.wdiget.NineGridView.preview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.wdiget.NineGridView.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager of the large images of a list of ImageInfo (extra "IMAGE_INFO"), opened at
 * "CURRENT_ITEM". A tap closes it.
 */
public class ImagePreviewActivity extends Activity {

    private List<ImageInfo> imageInfo;
    private TextView indicator;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Serializable extra = getIntent().getSerializableExtra("IMAGE_INFO");
        // An extra that is not a List leaves an empty list. The elements are cast unchecked, so a
        // wrong element type only fails when a page reads it.
        imageInfo = extra instanceof List ? (List<ImageInfo>) extra : new ArrayList<ImageInfo>();
        // With nothing to show the activity closes at once, and the return keeps the rest of setup
        // from running on an empty list.
        if (imageInfo.isEmpty()) {
            finish();
            return;
        }
        int currentItem = getIntent().getIntExtra("CURRENT_ITEM", 0);
        // Clamps the start page into range: with 3 images, 5 becomes 2 and -1 becomes 0.
        currentItem = Math.max(0, Math.min(currentItem, imageInfo.size() - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager viewPager = new ViewPager(this);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        // Top margin of the counter: 24dp, truncated to whole pixels.
        int margin = (int) (24 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indicatorParams.topMargin = margin;
        root.addView(indicator, indicatorParams);
        setContentView(root);

        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // Jumps to the start page without a scroll animation. The counter is also set directly so
        // it shows that page right away.
        viewPager.setCurrentItem(currentItem, false);
        showIndicator(currentItem);
    }

    private void showIndicator(int position) {
        // One-based position over the total, so index 0 of 3 shows "1/3".
        indicator.setText((position + 1) + "/" + imageInfo.size());
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every close, whether from a tap or an empty list, plays no
        // exit animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Creates a fresh ImageView for each page. The page object is that ImageView, which is what
     * isViewFromObject and destroyItem rely on.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageInfo.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageInfo info = imageInfo.get(position);
            // Falls back to the thumbnail URL when no large URL is set.
            String big = info.getBigImageUrl() != null ? info.getBigImageUrl() : info.getThumbnailUrl();
            RequestBuilder<Drawable> request = Glide.with(ImagePreviewActivity.this)
                    .load(big)
                    .apply(RequestOptions.fitCenterTransform());
            // The thumbnail request is only added when its URL differs from the main one, so one
            // URL is not loaded twice. Glide shows it until the large image arrives.
            if (info.getThumbnailUrl() != null && !info.getThumbnailUrl().equals(big)) {
                request = request.thumbnail(Glide.with(ImagePreviewActivity.this).load(info.getThumbnailUrl()));
            }
            request.into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // object is the ImageView returned by instantiateItem.
            container.removeView((View) object);
        }
    }
}
