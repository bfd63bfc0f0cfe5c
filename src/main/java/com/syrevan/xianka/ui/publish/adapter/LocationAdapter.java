/*
 * Feeds a list widget with AMap PoiItem search results, inflating location_item rows and showing a
 * check icon on the selected row. getView reuses rows through a LocationViewHolder kept in each
 * view's tag, and bind reads the shared items list and selectedIndex when the row is drawn.
 * setItems and setSelectedIndex only change state, so the caller has to trigger a redraw, such as
 * notifyDataSetChanged, for the change to show.
 */
package com.syrevan.xianka.ui.publish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.syrevan.xianka.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {
    private Context context;
    private List<PoiItem> items;
    /**
     * Starts at 0, so the first row carries the check until the caller picks another.
     */
    private int selectedIndex = 0;

    public LocationAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setItems(List<PoiItem> items) {
        // Keeps the caller's list itself rather than a copy, so later edits to that list appear on
        // the next redraw.
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LocationViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.location_item, parent, false);
            holder = new LocationViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (LocationViewHolder) view.getTag();
        }
        holder.bind(position);

        return view;
    }

    class LocationViewHolder {

        TextView titleView;
        TextView subtitleView;
        ImageView checkView;

        public LocationViewHolder(View view) {
            titleView = view.findViewById(R.id.text_title);
            subtitleView = view.findViewById(R.id.text_title_sub);
            checkView = view.findViewById(R.id.image_check);
        }

        public void bind(final int position) {
            // A position past the end returns early and leaves the row showing whatever it showed
            // before.
            if (position >= items.size()) {
                return;
            }
            PoiItem item = items.get(position);
            titleView.setText(item.getTitle());
            // City, area and snippet are joined with no separator between them.
            subtitleView.setText(item.getCityName() + item.getAdName() + item.getSnippet());
            checkView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            // Row 0 shows only its title, and every other row also shows the address line.
            subtitleView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
