/*
 * Item decoration for a GridLayoutManager that gives every cell a left and top gap of the same
 * size and the cell ending each row an extra right gap, so a row of n cells carries n + 1
 * horizontal gaps.
 */
package com.live.screen.locker.wallpaper.applock.home;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacingPixels) {
        this.spacing = spacingPixels;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast below requires a GridLayoutManager on the list; a span count of 0 or less
        // leaves the offsets untouched. With 3 spans, positions 2, 5 and 8 end a row.
        int position = parent.getChildAdapterPosition(view);

        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = gridLayoutManager.getSpanCount();
        if(spanCount<=0){
            return;
        }

        // 处理水平方向间距
        if ((position + 1) % spanCount != 0) {
            // 除了最后一列，只设置左、上间距
            outRect.set(spacing, spacing, 0, 0);
        } else {
            // 最后一列，左右间距都设置
            outRect.set(spacing, spacing, spacing, 0);
        }
    }
}
