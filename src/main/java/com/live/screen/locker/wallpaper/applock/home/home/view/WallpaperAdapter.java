/*
 * RecyclerView adapter that shows a list of wallpaper resources as fixed-size tiles.
 * createItemViewHolder inflates each tile at the width and height given to the constructor, and
 * bindItemViewHolder fills it with the resource at that position. Each holder's click listener
 * looks the resource up again by adapter position and passes it to the OnItemClickListener. The
 * list is kept by reference, so the adapter reads whatever it holds at bind and click time.
 */
package com.live.screen.locker.wallpaper.applock.home.home.view;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class WallpaperAdapter extends RecyclerView.Adapter {
    private List<WallPaperResource> resources;
    private int itemWidth;
    private int itemHeight;
    WallpaperAdapter.OnItemClickListener clickListener;

    /**
     * The cast holds because createItemViewHolder only ever returns ItemViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItemViewHolder((ItemViewHolder) holder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public WallpaperAdapter(List<WallPaperResource> resources, int itemWidth, int itemHeight) {
        this.resources = resources;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the RecyclerView as parent but not attached, so the root gets layout
        // params from that parent that can be cast and resized. Every tile ends up exactly
        // itemWidth by itemHeight, whatever the layout declares.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_bottom_item, parent, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rootView.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.width = itemWidth;
        params.height = itemHeight;
        rootView.setLayoutParams(params);
        return new WallpaperAdapter.ItemViewHolder(rootView);
    }

    public void bindItemViewHolder(WallpaperAdapter.ItemViewHolder holder, int pos) {
        // Positions outside the list bind nothing. The badge shows when the resource has a video
        // or a filter name, and the name is set even though the holder hides its text view.
        if (resources != null && pos >= 0 && pos < resources.size()) {
            WallPaperResource resource = resources.get(pos);
            holder.setName(resource.getContent_name_en());
            if (TextUtils.isEmpty(resource.getContent_video())) {
                if (TextUtils.isEmpty(resource.getFilter_name())) {
                    holder.setVideoVisible(false);
                } else {
                    holder.setVideoVisible(true);
                }
            } else {
                holder.setVideoVisible(true);
            }

            RequestOptions option =
                    new RequestOptions()
                            .placeholder(R.mipmap.icon_default);
            // Glide loads content_zip into the icon through the item view's context, with the
            // default icon as placeholder.
            Glide.with(holder.itemView.getContext())
                    .load(resource.getContent_zip())
                    .apply(option)
                    .into(holder.iconView);

        }
    }

    @Override
    public int getItemCount() {
        if (resources != null) {
            return resources.size();
        }
        return 0;
    }

    public void setOnItemClickListener(WallpaperAdapter.OnItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Non-static inner class, so its click listener reads the adapter's current clickListener and
     * resources, and a listener set after the holders exist still receives clicks.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        View videoView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon_imgView);
            nameView = itemView.findViewById(R.id.item_name_textView);
            if (nameView != null) {
                nameView.setVisibility(View.GONE);
            }
            videoView = itemView.findViewById(R.id.item_video);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null && resources != null) {
                        // getAdapterPosition returns NO_POSITION (-1) while the item is being
                        // removed or after the data changed without a layout pass, and the range
                        // check drops those clicks.
                        int pos = getAdapterPosition();
                        if (pos >= 0 && pos < resources.size()) {
                            WallPaperResource resource = resources.get(pos);
                            clickListener.onItemClick(resource);
                        }
                    }

                }
            });
        }

        public void setName(String name) {
            if (nameView != null) {
                nameView.setText(name);
            }
        }

        public void setVideoVisible(boolean visible) {
            if (videoView != null) {
                videoView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(WallPaperResource resource);
    }
}
