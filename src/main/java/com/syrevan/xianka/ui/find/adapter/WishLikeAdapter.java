/*
 * Shows up to four circular avatars of users from the wish's likes, followed by a "+N" counter
 * when there are more. The constructor and updateData keep the full list, copy its first four
 * entries into displayList and store the total as a string. getItemCount adds one counter slot
 * when more than four likes exist, and bindItem fills the avatar slots and that slot. It reuses
 * the item_footer_blur row layout, but its Glide options only crop to a circle.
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
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.WishInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class WishLikeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<WishInfoResponse.LikeBean> displayList = new ArrayList<>();
    private List<WishInfoResponse.LikeBean> allLikes;
    private RequestOptions requestOptions;
    /**
     * The total is kept as text and is parsed only when the counter slot is bound.
     */
    private String totalCount;

    public WishLikeAdapter(Context context, List<WishInfoResponse.LikeBean> allLikes, String totalCount) {
        this.context = context;
        this.allLikes = allLikes;
        if(allLikes.size() > 4){
            displayList.addAll(allLikes.subList(0, 4));
        }
        else {
            displayList.addAll(allLikes);
        }
        requestOptions = new RequestOptions();
        requestOptions.circleCrop();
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
        // Both branches set image and counter visibility because holders are recycled between
        // avatar and counter slots.
        if(position < displayList.size()){
            WishInfoResponse.LikeBean footer = displayList.get(position);
            Glide.with(context).load(footer.getIcon()).apply(requestOptions).into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.GONE);
        }
        else if (position == displayList.size()){
            holder.image.setVisibility(View.GONE);
            holder.countText.setVisibility(View.VISIBLE);
            // Parses the total and subtracts the four avatars shown, e.g. "10" shows "+6"; a
            // string that is not a number makes Integer.parseInt throw NumberFormatException
            // during binding.
            holder.countText.setText("+" + (Integer.parseInt(totalCount) -4));
        }


    }

    @Override
    public int getItemCount() {
        // The counter slot exists only when the list itself has more than four entries, whatever
        // the total string says.
        if(allLikes.size() > 4){
            return displayList.size()+1;
        }
        return displayList.size();
    }

    /**
     * Rebuilds displayList the same way as the constructor and redraws every slot.
     */
    public void updateData(List<WishInfoResponse.LikeBean> allLikes, String count) {
        displayList.clear();
        this.allLikes = allLikes;
        if(allLikes.size() > 4){
            displayList.addAll(allLikes.subList(0, 4));
        }
        else {
            displayList.addAll(allLikes);
        }
        this.totalCount = count;
        notifyDataSetChanged();
    }
}
