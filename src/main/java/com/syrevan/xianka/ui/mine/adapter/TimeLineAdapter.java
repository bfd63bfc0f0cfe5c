/*
 * Draws a step tracker for an order: a fixed list of step labels, each with a numbered dot and
 * connector lines, where every step up to and including the current one is highlighted. The label
 * list is built once in the constructor, so the steps and the highlighted range do not change
 * afterwards.
 */
package com.syrevan.xianka.ui.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.xianka.R;

import java.util.ArrayList;
import java.util.List;

public class TimeLineAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> steps;
    private boolean withPayment;
    /**
     * One-based: 1 highlights only the first step, and a value equal to the step count highlights
     * every step.
     */
    private int currentStep = 1;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindTimeLineViewHolder((TimeLineViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTimeLineViewHolder(parent, viewType);
    }

    public TimeLineAdapter(Context context, boolean needPayment, int currentStep) {
        this.context = context;
        withPayment = needPayment;
        this.currentStep = currentStep;

        steps = new ArrayList<>();
        // With payment there are five steps starting at "待付款", without it four, so the same
        // currentStep highlights a different label in each mode.
        if (needPayment) {
            steps.add("待付款");
        }
        steps.add("待接单");
        steps.add("待服务");
        steps.add("进行中");
        steps.add("已完成");
    }

    public TimeLineViewHolder createTimeLineViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_line, parent, false);
        return new TimeLineViewHolder(view);
    }

    public void bindTimeLineViewHolder(@NonNull TimeLineViewHolder holder, int position) {
        // The first dot hides its left connector and the last hides its right one, so lines only
        // join adjacent dots; INVISIBLE keeps the space, so the dots stay aligned.
        if (position == 0) {
            holder.lineLeft.setVisibility(View.INVISIBLE);
        } else {
            holder.lineLeft.setVisibility(View.VISIBLE);
        }

        if (position == steps.size() - 1) {
            holder.lineRight.setVisibility(View.INVISIBLE);
        } else {
            holder.lineRight.setVisibility(View.VISIBLE);
        }

        // Dots are numbered from 1.
        holder.tvPoint.setText((position + 1) + "");
        // For example, five steps with currentStep 2 highlight positions 0 and 1 (待付款 and 待接单) and
        // grey out the rest.
        if (position <= currentStep - 1) {//当前步骤（包含当前步骤）之前的，高亮
            holder.tvPoint.setBackgroundResource(R.drawable.banner_ind_select);
            holder.tvStep.setTextColor(context.getResources().getColor(R.color.text_h1));
        } else {//正常的
            holder.tvPoint.setBackgroundResource(R.drawable.banner_ind_unselect_gray);
            holder.tvStep.setTextColor(context.getResources().getColor(R.color.text_h3));
        }

        holder.tvStep.setText(steps.get(position));
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    class TimeLineViewHolder extends RecyclerView.ViewHolder {
        private View lineLeft;
        private TextView tvPoint;
        private TextView tvStep;
        private View lineRight;

        public TimeLineViewHolder(@NonNull View itemView) {
            super(itemView);
            lineLeft = itemView.findViewById(R.id.line_l);
            tvPoint = itemView.findViewById(R.id.tv_point);
            tvStep = itemView.findViewById(R.id.tv_step);
            lineRight = itemView.findViewById(R.id.line_r);
        }
    }
}
