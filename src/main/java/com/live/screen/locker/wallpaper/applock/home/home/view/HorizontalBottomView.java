/*
 * Shows a subgroup's wallpapers in a horizontally scrolling RecyclerView with fixed-size items.
 * The item size starts at a quarter of the screen width with a 16:9 height, and updateItemSize can
 * replace it. setData then builds a WallpaperAdapter with the size current at that moment and
 * forwards its clicks, tagged with the sub name, to the inherited listener.
 */
package com.live.screen.locker.wallpaper.applock.home.home.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.data.WallResourceSubGroup;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;

public class HorizontalBottomView extends HomeBottomView {

    int itemWidth = 0;
    int itemHeight = 0;
    int spacing = 0;
    private RecyclerView recyclerView;
    WallpaperAdapter adapter;
    HomeTopItemDecoration itemDecoration;
    private Context context;

    public HorizontalBottomView(Context context, int spacing) {
        super(context);
        this.context = context;
        this.spacing = spacing;
        // On a 1080 px screen this gives 270 px wide by 270*16/9 = 480 px tall, using integer
        // arithmetic.
        itemWidth = ScreenUtils.getScreenWidth(context) / 4;
        itemHeight = itemWidth * 16 / 9;
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_bottom_view1, this, true);
        recyclerView = findViewById(R.id.recycleView);
        // Keeps up to five off-screen item views ready for reuse before they go back to the shared
        // pool.
        recyclerView.setItemViewCacheSize(5);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Must run before setData to take effect, because the adapter copies the size when it is
     * created. With a 1080 px screen, spacing 20 and 3.5 columns, width is (1080 - 4.5*20)/3.5 =
     * 282 after truncation, and proportion 0.75 gives height 376. A positive maxHeight caps the
     * height only.
     */
    public void updateItemSize(float columns, float proportion, int maxHeight) {
        itemWidth = ScreenUtils.getScreenWidth(context);
        itemWidth = (int) ((itemWidth - (columns + 1) * spacing) / columns);
        itemHeight = (int) (itemWidth / proportion + 0.5f);
        if (maxHeight > 0) {
            if (itemHeight > maxHeight) {
                itemHeight = maxHeight;
            }
        }
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    @Override
    public void setData(WallResourceSubGroup group) {
        super.setData(group);
        if (group != null && group.getData() != null && group.getData().size() > 0) {
            adapter = new WallpaperAdapter(group.getData(), itemWidth, itemHeight);
            // The previous decoration is removed first, because RecyclerView keeps every added
            // decoration and their offsets would stack on each call.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }

            adapter.setOnItemClickListener(new WallpaperAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(WallPaperResource resource) {
                    if (bottomItemListener != null) {
                        bottomItemListener.onItemClicked(subName, resource);
                    }
                }
            });

            itemDecoration = new HomeTopItemDecoration(spacing, spacing, spacing, adapter.getItemCount());
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(adapter);
        } else {
            // A null or empty group clears the list by dropping the adapter.
            recyclerView.setAdapter(null);
        }
    }
}
