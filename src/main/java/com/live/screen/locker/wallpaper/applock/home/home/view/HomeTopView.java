/*
 * Hosts a horizontal, snapping carousel whose pages are the RecyclerView's inner width. The scroll
 * listener adds each dx to scrollOffset, derives the centred index as scrollOffset / pageWidth,
 * and asks the adapter to select and play it. It then resizes the containers of that item and its
 * two neighbours between baseHeight and baseHeight * minScale. Each setData builds a new adapter;
 * refresh, stopVideo and release forward to the current one, and item clicks go to the listener.
 */
package com.live.screen.locker.wallpaper.applock.home.home.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.home.data.HomeDataTopItem;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;

import java.util.List;

public class HomeTopView extends FrameLayout {

    private RecyclerView recyclerView;
    HomeTopAdapter adapter;
    private Context context;
    int screenWidth = 1080;//屏幕的宽度
    int scrollOffset = 0;//滚动的offset
    int pageWidth = 900;//Item的显示宽度
    /**
     * Updated on every scroll; until then refresh selects index 1.
     */
    int currentPosition = 1;//选中的位置
    private int sideItemSize, centerItemSize;
    float minScale = 0.8f; //最小的缩放比例
    /**
     * Replaced in the constructor by the RecyclerView's layout height.
     */
    int baseHeight = 600;//item的基本高度
    int maxHeight = 480;

    private OnHomeTopItemClickListener listener;


