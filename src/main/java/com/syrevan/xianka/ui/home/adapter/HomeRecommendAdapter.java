/*
 * Shows recommended users as cards with an avatar, a nickname and a game name. Each card routes
 * three taps. Delete and follow go to OnRecommendClickListener. An avatar tap opens PersonActivity
 * with that user's id. A delete tap calls the listener first and then notifyItemRemoved. The
 * adapter reads the same list in getItemCount, so the listener has to take the entry out of that
 * list before the notify runs.
 */
package com.syrevan.xianka.ui.home.adapter;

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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.RecommendResponse;
import com.syrevan.xianka.ui.person.PersonActivity;

import java.util.List;

public class HomeRecommendAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RecommendResponse.FocuspushBean> items;
    private final RequestOptions requestOptions;

    public HomeRecommendAdapter(Context context, List<RecommendResponse.FocuspushBean> items) {
        this.context = context;
        this.items = items;
        // RoundedCorners takes its radius in pixels, so the corners are 10 px whatever the screen
        // density. The override makes Glide load the avatar at 100 by 100 px.
        requestOptions =  RequestOptions.bitmapTransform(new RoundedCorners(10));
        requestOptions.override(100,100);
        requestOptions.error(R.drawable.user_default);
        requestOptions.placeholder(R.drawable.user_default);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecommendViewHolder) holder, position);
    }

    @NonNull
    public RecommendViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_recommend_card, parent, false);
        return new RecommendViewHolder(view);
    }

    public void bindViewHolder(@NonNull RecommendViewHolder holder, final int position) {
        // There is no bounds or null check here. The position must be below items.size() and the
        // entry must be non-null.
        final RecommendResponse.FocuspushBean bean = items.get(position);

        Glide.with(context).load(bean.getIcon()).apply(requestOptions).into(holder.avatar);
        holder.nameText.setText(bean.getNickname());
        holder.skillText.setText(bean.getGamename());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The current adapter position is read at tap time, not the bound one, because
                    // earlier removals shift rows without rebinding them. NO_POSITION, which
                    // occurs for a row already removed or awaiting layout, makes the tap do
                    // nothing.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The listener must remove the entry at pos from the shared list here. If it
                    // does not, the count reported by getItemCount no longer matches the removal
                    // announced on the next line.
                    itemClickListener.onItemDelete(pos);
                    notifyItemRemoved(pos);
                }
            }
        });

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The bean is the one captured when the row was bound, and pos is the row's
                    // current position.
                    itemClickListener.onItemClick(bean, pos);
                }
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps bypass the listener and work even when no listener is set.
                PersonActivity.start(context, bean.getUserid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {

        private ImageView deleteButton;
        private ImageView avatar;
        private TextView nameText;
        private TextView skillText;
        private TextView fansText;
        private TextView followButton;

        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);

            deleteButton = itemView.findViewById(R.id.iv_delete);
            avatar = itemView.findViewById(R.id.iv_header);
            nameText = itemView.findViewById(R.id.tv_name);
            skillText = itemView.findViewById(R.id.tv_skill);
            fansText = itemView.findViewById(R.id.tv_fans_num);
            followButton = itemView.findViewById(R.id.tv_follow);
        }
    }

    public interface OnRecommendClickListener {

        void onItemClick(RecommendResponse.FocuspushBean bean, int pos);

        void onItemDelete(int pos);
    }

    /**
     * This is null until setOnItemClickListener is called. While it is null, delete and follow
     * taps do nothing.
     */
    private OnRecommendClickListener itemClickListener;

    public void setOnItemClickListener(OnRecommendClickListener listener) {
        this.itemClickListener = listener;
    }
}
