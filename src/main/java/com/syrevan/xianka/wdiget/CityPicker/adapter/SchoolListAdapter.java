/*
 * Shows SchoolBean rows as plain TextViews built in code, with no layout resource. The list passed
 * in is used as is, so its order decides both the row order and what the section search finds. The
 * listener and layout manager are set after construction: until then taps do nothing and
 * scrollToSection returns at once.
 */
package com.syrevan.xianka.wdiget.CityPicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.wdiget.CityPicker.model.SchoolBean;

import java.util.List;

/**
 * One row per school; a tap reports the school to the InnerSchoolListener.
 */
public class SchoolListAdapter extends RecyclerView.Adapter<SchoolListAdapter.SchoolViewHolder> {

    private final Context context;
    private final List<SchoolBean> schools;
    private InnerSchoolListener innerListener;
    /**
     * Kept only for scrollToSection; this adapter never attaches it to the RecyclerView itself.
     */
    private LinearLayoutManager layoutManager;

    /**
     * locateState comes from the city list's form of this adapter; a school list has no located
     * row, so it is not used.
     */
    public SchoolListAdapter(Context context, List<SchoolBean> schools, int locateState) {
        this.context = context;
        this.schools = schools;
    }

    public void setInnerListener(InnerSchoolListener innerListener) {
        this.innerListener = innerListener;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Scrolls the first school of the section (an upper-case letter) to the top.
     */
    public void scrollToSection(String section) {
        if (schools == null || layoutManager == null || section == null) {
            return;
        }
        // A linear scan that stops at the first match, which is the first row of the section when
        // the list is sorted by pinyin, as SchoolDBManager returns it. A letter with no school
        // scrolls nothing, and offset 0 puts the row flush with the top.
        for (int i = 0; i < schools.size(); i++) {
            if (section.equals(schools.get(i).getSection())) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    @NonNull
    @Override
    public SchoolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        int horizontal = dp(16);
        int vertical = dp(14);
        textView.setPadding(horizontal, vertical, horizontal, vertical);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setBackgroundColor(Color.WHITE);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SchoolViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull final SchoolViewHolder holder, int position) {
        final SchoolBean school = schools.get(position);
        holder.name.setText(school.getName());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, because rows can shift
                // after binding; NO_POSITION means the row is being removed or is not laid out, so
                // the tap is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (innerListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    innerListener.dismiss(adapterPosition, schools.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a failure.
        return schools == null ? 0 : schools.size();
    }

    private int dp(float dp) {
        // Adding 0.5 before the cast rounds positive values to nearest: 14dp at density 1.5 is
        // 21.0 + 0.5 → 21, and at 2.625 it is 36.75 + 0.5 → 37.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static class SchoolViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        SchoolViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
