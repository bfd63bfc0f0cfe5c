/*
 * Fills a grid of game categories from the given list and adds one extra "more" cell after the
 * last category. onCreateViewHolder and onBindViewHolder pass straight to createItemViewHolder and
 * bindItem, which inflate item_home_menu and set each cell's icon, title and tap action. A
 * category tap is handed to the listener from setOnItemClickListener. The trailing cell opens
 * ClassifyMenuActivity itself. The adapter keeps the caller's list by reference, so the caller's
 * edits show up after a notify call.
 */
package com.syrevan.xianka.ui.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.GameCategoryResponse;
import com.syrevan.xianka.ui.home.ClassifyMenuActivity;

import java.util.List;

public class HomeMenuAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<GameCategoryResponse> items;
    private RequestOptions requestOptions;

    /**
     * Category icons and the "more" icon both use the circular default image while loading and
     * when loading fails.
     */
    public HomeMenuAdapter(Context context, List<GameCategoryResponse> items) {
        this.context = context;
        this.items = items;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.user_default_circle);
        requestOptions.error(R.drawable.user_default_circle);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder.
        bindItem((MenuViewHolder) holder, position);
    }

    @NonNull
    public MenuViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_menu, parent, false);
        return new MenuViewHolder(view);
    }

    public void bindItem(@NonNull MenuViewHolder holder, final int position) {
        // Positions 0 to size-1 are categories, and position == size is the extra cell that
        // getItemCount adds. For example, 7 categories give 8 cells, and position 7 takes the else
        // branch.
        if (position < items.size()) {
            final GameCategoryResponse category = items.get(position);
            // A null entry skips binding, so a recycled holder keeps the icon, title and click
            // action of whatever row it showed before.
            if (category != null) {
                Glide.with(context).load(category.getGameicon()).apply(requestOptions).into(holder.icon);
                holder.title.setText(category.getGamename());
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // The listener is read when the cell is tapped, so one set after
                            // binding still gets the tap. The position is the one captured at bind
                            // time.
                            itemClickListener.onItemClick(category, position);
                        }
                    }
                });
            }
        } else {
            // the extra last entry opens the full category list
            Glide.with(context).load(R.drawable.home_ic_more).apply(requestOptions).into(holder.icon);
            holder.title.setText("更多");
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassifyMenuActivity.start(context, "home");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // This is always one more than the list size, so an empty list still shows the "more"
        // cell.
        return items.size() + 1;
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private ImageView icon;
        private TextView title;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.ll_item);
            icon = itemView.findViewById(R.id.iv);
            title = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * This is null until setOnItemClickListener is called, and category taps do nothing while it
     * is null.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(GameCategoryResponse category, int pos);
    }
}
