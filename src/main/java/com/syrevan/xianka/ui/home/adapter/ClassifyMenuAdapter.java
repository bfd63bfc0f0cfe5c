/*
 * Shows a flat list of game categories in a RecyclerView, mixing title rows with clickable game
 * rows. getItemViewType picks the row kind from each entry's game id, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder then fills whichever holder it receives from the
 * same list entry. The list is held by reference, so the caller changes it and notifies the
 * adapter. A listener set through setListener receives taps on game rows only.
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

import java.util.List;

public class ClassifyMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GameCategoryResponse> categories;
    /**
     * Built once and shared by every bind, so each icon load shows the same circular default image
     * while loading and when loading fails.
     */
    private RequestOptions requestOptions;
    private OnItemClickListener listener;

    public ClassifyMenuAdapter(Context context, List<GameCategoryResponse> gameList) {
        this.context = context;
        this.categories = gameList;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.user_default_circle);
        requestOptions.error(R.drawable.user_default_circle);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for entries without a game id; any other value,
        // including 2, gets a game row.
        if (viewType==1){
            View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classify_title, parent, false);
            return new TitleViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classify_menu, parent, false);
            return new MenuViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // Both row kinds read the same list entry, but title rows use only its name.
        GameCategoryResponse game=categories.get(i);
        if (holder instanceof TitleViewHolder){
            ((TitleViewHolder)holder).titleView.setText(game.getGamename());
        }else if (holder instanceof MenuViewHolder){
            // The load is tied to the context given in the constructor rather than to the parent
            // view's context.
            Glide.with(context).load(game.getGameicon()).apply(requestOptions).into(((MenuViewHolder)holder).iconView);
            ((MenuViewHolder)holder).nameView.setText(game.getGamename());
            ((MenuViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive before setListener has been called are ignored.
                    if (listener!=null){
                        listener.onItemClick(game,i);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // entries without a game id are category titles
        if (categories.get(position).getGameid()==null){
            return 1;
        }else {
            return 2;
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for game-row taps, given the bound entry and the position it was bound at.
     */
    public interface OnItemClickListener {
        void onItemClick(GameCategoryResponse game,int position);
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private ImageView iconView;
        private TextView nameView;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            // Taps are attached to this inner layout rather than to the whole item view.
            itemLayout = itemView.findViewById(R.id.ll_item);
            iconView = itemView.findViewById(R.id.iv);
            nameView = itemView.findViewById(R.id.tv);
        }
    }
}
