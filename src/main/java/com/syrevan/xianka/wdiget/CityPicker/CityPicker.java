/*
 * Builds the picker through a builder that holds the activity weakly and hands its settings to a
 * PickerFragment, shown as a full-screen dialog under one fragment tag. The fragment reads and
 * sorts the city asset, then flattens headers, the located-city row and the cities into one row
 * list. It shows that list in a RecyclerView with a letter bar that scrolls to the matching
 * header. Location results come back through locateComplete, which finds the fragment by tag and
 * rebinds the located row; picks, cancels and location requests go out through the listener.
 */
package com.syrevan.xianka.wdiget.CityPicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.xianka.wdiget.CityPicker.adapter.OnPickListener;
import com.syrevan.xianka.wdiget.CityPicker.model.City;
import com.syrevan.xianka.wdiget.CityPicker.model.HotCity;
import com.syrevan.xianka.wdiget.CityPicker.model.LocatedCity;
import com.syrevan.xianka.wdiget.CityPicker.view.SideIndexBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Full-screen city picker: the located city, the hot cities, then every city of the asset
 * cities.txt by letter, with a letter bar. Built with from(activity)...show(); a later
 * from(activity).locateComplete(city, state) updates the located city of the picker on screen.
 */
public class CityPicker {
    /**
     * Fragment tag, so that show replaces an earlier picker and locateComplete can find the
     * current one.
     */
    private static final String TAG = "CityPicker";
    private static final String CITY_ASSET = "cities.txt";
    // Located-city states.
    private static final int LOCATING = 123;
    private static final int SUCCESS = 132;

    /**
     * Weak, so a builder that is kept around does not hold a finished activity in memory.
     */
    private final WeakReference<FragmentActivity> activity;
    private boolean enableAnim;
    private LocatedCity locatedCity;
    private List<HotCity> hotCities;
    private OnPickListener onPickListener;

