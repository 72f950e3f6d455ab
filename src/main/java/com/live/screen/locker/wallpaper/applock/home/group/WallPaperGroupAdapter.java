/*
 * Binds a list of wallpaper resources to grid cells. Each cell loads the resource's thumbnail with
 * Glide, hides its name text, and shows a hint icon for video or filter wallpapers. The column
 * width given at construction fixes every cell's height. A tap passes the resource at the cell's
 * current position to the listener set through setOnItemClickListener. The list is kept as given
 * and never modified here.
 */
package com.live.screen.locker.wallpaper.applock.home.group;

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

public class WallPaperGroupAdapter extends RecyclerView.Adapter {
    private int itemWidth;
    private List<WallPaperResource> items;
    private OnItemClickListener itemClickListener;

    /**
     * A columnWidth of zero or less keeps the layout's own height; a null list shows no items.
     */
    public WallPaperGroupAdapter(int columnWidth, List<WallPaperResource> items) {
        this.itemWidth = columnWidth;
        this.items = items;
    }

    public GroupItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new GroupItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_group, parent, false));
    }

    /**
     * Out-of-range positions, a null list and null entries are skipped, so a recycled cell keeps
     * whatever it showed before.
     */
    public void bindItem(GroupItemViewHolder holder, int position) {
        if (items != null && position >= 0 && position < items.size()) {
            WallPaperResource resource = items.get(position);
            if (resource != null) {
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_default);
                // content_zip is loaded as the thumbnail image, with the default icon showing
                // until it arrives.
                Glide.with(holder.itemView.getContext()).load(resource.getContent_zip()).apply(options).into(holder.icon);
                // The hint icon is updated only when the layout contains the name text view.
                if (holder.nameText != null) {
                    holder.nameText.setVisibility(View.GONE);
                    // The hint icon marks video and filter wallpapers
                    if (TextUtils.isEmpty(resource.getContent_video())){
                        if (TextUtils.isEmpty(resource.getFilter_name())){
                            holder.videoHintIcon.setVisibility(View.GONE);
                        }else{
                            holder.videoHintIcon.setVisibility(View.VISIBLE);
                        }
                    }else{
                        holder.videoHintIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GroupItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }


    class GroupItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameText;
        private View videoHintIcon;

        public GroupItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.live_wall_item_icon);
            nameText = itemView.findViewById(R.id.item_d_name);
            videoHintIcon = itemView.findViewById(R.id.video_hint_icon);
            if (itemWidth > 0) {
                // Items use a 9:16 portrait aspect ratio
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                // E.g. a 504 px column gives 504 * 16 / 9 = 896 px with integer division.
                lp.height = itemWidth * 16 / 9;
                itemView.setLayoutParams(lp);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows any moves since
                    // binding. While it is unknown (NO_POSITION), as during a removal or a
                    // refresh, the tap is ignored.
                    if (null != itemClickListener && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(items.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(WallPaperResource res);
    }

    /**
     * Taps are ignored while no listener is set.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
