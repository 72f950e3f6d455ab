/*
 * Horizontal strip of wallpaper thumbnails, sized so three fit across the screen width with equal
 * gaps, each tile in 9:16 portrait. init() inflates the layout, sets a horizontal layout manager
 * and a spacing decoration, and precomputes the tile size and total strip height, which the view
 * holders and getViewHeight() read. setRecommendData() installs a new adapter on each call. Glide
 * loads each item's content_zip value as its image, and a tap hands the tapped resource to the
 * listener.
 */
package com.live.screen.locker.wallpaper.applock.widget.liverec;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;

import java.util.List;

public class LiveRecommendView extends FrameLayout {

    /**
     * Used only in the sizing math; the list scrolls and can hold any number of items.
     */
    private int columnCount = 3;
    private int itemWidth;
    private int itemHeight;
    private int viewHeight;

    private RecyclerView recyclerView;

    private OnRecommendClickListener listener;

    public LiveRecommendView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LiveRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_recommend, this, true);

        recyclerView = findViewById(R.id.recommend_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The same dimension serves as the gap between tiles and as the vertical padding counted
        // in viewHeight.
        int margin = (int) getContext().getResources().getDimension(R.dimen.view_live_recommend_item_margin);
        recyclerView.addItemDecoration(new SpaceItemDecoration(margin));

        // Three tiles plus four gaps fill the screen: for a 1080 px screen and a 12 px margin,
        // (1080 - 4*12) / 3 = 344 px wide.
        itemWidth = (ScreenUtils.getScreenWidth(getContext()) - (columnCount + 1) * margin) / columnCount;
        // Integer math truncates, e.g. 344 * 16 / 9 = 5504 / 9 = 611 px tall.
        itemHeight = itemWidth * 16 / 9;
        // Tile height plus two margins plus the text area dimension; the parent reads it through
        // getViewHeight() to size this view.
        viewHeight = (int) (itemHeight + margin * 2 + getContext().getResources().getDimension(R.dimen.view_live_recommend_h_text));
    }

    public void setRecommendData(List<WallPaperResource>  data) {
        // Each call replaces the adapter, so the list rebinds from scratch; null data gives zero
        // items.
        if (recyclerView != null) {
            recyclerView.setAdapter(new RecommendAdapter(data));
        }
    }

    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int margin;

        public SpaceItemDecoration(int margin) {
            this.margin = margin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every tile gets a left margin and the last also gets a right one, so the row has a
            // gap before the first tile and after the last, matching the (columnCount + 1) margins
            // in the width math.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.set(margin, 0, margin, 0);
            } else {
                outRect.set(margin, 0, 0, 0);
            }
        }
    }

    class RecommendAdapter extends RecyclerView.Adapter {
        private List<WallPaperResource> data;

        public RecommendAdapter(List<WallPaperResource> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemViewHolder is the only place holders are made.
            bindItem((RecommendViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            if (data != null) {
                return data.size();
            }

            return 0;
        }

        public RecommendViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new RecommendViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_live_wall_recommend, parent, false));
        }

        public void bindItem(RecommendViewHolder holder, int position) {
            // Loads the item's getContent_zip() value into the tile's ImageView through Glide,
            // using this view's context.
            Glide.with(getContext()).load(data.get(position).getContent_zip()).into(holder.icon);
        }

        class RecommendViewHolder extends RecyclerView.ViewHolder {

            private ImageView icon;

            public RecommendViewHolder(View itemView) {
                super(itemView);

                // Takes the layout params the inflater built against the parent, then overrides
                // them with the precomputed tile size, so every tile has the same size whatever
                // the item XML says.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
                itemView.setLayoutParams(params);

                icon = itemView.findViewById(R.id.live_wall_rec_icon);

                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition() is NO_POSITION while an item is being removed or
                        // rebound; the check keeps data.get from being called with -1.
                        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                            listener.onItemClick(data.get(getAdapterPosition()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Fixed at construction from the screen width, so it does not change with the data.
     */
    public int getViewHeight() {
        return viewHeight;
    }

    public void setListener(OnRecommendClickListener listener) {
        this.listener = listener;
    }

    public interface OnRecommendClickListener {
        void onItemClick(WallPaperResource data);
    }
}
