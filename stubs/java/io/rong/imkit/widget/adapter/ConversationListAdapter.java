// Stands in for RongCloud's IM SDK (not served): the rows of the conversation list; apps override newView/bindView.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
    private final List<UIConversation> items = new ArrayList<>();

    /**
     * This stub ignores the context, and rows take their context from the parent in getView;
     * RongCloud's adapter instead keeps it to inflate its own row layout.
     */
    public ConversationListAdapter(Context context) {
    }

    public void addCollection(Collection<UIConversation> collection) {
        items.addAll(collection);
    }

    public void removeAll() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent.getContext(), position, parent);
        bindView(view, position, items.get(position));
        return view;
    }

    /** A plain row: title over the latest message's summary. */
    protected View newView(Context context, int position, ViewGroup group) {
        return new TextView(context);
    }

    protected void bindView(View v, int position, UIConversation data) {
        ((TextView) v).setText(data.getUIConversationTitle() + "\n" + data.getConversationContent());
    }
}
