/*
 * Lists blocked users in a RecyclerView with avatar and nickname, and passes the chosen entry to a
 * BlacklistItemListener. The constructor copies the data and builds one shared set of Glide
 * options for round avatars. Each bind attaches listeners that capture that row's entry.
 * Long-pressing the row and tapping its delete view send the same callback, tapping the avatar
 * opens that user's person screen, and setBlacklist swaps the list and rebinds everything.
 */
package com.syrevan.xianka.ui.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.BlacklistResponse;
import com.syrevan.xianka.ui.person.PersonActivity;

import java.util.ArrayList;
import java.util.List;

public class BlacklistAdapter extends RecyclerView.Adapter {
    // 上下文对象
    private Context context;
    // 黑名单
    private List<BlacklistResponse.BlackBean> blacklist = new ArrayList<>();

    // Glide
    private final RequestOptions requestOptions;

    // 单击监听器
    private BlacklistItemListener clickListener;

    /**
     * Keeps its own copy of data, so later edits to the caller's list only appear after
     * setBlacklist is called.
     */
    public BlacklistAdapter(Context context, List<BlacklistResponse.BlackBean> data) {
        this.context = context;
        blacklist.addAll(data);

        // 头像的默认图片
        requestOptions = new RequestOptions();
        // The same default drawable serves as the placeholder while loading and as the error
        // image, and circleCrop crops the avatar to a circle; these options are built once and
        // reused for every row.
        requestOptions.placeholder(R.drawable.user_default_circle);
        requestOptions.error(R.drawable.user_default_circle);
        requestOptions.circleCrop();
    }

    // 供外部调用方法
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder)holder, position);
    }

    // 供外部调用方法
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // 创建holder
    @NonNull
    public ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View inflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blacklist, parent, false);
        return new ViewHolder(inflater);
    }

    // 绑定控件数据
    public void bindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null entry is skipped entirely, so a recycled holder keeps the avatar, text and
        // listeners from its previous bind.
        final BlacklistResponse.BlackBean black = blacklist.get(position);
        if(black != null) {
            // 使用Glide框架加载图片，当然，你可以用你任何喜欢的方式加载
            Glide.with(context).load(black.getIcon()).apply(requestOptions).into(holder.avatarView);
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(black);
                    }
                    // Returning true consumes the long press, so it does not also fire a normal
                    // click on the row.
                    return true;
                }
            });

            // Sends the same callback as the long press, so the listener cannot tell which gesture
            // was used.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(black);
                    }
                }
            });

            holder.nicknameView.setText(black.getNickname());
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the person screen by user id directly from the adapter, without going
                    // through the listener.
                    PersonActivity.start(context, black.getUserid());
                }
            });

        }
    }

    // 获取数量
    @Override
    public int getItemCount() {
        return blacklist.size();
    }

    // 内部类
    public class ViewHolder extends RecyclerView.ViewHolder {

        // 定义控件
        private RelativeLayout container;
        private TextView deleteView;
        private ImageView avatarView;
        private TextView nicknameView;

        // 构造方法
        public ViewHolder(View itemView) {
            super(itemView);

            // 绑定控件
            container = itemView.findViewById(R.id.ll_item);
            deleteView = itemView.findViewById(R.id.tv_delete);
            avatarView = itemView.findViewById(R.id.iv_header);
            nicknameView = itemView.findViewById(R.id.tv_nickname);
        }
    }

    public interface BlacklistItemListener {
        void onItemClick(BlacklistResponse.BlackBean item);
    }

    /**
     * Clears and refills the adapter's own list, then rebinds every row.
     */
    public void setBlacklist(List<BlacklistResponse.BlackBean> blacklist) {
        this.blacklist.clear();
        this.blacklist.addAll(blacklist);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(BlacklistItemListener listener) {
        this.clickListener = listener;
    }
} // BlacklistAdapter
