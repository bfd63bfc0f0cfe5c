/*
 * Lays out up to nine thumbnails from a NineGridViewClickAdapter as a grid of equal square cells.
 * setAdapter sets the image, column and row counts, refills the children from cached ImageViews,
 * starts the Glide thumbnail loads and requests layout. onMeasure then works out the cell size
 * from the width and measures every child as that square. onLayout places the children row by row,
 * using the columns and cellSize that the two earlier steps computed. Each cached ImageView keeps
 * a click listener bound to its own index.
 */
package com.syrevan.xianka.wdiget.NineGridView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.wdiget.NineGridView.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine thumbnails: one image as a large square, two or four in two columns, others
 * in three columns. With no images it takes no height.
 */
public class NineGridView extends ViewGroup {

    /**
     * Caps how many images are shown; entries past the ninth in the adapter's list are ignored.
     */
    private static final int MAX_SIZE = 9;

    /**
     * Gap between cells in pixels: 4dp rounded to the nearest pixel, so density 3 gives 12.5 and
     * then 12.
     */
    private final int gridSpacing;
    /**
     * Cache of ImageViews indexed by grid position. It only grows, so views and their
     * position-bound click listeners are reused across setAdapter calls.
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    private NineGridViewClickAdapter adapter;
    private int imageCount;
    private int columns;
    private int rows;
    private int cellSize;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridSpacing = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setAdapter(NineGridViewClickAdapter adapter) {
        this.adapter = adapter;
        List<ImageInfo> infos = adapter != null ? adapter.getImageInfo() : new ArrayList<ImageInfo>();
        // The count chooses the columns: 1 gives 1; 2 or 4 give 2 (a 2x2 block for four); 3 and 5
        // to 9 give 3. A count of 0 also falls through to 3 but gets zero rows.
        imageCount = Math.min(MAX_SIZE, infos.size());
        if (imageCount == 1) {
            columns = 1;
        } else if (imageCount == 2 || imageCount == 4) {
            columns = 2;
        } else {
            columns = 3;
        }
        // Ceiling division, so 5 images in 3 columns give (5+2)/3 = 2 rows.
        rows = imageCount == 0 ? 0 : (imageCount + columns - 1) / columns;

        // All children are removed and re-added so the child count matches imageCount. The views
        // themselves survive in imageViews.
        removeAllViews();
        RequestOptions options = RequestOptions.centerCropTransform()
                .placeholder(new ColorDrawable(0xFFEEEEEE))
                .error(new ColorDrawable(0xFFEEEEEE));
        for (int i = 0; i < imageCount; i++) {
            ImageView imageView = getImageView(i);
            addView(imageView);
            Glide.with(getContext()).load(infos.get(i).getThumbnailUrl()).apply(options).into(imageView);
        }
        requestLayout();
    }

    /**
     * Returns the cached view for a position or creates one. A created view is appended, so the
     * cache stays in position order because setAdapter asks for positions 0, 1, 2 and so on.
     */
    private ImageView getImageView(final int position) {
        ImageView imageView;
        if (position < imageViews.size()) {
            imageView = imageViews.get(position);
        } else {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The listener captures this position. It stays correct because a cached view is
            // always re-added at the same index.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.onImageItemClick(position);
                    }
                }
            });
            imageViews.add(imageView);
        }
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        // With no images or no usable width, the view is only as tall as its padding and the
        // children are left unmeasured.
        if (imageCount > 0 && available > 0) {
            if (imageCount == 1) {
                // A single image gets two thirds of the width. Otherwise the cells are sized for
                // three columns even when there are only two; for example, 330px and 12px spacing
                // give (330-24)/3 = 102px cells.
                cellSize = available * 2 / 3;
            } else {
                cellSize = (available - gridSpacing * 2) / 3;
            }
            // Rows are stacked with gaps only between them, so 2 rows of 102px with 12px spacing
            // add 216px to the padding.
            height += cellSize * rows + gridSpacing * (rows - 1);
            int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
        }
        // The width is taken from the spec size whatever its mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Row-major placement: with 3 columns, child 4 goes to row 1, column 1.
            int row = i / columns;
            int column = i % columns;
            int left = getPaddingLeft() + column * (cellSize + gridSpacing);
            int top = getPaddingTop() + row * (cellSize + gridSpacing);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
