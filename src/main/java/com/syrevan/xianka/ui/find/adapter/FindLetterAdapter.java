/*
 * Drives a floating cloud of letter avatars whose item count is effectively endless, with
 * positions wrapping onto the letter list by remainder. Each bind gives the avatar, badge and
 * outer box random sizes and offsets. It then picks a blurred or plain circular avatar from the
 * letter's privacy flag, starts a looping drift-and-fade animation and wires a tap that opens the
 * letter reader. replaceLetters swaps the whole data set and redraws.
 */
package com.syrevan.xianka.ui.find.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.LetterResponse;
import com.syrevan.xianka.ui.find.ReadLetterActivity;
import com.syrevan.xianka.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 发现信笺适配器
 */

public class FindLetterAdapter extends RecyclerView.Adapter {

    /**
     * Owned list of letters: the constructor and replaceLetters copy entries in, so later adds or
     * removals on the caller's list do not reach the adapter.
     */
    private List<LetterResponse.ListBean> letters = new ArrayList<>();
    private Context context;
    private final RequestOptions requestOptions;


    public FindLetterAdapter(Context context, List<LetterResponse.ListBean> list) {
        this.context = context;
        letters.addAll(list);
        // Shared base options with a circular default image for errors and while loading; the
        // private-letter branch clones them before adding its own transformations.
        requestOptions = new RequestOptions();
        requestOptions.error(R.drawable.user_default_circle);
        requestOptions.placeholder(R.drawable.user_default_circle);
        requestOptions.circleCrop();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_letter, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        populateItem((ViewHolder) holder, position);
    }

    public void populateItem(@NonNull final ViewHolder holder, int position) {

        // With 4 letters, position 10 reads entry 2. Null entries are skipped.
        final LetterResponse.ListBean letter = letters.get(position % letters.size());
        if (letter != null) {
            Random random = new Random();
            // Random values are drawn anew on every bind, so a row changes size and place each
            // time it is rebound. The avatar is a square of 30 to 39 dp and the badge 10 to 19 dp.
            int width = DensityUtil.dpToPx(random.nextInt(10) + 30);
            int height = width;
            int rightSize = DensityUtil.dpToPx(random.nextInt(10) + 10);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, height);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(rightSize, rightSize);
            holder.avatar.setLayoutParams(lp1);
            lp2.gravity = Gravity.CENTER_HORIZONTAL;
            lp2.topMargin = -DensityUtil.dpToPx(2);
            holder.badge.setLayoutParams(lp2);

            /**
             * 设置外框布局
             */
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The left offset is 10 to 69 dp. Even positions drop 30 to 129 dp from the top and
            // odd ones 10 to 69 dp, which staggers neighbouring items.
            lp.leftMargin = DensityUtil.dpToPx(random.nextInt(60) + 10);
            if (position % 2 == 0) {
                lp.topMargin = DensityUtil.dpToPx(random.nextInt(100) + 30);
            } else {
                lp.topMargin = DensityUtil.dpToPx(random.nextInt(60) + 10);
            }
            holder.contentLayout.setLayoutParams(lp);

            /**
             * 根据隐私部分选择加载策略
             */
            RequestOptions options = requestOptions;
            // Private letters get a radius-25 blur followed by a circle crop on a 50 by 50 load.
            // These are built on a clone, so the shared options carry no blur into later rows.
            if (letter.getPrivacy().equals("1")) {
                MultiTransformation<Bitmap> multi = new MultiTransformation<Bitmap>(new BlurTransformation(25), new CircleCrop());
                options = requestOptions.clone().transform(multi).override(50, 50);

            } else {
                requestOptions.circleCrop();
            }
            Glide.with(context).load(letter.getUserinfo().getIcon()).apply(options).into(holder.avatar);
            // The box bobs from -10 to 10 pixels over one second and fades between half and full
            // opacity over 800 to 999 ms, both reversing forever. The differing, random fade
            // durations keep items out of step with each other.
            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(0, 0, -10, 10);
            translateAnimation.setDuration(1000);
            translateAnimation.setRepeatCount(Animation.INFINITE);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            alphaAnimation.setDuration(800 + random.nextInt(200));
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            holder.contentLayout.startAnimation(animationSet);
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ReadLetterActivity.class);
                    // The reader screen receives the letter id under the extra key "wishid".
                    intent.putExtra("wishid", letter.getId());
                    context.startActivity(intent);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Zero for no letters, which also keeps the remainder in populateItem from dividing by
        // zero; otherwise Integer.MAX_VALUE so scrolling never ends.
        return letters.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    /**
     * 替换数据
     *
     * @param lettersList
     */
    public void replaceLetters(List<LetterResponse.ListBean> lettersList) {
        // Clearing first replaces rather than appends. notifyDataSetChanged rebinds every visible
        // row, which also redraws their random layouts.
        letters.clear();
        letters.addAll(lettersList);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout frameLayout;
        private LinearLayout contentLayout;
        private ImageView avatar;
        private ImageView badge;

        public ViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.fl_item);
            contentLayout = itemView.findViewById(R.id.ll_item);
            avatar = itemView.findViewById(R.id.iv);
            badge = itemView.findViewById(R.id.iv2);
        }

    }
}
