/*
 * Shows a vertical list of skills and reports the tapped one to the SkillListener from
 * setListener. The list passed to the constructor is shared with DynamicSkillAdapter, and the
 * positions the adapter reports index into that same list. The dialog does not close itself after
 * a pick.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.util.ToastUtil;
import com.syrevan.xianka.util.Dialog.adapter.DynamicSkillAdapter;

import java.util.List;

public class SkillDialog extends BaseDialog {
    private View rootView;
    private Context context;

    private RecyclerView skillList;
    private List<SkillResponse> skills;

    private SkillResponse selected;

    private SkillListener listener;

    public SkillDialog(Context context, float dim, int resource, List<SkillResponse> skills) {
        super(context, dim, resource);
        // Stored before initView, because both the adapter and the click handler read this list.
        this.skills = skills;
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_dynamic_skill, null);
        setContentView(rootView);

        skillList = rootView.findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        skillList.setLayoutManager(manager);
        DynamicSkillAdapter adapter = new DynamicSkillAdapter(context, skills);
        adapter.setOnItemClickListener(new DynamicSkillAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is used directly as an index, so it must come from the same list
                // the adapter was given. A null entry at that position shows a toast instead of
                // calling the listener. selected is overwritten on every tap.
                selected = skills.get(position);
                if (selected == null) {
                    ToastUtil.showToast(context, "您还没有选择技能");
                } else {
                    if (listener != null) {
                        listener.onSkillSelected(selected);
                    }
                }
            }
        });
        skillList.setAdapter(adapter);
    }

    public void setListener(SkillListener listener) {
        this.listener = listener;
    }

    public interface SkillListener {
        void onSkillSelected(SkillResponse resp);
    }
}
