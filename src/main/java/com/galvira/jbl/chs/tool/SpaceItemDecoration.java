package com.galvira.jbl.chs.tool;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** gaps between the items: left and bottom of each, and none left of the first column */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left, bottom, spanCount;

    public SpaceItemDecoration(int left, int bottom, int spanCount) {
        this.left = left;
        this.bottom = bottom;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = bottom;
        outRect.left = parent.getChildAdapterPosition(view) % spanCount == 0 ? 0 : left;
    }
}