    private CityPicker(FragmentActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity);
    }

    public CityPicker enableAnimation(boolean enable) {
        this.enableAnim = enable;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity locatedCity) {
        this.locatedCity = locatedCity;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> hotCities) {
        this.hotCities = hotCities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener onPickListener) {
        this.onPickListener = onPickListener;
        return this;
    }

    public void show() {
        FragmentActivity host = activity.get();
        // Nothing is shown once the activity is gone or finishing.
        if (host == null || host.isFinishing()) {
            return;
        }
        FragmentManager manager = host.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // An existing picker is removed in the same transaction, so the new one replaces it.
        Fragment old = manager.findFragmentByTag(TAG);
        if (old != null) {
            transaction.remove(old);
        }
        PickerFragment fragment = new PickerFragment();
        fragment.setup(enableAnim, locatedCity, hotCities, onPickListener);
        // show adds the fragment under the tag and commits the transaction.
        fragment.show(transaction, TAG);
    }

    /**
     * Gives the picker on screen (if any) the result of a location request: the city and its state
     * (132 success; another state than 123, locating, shows a failed location).
     */
    public void locateComplete(LocatedCity location, int state) {
        FragmentActivity host = activity.get();
        if (host == null) {
            return;
        }
        // The lookup is by tag, so a new builder from the same activity reaches the picker that
        // another builder opened.
        Fragment fragment = host.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof PickerFragment) {
            ((PickerFragment) fragment).locationChanged(location, state);
        }
    }

    /**
     * Reads the asset line by line as UTF-8, skipping blank lines, lines starting with # and lines
     * with fewer than four comma fields; extra fields are ignored. On a read error the error is
     * logged, and the cities read so far are still sorted and returned, so a missing asset gives
     * an empty list.
     */
    static List<City> readCities(Context context) {
        List<City> cities = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CITY_ASSET), Charset.forName("UTF-8")));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // name,province,pinyin,code
                String[] fields = line.split(",");
                if (fields.length >= 4) {
                    cities.add(new City(fields[0].trim(), fields[1].trim(), fields[2].trim(), fields[3].trim()));
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + CITY_ASSET, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Sorted by pinyin ignoring case; buildRows relies on this order to group cities under
        // headers.
        Collections.sort(cities, new Comparator<City>() {
            @Override
            public int compare(City o1, City o2) {
                return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
            }
        });
        return cities;
    }

    /**
     * The picker screen. Only shown through CityPicker.show; one recreated by the system has no
     * listener and closes itself.
     */
    public static class PickerFragment extends DialogFragment {
        /**
         * Row types. The located row shares the city view type, so it is clickable and styled like
         * a city.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_LOCATED = 1;
        private static final int TYPE_CITY = 2;

        private boolean enableAnim;
        private LocatedCity locatedCity;
        private List<HotCity> hotCities;
        private OnPickListener listener;
        /**
         * SUCCESS, LOCATING or whatever state locateComplete passed; locatedText shows any other
         * value as a failed location.
         */
        private int locateState;
        /**
         * Limits the automatic location request to once per fragment instance, since onStart runs
         * again each time the picker returns to the foreground.
         */
        private boolean locateAsked;
        private final List<Row> rows = new ArrayList<>();
        private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
        private LinearLayoutManager layoutManager;

        /**
         * Called by CityPicker.show before the fragment is shown; these fields are not saved, so a
         * recreated fragment has them unset.
         */
        void setup(boolean enableAnim, LocatedCity locatedCity, List<HotCity> hotCities, OnPickListener listener) {
            this.enableAnim = enableAnim;
            this.locatedCity = locatedCity;
            this.hotCities = hotCities;
            this.listener = listener;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A no-title light theme; onActivityCreated then stretches the window to fill the
            // screen.
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Context context = inflater.getContext();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            FrameLayout titleBar = new FrameLayout(context);
            TextView cancel = new TextView(context);
            cancel.setText("取消");
            cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            cancel.setTextColor(Color.parseColor("#333333"));
            cancel.setGravity(Gravity.CENTER_VERTICAL);
            // dp rounds to the nearest pixel: 16dp at density 2.75 is (int)(44 + 0.5) = 44 px.
            cancel.setPadding(dp(16), 0, dp(16), 0);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
            });
            titleBar.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
            TextView title = new TextView(context);
            title.setText("选择城市");
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setTextColor(Color.BLACK);
            titleBar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

            FrameLayout body = new FrameLayout(context);
            RecyclerView recyclerView = new RecyclerView(context);
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            body.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView overlay = new TextView(context);
            overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            overlay.setTextColor(Color.WHITE);
            overlay.setGravity(Gravity.CENTER);
            overlay.setBackgroundColor(Color.parseColor("#99000000"));
            body.addView(overlay, new FrameLayout.LayoutParams(dp(64), dp(64), Gravity.CENTER));
            SideIndexBar sideIndexBar = new SideIndexBar(context);
            body.addView(sideIndexBar, new FrameLayout.LayoutParams(dp(24), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            // A located city given up front counts as a success; otherwise the row shows the
            // locating text until onStart asks for one.
            locateState = locatedCity != null ? SUCCESS : LOCATING;
            // The rows must exist before the adapter is attached, since the adapter reads the list
            // directly.
            buildRows(context);
            adapter = new CityAdapter();
            recyclerView.setAdapter(adapter);
            sideIndexBar.setOverlayTextView(overlay).setOnIndexChangedListener(new SideIndexBar.OnIndexTouchedChangedListener() {
                @Override
                public void onIndexChanged(String index, int position) {
                    // Only the letter is used; the bar's position argument is ignored in favour of
                    // a search through the rows.
                    scrollToSection(index);
                }
            });
            return root;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Dialog dialog = getDialog();
            Window window = dialog != null ? dialog.getWindow() : null;
            if (window != null) {
                // The size is set once the dialog's window exists; MATCH_PARENT on both axes makes
                // the picker cover the screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (enableAnim) {
                    // Uses the platform's input-method animation for opening and closing.
                    window.setWindowAnimations(android.R.style.Animation_InputMethod);
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            if (listener == null) {
                dismissAllowingStateLoss();
                return;
            }
            if (locateState == LOCATING && locatedCity == null && !locateAsked) {
                // No located city yet: ask for one once when the picker opens.
                locateAsked = true;
                listener.onLocate();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Cancelling covers the cancel text and the back key; a pick dismisses without calling
            // onCancel.
            if (listener != null) {
                listener.onCancel();
            }
        }

        void locationChanged(LocatedCity location, int state) {
            // A null location keeps the previous city but still takes the new state, so a failed
            // result turns the row into the retry text.
            if (location != null) {
                locatedCity = location;
            }
            locateState = state;
            // Redraws only the located row, and nothing before onCreateView has created the
            // adapter.
            if (adapter != null) {
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i).type == TYPE_LOCATED) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }

        /**
         * Row order: the current-location header and row; then the hot cities under their header,
         * when there are any; then each asset city, under a new header whenever its section
         * differs from the previous city's.
         */
        private void buildRows(Context context) {
            rows.clear();
            rows.add(new Row(TYPE_HEADER, "当前定位", null));
            rows.add(new Row(TYPE_LOCATED, null, null));
            if (hotCities != null && !hotCities.isEmpty()) {
                rows.add(new Row(TYPE_HEADER, "热门城市", null));
                for (HotCity city : hotCities) {
                    rows.add(new Row(TYPE_CITY, city.getName(), city));
                }
            }
            String section = null;
            for (City city : readCities(context)) {
                if (!city.getSection().equals(section)) {
                    section = city.getSection();
                    rows.add(new Row(TYPE_HEADER, section, null));
                }
                rows.add(new Row(TYPE_CITY, city.getName(), city));
            }
        }

        private void scrollToSection(String section) {
            for (int i = 0; i < rows.size(); i++) {
                Row row = rows.get(i);
                // Matches the first header with that text; if none matches, the list stays where
                // it is.
                if (row.type == TYPE_HEADER && section.equals(row.text)) {
                    layoutManager.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        }

        private void onRowClick(int position) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or rebound, and such taps are ignored.
            if (position < 0 || position >= rows.size()) {
                return;
            }
            Row row = rows.get(position);
            if (row.type == TYPE_CITY) {
                // The position passed on is the row's index in the whole list, headers included.
                pick(position, row.city);
            } else if (row.type == TYPE_LOCATED) {
                if (locateState == SUCCESS && locatedCity != null) {
                    pick(position, locatedCity);
                } else {
                    // Not located yet or failed: ask again.
                    locateState = LOCATING;
                    // Redrawing the row shows the locating text at once, before the listener
                    // reports back.
                    adapter.notifyItemChanged(position);
                    if (listener != null) {
                        listener.onLocate();
                    }
                }
            }
        }

        private void pick(int position, City city) {
            // Dismisses with state loss allowed, so a pick made after the activity saved its state
            // does not throw; then it reports the pick.
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onPick(position, city);
            }
        }

        private String locatedText() {
            // SUCCESS without a city also falls through to the failed text.
            if (locateState == SUCCESS && locatedCity != null) {
                return locatedCity.getName();
            } else if (locateState == LOCATING) {
                return "正在定位…";
            }
            return "定位失败，点击重试";
        }

        private int dp(float dp) {
            return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
        }

        /**
         * Header rows carry their text; city rows carry a name and the City; the located row
         * carries neither, and its text comes from locatedText at bind time.
         */
        private static class Row {
            final int type;
            final String text;
            final City city;

            Row(int type, String text, City city) {
                this.type = type;
                this.text = text;
                this.city = city;
            }
        }

        private class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            @Override
            public int getItemViewType(int position) {
                return rows.get(position).type == TYPE_HEADER ? TYPE_HEADER : TYPE_CITY;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (viewType == TYPE_HEADER) {
                    textView.setPadding(dp(16), dp(6), dp(16), dp(6));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    textView.setTextColor(Color.parseColor("#999999"));
                    textView.setBackgroundColor(Color.parseColor("#F4F4F4"));
                } else {
                    textView.setPadding(dp(16), dp(14), dp(40), dp(14));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    textView.setTextColor(Color.parseColor("#333333"));
                    textView.setBackgroundColor(Color.WHITE);
                }
                final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(textView) {
                };
                // Headers get no click listener, so tapping them does nothing.
                if (viewType != TYPE_HEADER) {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, so it stays correct after items
                            // have been inserted or rebound.
                            onRowClick(holder.getAdapterPosition());
                        }
                    });
                }
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Row row = rows.get(position);
                ((TextView) holder.itemView).setText(row.type == TYPE_LOCATED ? locatedText() : row.text);
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        }
    }
}