    public HomeTopView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_top_view, this, true);
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        sideItemSize = (int) (screenWidth * 0.8f);
        centerItemSize = sideItemSize;
        recyclerView = findViewById(R.id.recycleView);
        //Item的显示宽度，屏幕滚动的偏移默认
        pageWidth = screenWidth - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        baseHeight = recyclerView.getLayoutParams().height;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // After a fling the snap helper settles the item nearest the centre.
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        // 对原生滚动监听
        recyclerView.addOnScrollListener(scrollListener);

    }

    public void setOnHomeTopViewItemClicked(OnHomeTopItemClickListener l) {
        this.listener = l;

    }

    /**
     * First load starts in the middle, e.g. 5 items gives position 2. On reload the first visible
     * item is the left neighbour, so one is added. Position 0 has no left neighbour and stays 0.
     * Anything outside the new list, or no visible item (-1), falls back to 0.
     */
    public void setData(List<HomeDataTopItem> items) {
        // 选择中间的位置
        int selectedPosition = 0;
        if (items != null && items.size() > 0) {
            selectedPosition = items.size() / 2;
        }
        // 修改的情况使用当前的位置
        if (adapter != null) {
            selectedPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (selectedPosition > 0) {
                selectedPosition = selectedPosition + 1;
            }
            if (items == null || selectedPosition < 0 || selectedPosition >= items.size()) {
                selectedPosition = 0;
            }
        }

        adapter = new HomeTopAdapter(context, items);
        adapter.setOnItemClickListener(new HomeTopAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HomeDataTopItem item) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        adapter.setItemWidth(pageWidth);
        adapter.setHeightRatio(minScale);
        adapter.setItemHeight(baseHeight);
        // Tracking restarts for the new adapter as if the list had scrolled whole pages from the
        // left, e.g. position 2 at width 900 gives 1800.
        scrollOffset = pageWidth * selectedPosition;
        // Runs before setAdapter, so no holder is bound and only the index is stored; playback
        // starts on a later selectPosition, such as the scroll listener's.
        adapter.selectPosition(selectedPosition);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(selectedPosition);
    }

    private void updateCurrentPosition() {
        if (recyclerView != null) {
            // Integer division floors, e.g. offset 1349 with width 900 gives 1; the index changes
            // only at whole multiples.
            currentPosition = scrollOffset / pageWidth;
        } else {
            currentPosition = 0;
        }
        if (adapter != null) {
            adapter.selectPosition(currentPosition);
        }
    }

    private void updateItemHeights() {
        if (recyclerView != null) {
            // Part of a page scrolled past the current index, from 0 to under 1, e.g. (1350 - 900)
            // / 900 = 0.5.
            double scrollLx = Math.abs(scrollOffset - currentPosition * pageWidth) * 1.0 / pageWidth;
            float scrollFraction = (float) Math.max(scrollLx, 0);
            View prevView = null;
            View centerView = null;
            View nextView = null;
            View leftContainer = null;
            View centerContainer = null;
            View rightContainer = null;
            FrameLayout.LayoutParams leftLp = null;
            FrameLayout.LayoutParams centerLp = null;
            FrameLayout.LayoutParams rightLp = null;
            if (currentPosition > 0) {
                prevView = recyclerView.getLayoutManager().findViewByPosition(currentPosition - 1);
            }
            centerView = recyclerView.getLayoutManager().findViewByPosition(currentPosition);
            // findViewByPosition returns null for items off screen; those are left untouched.
            if (currentPosition < recyclerView.getAdapter().getItemCount() - 1) {
                nextView = recyclerView.getLayoutManager().findViewByPosition(currentPosition + 1);
            }
            if (prevView != null) {
                leftContainer = prevView.findViewById(R.id.container);
                if (leftContainer != null) {
                    leftLp = (FrameLayout.LayoutParams) leftContainer.getLayoutParams();
                    if (leftLp != null) {
                        // Neighbours grow as the fraction rises: base 600, minScale 0.8, fraction
                        // 0.5 gives 540; at fraction 0 they are 480. Both neighbours use the same
                        // formula, whichever way the list moves.
                        leftLp.height = (int) (baseHeight * (minScale + (1.0f - minScale) * scrollFraction));
                        leftContainer.setLayoutParams(leftLp);
                    }
                }
            }

            if (centerView != null) {
                centerContainer = centerView.findViewById(R.id.container);
                if (centerContainer != null) {
                    centerLp = (FrameLayout.LayoutParams) centerContainer.getLayoutParams();
                    if (centerLp != null) {
                        // The centre shrinks as neighbours grow, e.g. 600 at fraction 0 and 540 at
                        // 0.5.
                        centerLp.height = (int) (baseHeight * (1.0f + (minScale - 1.0f) * scrollFraction));
                        centerContainer.setLayoutParams(centerLp);
                    }
                }
            }

            if (nextView != null) {
                rightContainer = nextView.findViewById(R.id.container);
                if (rightContainer != null) {
                    rightLp = (FrameLayout.LayoutParams) rightContainer.getLayoutParams();
                    if (rightLp != null) {
                        rightLp.height = (int) (baseHeight * (minScale + (1.0f - minScale) * scrollFraction));
                        rightContainer.setLayoutParams(rightLp);
                    }
                }
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // scrollOffset is built only from these deltas, so it matches the list only while
            // every scroll is reported here.
            scrollOffset += dx;
            updateCurrentPosition();
            updateItemHeights();
        }
    };
    private RecyclerView.OnScrollListener scaleListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
                // 计算缩放系数
                int left = child.getLeft();
                int right = screenWidth - child.getRight();
                float leftScale = left >= 0 && right >= 0 ? Math.min(left, right) * 1.0f / Math.max(left, right) : 0;
                child.setScaleY(minScale + Math.abs(leftScale) * (1 - minScale));
            }
        }
    };

    public void refresh() {
        if (adapter != null) {
            // Passes refresh=true to get past the adapter's early return and restore the centred
            // container to full height.
            adapter.setSelectedPosition(currentPosition, true);
        }
    }

    public void stopVideo() {
        if (adapter != null) {
            adapter.stopVideo();
        }
    }

    public void release() {
        if (adapter != null) {
            // With adapter null, the next setData counts as a first load and starts in the middle.
            adapter.clear();
            adapter = null;
        }
    }

    public interface OnHomeTopItemClickListener {
        void onItemClick(HomeDataTopItem item);
    }
}
