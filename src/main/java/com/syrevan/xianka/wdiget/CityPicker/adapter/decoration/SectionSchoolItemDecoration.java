/*
 * Draws letter headers for a school list grouped by SchoolBean.getSection. getItemOffsets opens a
 * gap of headerHeight above each row that begins a section, onDraw paints a header into that gap
 * beneath the rows, and onDrawOver paints one more header, for the topmost visible row, above
 * everything so it stays pinned. It reads its own reference to the school list, so that list must
 * hold the same items in the same order as the adapter's.
 */
package com.syrevan.xianka.wdiget.CityPicker.adapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrevan.xianka.wdiget.CityPicker.model.SchoolBean;

import java.util.List;

/**
 * Puts a letter header above the first school of each section, and keeps the header of the top
 * row pinned to the top of the list (pushed up by the next section's header).
 */
public class SectionSchoolItemDecoration extends RecyclerView.ItemDecoration {

    private final List<SchoolBean> schools;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int headerHeight;
    private final int textLeft;

    public SectionSchoolItemDecoration(Context context, List<SchoolBean> schools) {
        this.schools = schools;
        float density = context.getResources().getDisplayMetrics().density;
        // Both sizes truncate: at density 3 the header is 84px tall and the text is inset 48px.
        headerHeight = (int) (28 * density);
        textLeft = (int) (16 * density);
        backgroundPaint.setColor(Color.parseColor("#F4F4F4"));
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    private String sectionOf(int position) {
        if (schools == null || position < 0 || position >= schools.size()) {
            return null;
        }
        return schools.get(position).getSection();
    }

    private boolean startsSection(int position) {
        String section = sectionOf(position);
        // A row starts a section when it is the first row or its section differs from the row
        // above; an out-of-range position such as RecyclerView.NO_POSITION has no section and so
        // never starts one.
        return section != null && (position == 0 || !section.equals(sectionOf(position - 1)));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, startsSection(position) ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsSection(position)) {
                // Subtracting the top margin puts the header's bottom edge where the row's margin
                // begins, so the header fills the gap opened by getItemOffsets.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawHeader(c, left, right, bottom - headerHeight, sectionOf(position));
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        // The first child is the topmost row on screen, so its section is the one pinned.
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        String section = sectionOf(position);
        if (section == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // The next section's header pushes the pinned one up.
        if (startsSection(position + 1) && first.getBottom() < top + headerHeight) {
            // The push only applies when the next row begins a new section; the pinned header's
            // bottom then follows the first row's bottom, which is where the next header starts.
            // With headerHeight 84, paddingTop 0 and a first row ending at 50, top becomes -34 and
            // the header is partly scrolled off.
            top = first.getBottom() - headerHeight;
        }
        drawHeader(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(), top, section);
    }

    private void drawHeader(Canvas c, int left, int right, int top, String section) {
        c.drawRect(left, top, right, top + headerHeight, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Shifting the middle by half of ascent plus descent centres the glyphs: with ascent -30
        // and descent 8 the baseline lands 11px below the header's middle.
        float baseline = top + headerHeight / 2f - (metrics.ascent + metrics.descent) / 2;
        c.drawText(section, left + textLeft, baseline, textPaint);
    }
}
