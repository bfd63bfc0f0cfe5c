/*
 * Shows a custom dislike dialog for the ad SDK. The constructor flattens the given filter words
 * into one list. onCreate binds that list to the list view through the inner adapter. A tap
 * dismisses the dialog and passes the chosen word to the callback set by setDislikeCallback. The
 * list view id looked up in onCreate is the same id returned by getTTDislikeListViewIds.
 */
package com.cmcm.cmgame.feedad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.cmcm.cmgame.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {
    /**
     * Built once in the constructor and never null, because flattenWords always returns a new
     * list, even for null input.
     */
    final List<FilterWord> filterWords;
    private DislikeCallback dislikeCallback;

    public DislikeDialog(@NonNull Context context, List<FilterWord> filterWords) {
        super(context);
        this.filterWords = flattenWords(filterWords);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This id must match the one returned by getTTDislikeListViewIds.
        TTDislikeListView listView = findViewById(R.id.cmgame_sdk_lv_dislike_custom);
        listView.setAdapter(new FilterWordAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the callback runs, and it also closes when no callback
                // is set.
                dismiss();
                if (dislikeCallback != null) {
                    FilterWord filterWord;
                    try {
                        // Any failure reading the item is swallowed and passed on as a null word,
                        // so onWordSelected must accept null.
                        filterWord = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable ignore) {
                        filterWord = null;
                    }
                    dislikeCallback.onWordSelected(filterWord);
                }

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_dialog_dislike_custom;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.cmgame_sdk_lv_dislike_custom};
    }

    // 将有二级选角按钮展开
    private List<FilterWord> flattenWords(List<FilterWord> rawWords) {
        // Recurses into the options of each word that has second options, so only leaf words reach
        // the result. For example, [A, B{B1, B2}, C] becomes [A, B1, B2, C]. A null list, at any
        // level, adds nothing.
        List<FilterWord> result = new ArrayList<>();
        if (rawWords != null) {
            for (FilterWord filterWord : rawWords) {
                if (filterWord.hasSecondOptions()) {
                    result.addAll(flattenWords(filterWord.getOptions()));
                } else {
                    result.add(filterWord);
                }
            }
        }
        return result;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    public void setDislikeCallback(DislikeCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    public interface DislikeCallback {

        void onWordSelected(FilterWord word);

    }

    class FilterWordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 自定义自己的Item的模板
            TextView textView = new TextView(getContext());
            // A new TextView is built for every row, and convertView is never reused.
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            FilterWord item = (FilterWord) getItem(position);
            // This fixed label is used when the item is null.
            String name = "不喜欢";
            if (item != null) {
                name = item.getName();
            }
            textView.setText(name);
            return textView;
        }
    }


}
