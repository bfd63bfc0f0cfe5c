/*
 * Serves image URLs to a pager from a fixed pool of views inflated in the constructor.
 * instantiateItem picks a pool view by position modulo the pool size and loads the URL at position
 * modulo the list size. It then attaches the view, and destroyItem stops any animation and
 * detaches it. When there is only one URL, that image slowly zooms without end instead of the
 * pages cycling through different pictures.
 */
package com.syrevan.xianka.ui.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless pager: getCount is Integer.MAX_VALUE and positions wrap by modulo, so pages cycle
 * through the URLs. One view per URL, but at least three, is inflated up front, so the pager's
 * neighbouring pages never share a view.
 */
public class PicGalleryAdapter extends PagerAdapter {

    private Context context;
    private List<String> items;
    private final LayoutInflater inflater;
    private RequestOptions requestOptions;
    private List<View> views;

    public PicGalleryAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.user_default);
        requestOptions.error(R.drawable.user_default);
        views = new ArrayList<>();
        // The list must not be empty. With no URLs, position % items.size() in instantiateItem
        // throws ArithmeticException.
        for (int i = 0; i < Math.max(items.size(), 3); i++) {
            // The views are inflated with no parent and are only attached to the container in
            // instantiateItem.
            views.add(inflater.inflate(R.layout.item_gallery, null, false));
        }
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // For example, with 2 URLs the pool has 3 views. Position 5 then uses view 5 % 3 = 2 and
        // URL 5 % 2 = 1.
        View view = views.get(position % views.size());
        ImageView imageView = view.findViewById(R.id.iv);
        Glide.with(context).load(items.get(position % items.size())).apply(requestOptions).into(imageView);

        // This branch runs only for exactly one URL. The image scales from 1.0 to 1.3 about its
        // centre over 5000 ms, then restarts from 1.0 each cycle.
        if (items.size() == 1) {
            Animation scaleAnim = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(5000);
            scaleAnim.setRepeatCount(Animation.INFINITE);
            imageView.startAnimation(scaleAnim);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        // The zoom is stopped before the pool view is detached, so it is not still running when
        // that view is reused.
        view.clearAnimation();
        container.removeView(view);
    }

    /**
     * This returns the adapter's own pool list, not a copy.
     */
    public List<View> getViews() {
        return views;
    }
}
