/*
 * Spaces carousel items with half the spacing on each side, so neighbours are a full spacing
 * apart; the first item's left and the last item's right use their own margins.
 */
package com.live.screen.locker.wallpaper.applock.home.home.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HomeTopItemDecoration extends RecyclerView.ItemDecoration {
    int spacing = 0;
    int firstItemLeft = 0;
    int lastItemRight = 0;
    int lastIndex = -1;

    public HomeTopItemDecoration(int firstLeft, int lastRight, int space, int itemCount) {
        this.spacing = space;
        this.firstItemLeft = firstLeft;
        this.lastItemRight = lastRight;
        this.lastIndex = itemCount - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = firstItemLeft;
        } else if (lastIndex > 0 && parent.getChildAdapterPosition(view) == lastIndex) {
            outRect.right = lastItemRight;
        }
    }
}
