/*
 * Shows a list of evaluations, each with an avatar, a name, a star rating, the comment text and
 * its time. When a reviewer's userinfo has anonym "1", the avatar is blurred and the name is
 * replaced by a fixed label. Otherwise the nickname is shown with a plainly rounded avatar. Both
 * avatar styles are built once in the constructor and reused for every row, and rows read the list
 * directly by position.
 */
package com.syrevan.xianka.ui.person.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.EvaluateResponse;
import com.syrevan.xianka.util.DensityUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class EvaluateListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<EvaluateResponse.ListBean> evaluateList;
    /**
     * Rounded 6dp corners only, sized to 50 by 50 pixels; used for rows whose anonym is not "1".
     */
    private final RequestOptions anonymousOptions;
    /**
     * Blurred and then rounded, at the same size; used for rows whose anonym is "1".
     */
    private final RequestOptions userOptions;

    public EvaluateListAdapter(Context context, List<EvaluateResponse.ListBean> evaluateList) {
        this.context = context;
        this.evaluateList = evaluateList;
        //  設置圖片圓角角度
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dpToPx(6));
        anonymousOptions = RequestOptions.bitmapTransform(roundedCorners);
        anonymousOptions.override(50, 50);
        anonymousOptions.error(R.drawable.user_default);
        anonymousOptions.placeholder(R.drawable.user_default);
        // Applied in order: the radius-25 blur first, then the 6dp rounded corners. The size matches the other
        // options at 50×50.
        MultiTransformation multiTransformation = new MultiTransformation<>(new BlurTransformation(25), new RoundedCorners(DensityUtil.dpToPx(6)));
        userOptions = new RequestOptions();
        userOptions.transform(multiTransformation).override(50, 50);
        userOptions.error(R.drawable.user_default);
        userOptions.placeholder(R.drawable.user_default);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the one layout, so the view type is passed along but plays no part in the
        // choice.
        return onCreateEvaluateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates EvaluateViewHolder.
        onBindEvaluateViewHolder((EvaluateListAdapter.EvaluateViewHolder) viewHolder, position);
    }

    @NonNull
    public EvaluateListAdapter.EvaluateViewHolder onCreateEvaluateViewHolder(@NonNull ViewGroup parent,
                                                                             int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_evaluate, parent, false);
        return new EvaluateListAdapter.EvaluateViewHolder(itemView);
    }

    public void onBindEvaluateViewHolder(@NonNull EvaluateListAdapter.EvaluateViewHolder evaluateViewHolder, int position) {
        EvaluateResponse.ListBean listBean = evaluateList.get(position);
        // userinfo and its anonym value must be non-null, since equals is called on them; any
        // value other than "1" shows the real nickname.
        if (listBean.getUserinfo().getAnonym().equals("1")) {
            //  头像匿名
            Glide.with(context).load(listBean.getUserinfo().getIcon()).apply(userOptions).into(evaluateViewHolder.headerImage);
            evaluateViewHolder.nameText.setText("匿名");
        } else {
            Glide.with(context).load(listBean.getUserinfo().getIcon()).apply(anonymousOptions).into(evaluateViewHolder.headerImage);
            evaluateViewHolder.nameText.setText(listBean.getUserinfo().getNickname());
        }
        // servelevel must be a numeric string such as "4.5"; a null or non-numeric value makes
        // parseFloat throw.
        evaluateViewHolder.ratingBar.setRating(Float.parseFloat(listBean.getComment().getServelevel()));
        evaluateViewHolder.contentText.setText(listBean.getComment().getComment());
        // The add time is shown as the raw string, without reformatting.
        evaluateViewHolder.timeText.setText(listBean.getComment().getAddtime());
    }

    @Override
    public int getItemCount() {
        return evaluateList.size();
    }


    /**
     * Looks up the row views once per inflated item, so binding avoids repeated findViewById
     * calls.
     */
    class EvaluateViewHolder extends RecyclerView.ViewHolder {

        private ImageView headerImage;
        private TextView nameText;
        private RatingBar ratingBar;
        private TextView timeText;
        private TextView contentText;
        private TextView labelText;

        public EvaluateViewHolder(@NonNull View itemView) {
            super(itemView);
            headerImage = itemView.findViewById(R.id.iv_evaluate_header);
            nameText = itemView.findViewById(R.id.iv_evaluate_name);
            ratingBar = itemView.findViewById(R.id.evaluate_rating);
            timeText = itemView.findViewById(R.id.tv_evaluate_time);
            contentText = itemView.findViewById(R.id.tv_evaluate_content);
            labelText = itemView.findViewById(R.id.tv_evaluate_label);
        }
    }
}
