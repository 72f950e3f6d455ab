/*
 * Binds a list of wallpaper resources to grid cells that show a thumbnail and report taps. Each
 * view holder sizes its cell to a 9:16 portrait shape from the width given at construction. It
 * forwards clicks, by adapter position, to the single listener set through setOnItemClickListener.
 */
package com.live.screen.locker.wallpaper.applock.home.live;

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

public class LiveWallAdapter extends RecyclerView.Adapter<LiveWallAdapter.LiveWallViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(WallPaperResource bean);
    }

    /**
     * Held by reference, not copied; a null list shows an empty grid.
     */
    private List<WallPaperResource> wallPapers;
    private int itemWidth;
    private OnItemClickListener listener;

    public LiveWallAdapter(int itemWidth, List<WallPaperResource> wallpaper) {
        this.itemWidth = itemWidth;
        this.wallPapers = wallpaper;
    }

    @Override
    public LiveWallViewHolder onCreateViewHolder(ViewGroup parent,

                                                 int viewType) {
        return new LiveWallViewHolder(LayoutInflater.from
                (parent.getContext()).
                inflate(R.layout.item_live_wall, parent,
                        false));
    }

    @Override
    public void onBindViewHolder(LiveWallViewHolder holder,
                                 int position) {
        WallPaperResource bean = wallPapers.get(position);
        // The thumbnail comes from the content_zip field, and icon_default shows while it loads.
        Glide.with(holder.itemView.getContext()).load(bean.getContent_zip())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_default)).into(holder.icon);
        // The name label, if the layout has one, is always hidden.
        if (holder.name != null) {
            holder.name.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return wallPapers != null ? wallPapers.size() : 0;
    }

    class LiveWallViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        private TextView name;

        public LiveWallViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.live_wall_item_icon);
            name = itemView.findViewById(R.id.item_d_name);
            // A width of zero or less keeps the layout's own height.
            if (itemWidth > 0) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // Integer math: a 480 px width gives 480 * 16 / 9 = 853 px height.
                layoutParams.height = itemWidth * 16 / 9;
                itemView.setLayoutParams(layoutParams);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the item is being removed or is not laid out yet, so the
                    // tap is ignored rather than indexing the list with -1.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(wallPapers.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
