/*
 * Shows a vertical list of topics and reports the tapped one to the TopicListener from
 * setListener. The list from the constructor is handed to DynamicTopicAdapter, and the positions
 * the adapter reports are looked up in that same list. Nothing here closes the dialog after a
 * pick, so the listener has to do it.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.TopicResponse;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.Dialog.adapter.DynamicTopicAdapter;

import java.util.List;

/**
 * 话题
 */
public class TopicDialog extends BaseDialog {
    private View rootView;
    private Context context;

    private RecyclerView topicList;
    private List<TopicResponse> topics;

    private TopicResponse selected;

    private TopicListener listener;
    public TopicDialog(Context context, float dim, int layout_id, List<TopicResponse> topicList){
        super(context, dim, layout_id);
        // Kept before initView, because the adapter and the click handler both use this list.
        this.topics = topicList;
        this.initView(context);
    }

    private void initView(Context context){
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_dynamic_topic, null);
        setContentView(rootView);

        topicList = rootView.findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        topicList.setLayoutManager(manager);
        DynamicTopicAdapter adapter = new DynamicTopicAdapter(context, topics);
        adapter.setOnItemClickListener(new DynamicTopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Example: a tap at position 2 reads topics.get(2). If that entry is null, the
                // user sees a toast and no callback runs. Otherwise the listener, when set,
                // receives the entry.
                selected = topics.get(position);
                if(selected == null){
                    ToastUtil.showToast(context, "您还没有选择话题");
                }else{
                    if(listener != null){
                        listener.onTopicSelected(selected);
                    }
                }
            }
        });
        topicList.setAdapter(adapter);
    }

    public void setListener(TopicListener listener){
        this.listener = listener;
    }

    public interface TopicListener{
        void onTopicSelected(TopicResponse topicResp);
    }
}
