/*
 * Binds a list of wallpaper resources to RecyclerView tiles that show only the icon and reports
 * taps to a listener. The list and tile width are given once in the constructor. The inner holder
 * reads both of them, and the listener, from the adapter. It uses them to size each tile as a 9:16
 * portrait and to resolve taps against the list as it is at click time. The overridden create and
 * bind callbacks just delegate to the public inflateHolder and bindHolder.
 */
package com.live.screen.locker.wallpaper.applock.home.staticw;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;

import java.util.List;

public class StaticWallAdapter extends RecyclerView.Adapter<StaticWallAdapter.WallViewHolder> {

    /**
     * The adapter keeps the caller's list reference rather than a copy, and a null list counts as
     * zero items.
     */
    private List<WallPaperResource> items;

    private OnWallSelectListener listener;

    /**
     * Tile width used to derive the tile height; a value of 0 or less keeps the layout's own
     * height.
     */
    private int itemWidth;

    public StaticWallAdapter(int itemWidth, List<WallPaperResource> items) {
        this.itemWidth = itemWidth;
        this.items = items;
    }

    @Override
    public WallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public WallViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_static_wall, parent, false);
        return new WallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WallViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(WallViewHolder holder, int position) {
        WallPaperResource resource = items.get(position);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default);
        // The placeholder covers the tile while the icon loads, so a recycled tile does not first
        // show the previous item's image.
        Glide.with(holder.itemView.getContext())
                .load(resource.getContent_icon())
                .apply(options)
                .into(holder.icon);
        if (null != holder.nameText) {
            // The name label is hidden on every bind whenever the layout has one.
            holder.nameText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    class WallViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameText;

        public WallViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.static_wall_item_icon);
            nameText = itemView.findViewById(R.id.item_d_name);
            if (itemWidth > 0) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // Integer arithmetic gives a 9:16 tile. A width of 360 gives 640, and a width of
                // 361 gives 641, because 5776 / 9 is rounded down.
                layoutParams.height = itemWidth * 16 / 9;
                itemView.setLayoutParams(layoutParams);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until setListener has been called, and while the position
                    // is unknown (NO_POSITION).
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The position is read at click time, so a tile that has moved since
                        // binding selects its current item.
                        listener.onWallSelected(items.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public void setListener(OnWallSelectListener listener) {
        this.listener = listener;
    }

    public interface OnWallSelectListener {
        void onWallSelected(WallPaperResource resource);
    }
}
