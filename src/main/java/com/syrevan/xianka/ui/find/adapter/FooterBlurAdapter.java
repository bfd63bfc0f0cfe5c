/*
 * Shows a short strip of blurred, circle-cropped avatars followed by a "+N" counter. The
 * constructor and updateData both keep the full bean list, copy at most its first four entries
 * into displayList and store the total count. getItemCount adds one extra slot when more than four
 * beans exist, and bindItem fills the first slots with avatars and the extra slot with the
 * remainder taken from totalCount. For example, 7 beans and a total of 12 give five slots: four
 * avatars, then "+8".
 */
package com.syrevan.xianka.ui.find.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.MultiTransformation;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.FooterResponse;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FooterBlurAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<FooterResponse.ListBean> displayList = new ArrayList<>();
    /**
     * Kept so getItemCount can tell whether more than four beans exist; the rows themselves read
     * displayList.
     */
    private List<FooterResponse.ListBean> allBeans;
    private RequestOptions requestOptions;
    /**
     * Total supplied by the caller, which may exceed allBeans.size(); the counter shows it minus
     * the four avatars.
     */
    private int totalCount;

    public FooterBlurAdapter(Context context, List<FooterResponse.ListBean> allBeans, int totalCount) {
        this.context = context;
        this.allBeans = allBeans;
        if(allBeans.size() > 4){
            displayList.addAll(allBeans.subList(0, 4));
        }
        else {
            displayList.addAll(allBeans);
        }
        requestOptions = new RequestOptions();
        requestOptions.circleCrop();
        // A blur of radius 25 and a circle crop are applied together as one transformation, so the
        // avatars appear as blurred discs; the placeholder and error images are the circular
        // default.
        requestOptions.transform(new MultiTransformation<>(new BlurTransformation(25), new CropCircleTransformation()));
        requestOptions.error(R.drawable.user_default_circle);
        requestOptions.placeholder(R.drawable.user_default_circle);

        this.totalCount = totalCount;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView countText;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            countText = itemView.findViewById(R.id.tv_num);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder)holder, position);
    }

    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_blur, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void bindItem(@NonNull ViewHolder holder, int position) {
        // Avatar and counter share one row layout, so each branch sets both visibilities;
        // otherwise a recycled holder could keep showing the other kind of content.
        if(position < displayList.size()){
            FooterResponse.ListBean footer = displayList.get(position);
            if(footer != null){
                Glide.with(context).load(footer.getIcon()).apply(requestOptions).into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
                holder.countText.setVisibility(View.GONE);
            }
        }
        else if (position == displayList.size()){
            holder.image.setVisibility(View.GONE);
            holder.countText.setVisibility(View.VISIBLE);
            // Four is subtracted because exactly four avatars are shown whenever this slot exists,
            // e.g. totalCount 12 shows "+8".
            holder.countText.setText("+" + (totalCount-4));
        }


    }

    @Override
    public int getItemCount() {
        // With four or fewer beans, every bean gets an avatar slot and no counter is shown, even
        // if totalCount is larger.
        if(allBeans.size() > 4){
            return displayList.size()+1;
        }
        return displayList.size();
    }

    /**
     * Trims the list the same way as the constructor, then redraws every slot.
     */
    public void updateData(List<FooterResponse.ListBean> allBeans, int totalCount) {
        displayList.clear();
        this.allBeans = allBeans;
        if(allBeans.size() > 4){
            displayList.addAll(allBeans.subList(0, 4));
        }
        else {
            displayList.addAll(allBeans);
        }
        this.totalCount = totalCount;
        notifyDataSetChanged();
    }
}
