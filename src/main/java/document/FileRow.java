package document;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import BrareRo.FileItemView;

/**
 * One row of file tiles. In the grid each tile is one column wide; in the list the one tile spans
 * the row. The tiles start sideOffset in from the row's start edge, and the row is as tall as its
 * tallest tile.
 */
public class FileRow extends ViewGroup {
    int columnWidth, sideOffset;

    public FileRow(Context context) {
        super(context);
    }

    /** Sizes the tiles to the column width, which also decides their thumbnails' size. */
    public void setColumnSize(int columnWidth, int sideOffset) {
        this.columnWidth = columnWidth;
        this.sideOffset = sideOffset;
        for (int i = 0; i < getChildCount(); i++)
            ((FileItemView) getChildAt(i)).setSetSize(columnWidth);
    }

    /** Lets each tile load or drop its thumbnail as it comes on or goes off screen. */
    public void refresh() {
        for (int i = 0; i < getChildCount(); i++)
            ((FileItemView) getChildAt(i)).updateVisibility();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int room = Math.max(0, width - 2 * sideOffset - i * columnWidth);
            child.measure(MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int x = sideOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int left = rtl ? r - l - x - w : x;
            child.layout(left, 0, left + w, child.getMeasuredHeight());
            x += w;
        }
    }
}
