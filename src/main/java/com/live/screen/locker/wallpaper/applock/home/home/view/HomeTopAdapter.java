/*
 * Backs a horizontal carousel: each item shows an image, and at most one holder at a time plays a
 * video preview, the holder at the selected position. The adapter keeps one LiveSurfaceView.
 * Before a new one is created, the old one is released and the item's video URL is written to
 * LivePreviewConfig. The holders map lets setSelectedPosition find the holder already bound at a
 * position, and onBindViewHolder detaches video from holders that scroll away. setItemWidth,
 * setItemHeight and setHeightRatio must be called before views are created, because
 * onCreateViewHolder reads them then.
 */
package com.live.screen.locker.wallpaper.applock.home.home.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.home.data.HomeDataTopItem;
import com.live.screen.locker.wallpaper.applock.home.live.LivePreviewConfig;
import com.live.screen.locker.wallpaper.applock.home.live.LiveSurfaceView;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeTopAdapter extends RecyclerView.Adapter<HomeTopAdapter.ItemViewHolder> {
    private Context context;
    private List<HomeDataTopItem> items;
    /**
     * Compared in setSelectedPosition to skip repeat calls; onBindViewHolder plays only at this
     * position.
     */
    private int selectedPosition = 0;//选中的位置
    private int itemHeight = 0;
    private int itemWidth = 1080;
    /**
     * The default is replaced in the constructor by 6dp. It is applied to the image only for items
     * without a video.
     */
    private int cornerRadius = 20;// 圆角
    /**
     * Fraction of itemHeight a new container gets, e.g. 600 * 0.8 = 480; the selected item is
     * later grown back to full height.
     */
    private float heightRatio;
    private OnItemClickListener listener;

    /**
     * Maps each bound position to the holder last bound there. A bind drops the holder's entry
     * for the position it showed before; clear() drops them all.
     */
    private Map<Integer, ItemViewHolder> holders = new HashMap<>();
    /**
     * Holder that owns the surface; the frame callback hides its image once video appears.
     */
    private ItemViewHolder currentHolder;
    private LiveSurfaceView surfaceView;

    public HomeTopAdapter(Context context, List<HomeDataTopItem> items) {
        this.context = context;
        this.cornerRadius = ScreenUtils.dpToPx(this.context, 6f);
        this.items = items;
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    public void selectPosition(int position) {
        setSelectedPosition(position, false);
    }

    public void setSelectedPosition(int selectedPosition, boolean refresh) {
        // Skips only when a surface exists, so after stopVideo, selecting the same position again
        // replays it.
        if (this.selectedPosition == selectedPosition && !refresh && surfaceView != null) {
            return;
        }
        this.selectedPosition = selectedPosition;
        // With no holder bound at the position yet, only the index is stored.
        if (holders.containsKey(new Integer(selectedPosition))) {
            if (currentHolder != null) {
                // The old holder loses its video only if it now shows another position.
                if (currentHolder.getAdapterPosition() != selectedPosition) {
                    currentHolder.detachVideo();
                    currentHolder = null;
                }
            }
            currentHolder = holders.get(new Integer(selectedPosition));
            if (currentHolder != null && items != null) {
                // A refresh restores the selected container to full itemHeight, undoing any shrink
                // applied while scrolling.
                if (refresh) {
                    View container = currentHolder.itemView.findViewById(R.id.container);
                    if (container != null) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
                        if (lp == null) {
                            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                        lp.height = itemHeight;
                        container.setLayoutParams(lp);
                    }
                }
                // playing is set by attachVideo and cleared by detachVideo, so a holder that
                // already shows a surface is not restarted.
                if (!currentHolder.playing) {
                    playItemVideo(items.get(selectedPosition));
                }
            }
        }
    }

    private void playItemVideo(HomeDataTopItem item) {
        // 设置数据
        if (item != null) {
            String key = item.getVideo_url();
            // A null item skips the config but still gets a fresh surface below.
            LivePreviewConfig.setPreviewType(context, 1);
            LivePreviewConfig.setPreviewKey(context, key);
        }
        // 释放
        releaseSurface(surfaceView);
        surfaceView = null;
        // 增加
        if (currentHolder != null) {
            surfaceView = new LiveSurfaceView(context);
            surfaceView.setAutoReleaseWhenDetached(false);
            surfaceView.setVolume(1.0f);
            surfaceView.setPlayType(0);
            // Reads currentHolder when the frame arrives, which may already be a different holder
            // than at creation.
            surfaceView.setListener(new LiveSurfaceView.FrameListener() {
                @Override
                public void onFrameReady() {
                    if (currentHolder != null) {
                        currentHolder.setIconVisible(false);
                    }
                }
            });
            // attachVideo shows the image again until onFrameReady hides it.
            currentHolder.attachVideo(surfaceView);
        }
    }

    public void setHeightRatio(float ratio) {
        this.heightRatio = ratio;
    }

    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    @Override
    public HomeTopAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_top, parent, false));
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        lp.width = itemWidth;
        // The item is pageWidth by itemHeight, while its inner container starts at itemHeight *
        // heightRatio, so off-centre items look shorter.
        lp.height = itemHeight;
        viewHolder.itemView.setLayoutParams(lp);

        View container = viewHolder.itemView.findViewById(R.id.container);
        if (container != null) {
            FrameLayout.LayoutParams containerLp = (FrameLayout.LayoutParams) container.getLayoutParams();
            if (containerLp == null) {
                containerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            containerLp.height = (int) (itemHeight * heightRatio);
            container.setLayoutParams(containerLp);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final HomeTopAdapter.ItemViewHolder holder, final int position) {
        if (holder != null) {
            // A recycled holder no longer stands for the position it showed before.
            holders.values().remove(holder);
            holders.put(new Integer(position), holder);
        }
        // Only reached when items is non-null, since getItemCount returns 0 for null.
        HomeDataTopItem item = items.get(position);
        if (item != null) {
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_default);
            Glide.with(holder.itemView.getContext()).load(item.getImg_url()).apply(options).into(holder.icon);

            // Reset on every bind because holders are reused; only items without a video get
            // rounded corners.
            holder.icon.setRadius(0);
            if (holder.hintIcon != null) {
                if (TextUtils.isEmpty(item.getVideo_url())) {
                    holder.hintIcon.setVisibility(View.GONE);
                    holder.icon.setRadius(cornerRadius);
                } else {
                    holder.hintIcon.setVisibility(View.VISIBLE);
                }
            }

            // The current holder plays only while it shows the selected item and that item has a
            // video; a stopped one starts a fresh surface. Otherwise its video is taken out.
            if (!TextUtils.isEmpty(item.getVideo_url()) && position == selectedPosition) {
                // A different holder bound at the selected position does not become current here.
                if (currentHolder == holder && !currentHolder.playing) {
                    playItemVideo(item);
                }
            } else {
                if (currentHolder == holder) {
                    currentHolder.detachVideo();
                    currentHolder = null;
                }
                // Also runs for non-current holders, pausing any surface still inside a recycled
                // view.
                holder.detachVideo();
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Holds one item's views and whether a surface is attached to it.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView icon;
        private TextView nameText;
        private View hintIcon;
        private FrameLayout videoContainer;
        boolean visible = true;
        private boolean playing = false;

        public ItemViewHolder(View itemView) {
            super(itemView);
            videoContainer = itemView.findViewById(R.id.videoContainer);
            icon = itemView.findViewById(R.id.live_wall_item_icon);
            nameText = itemView.findViewById(R.id.item_d_name);
            hintIcon = itemView.findViewById(R.id.video_hint_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is skipped so clicks during removal or before layout don't index
                    // the list.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(items.get(getAdapterPosition()));
                    }

                }
            });
        }

        public void setIconVisible(boolean visible) {
            if (icon != null) {
                this.visible = visible;
                icon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }

        /**
         * If the surface is already a child, only the image is reshown. Otherwise every old child
         * is removed, any LiveSurfaceView among them is released, and the surface is added full
         * size. playing turns true even without a container.
         */
        public void attachVideo(LiveSurfaceView surfaceView) {
            playing = true;
            if (videoContainer != null) {
                int idx = videoContainer.indexOfChild(surfaceView);
                if (idx < 0) {
                    // The first child is removed each turn; the null break stops the loop if a
                    // child can't be fetched.
                    while (videoContainer.getChildCount() > 0) {
                        View child = videoContainer.getChildAt(0);
                        if (child != null) {
                            videoContainer.removeView(child);
                            if (child instanceof LiveSurfaceView) {
                                releaseSurface((LiveSurfaceView) child);
                            }
                        } else {
                            break;
                        }
                    }
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    videoContainer.addView(surfaceView, lp);
                }
                setIconVisible(true);
            }
        }

        /**
         * Removed surfaces are paused here, not released; the adapter releases its own surface in
         * playItemVideo and stopVideo.
         */
        public void detachVideo() {
            playing = false;
            if (videoContainer != null) {
                while (videoContainer.getChildCount() > 0) {
                    View child = videoContainer.getChildAt(0);
                    if (child != null) {
                        videoContainer.removeView(child);
                        if (child instanceof LiveSurfaceView) {
                            ((LiveSurfaceView) child).setPaused(true);
                        }
                    } else {
                        break;
                    }
                }
            }
            setIconVisible(true);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(HomeDataTopItem item);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    private void releaseSurface(LiveSurfaceView surfaceView) {
        if (surfaceView != null) {
            surfaceView.release();
        }
    }

    /**
     * currentHolder is kept, but with surfaceView null the next setSelectedPosition call, even for
     * the same position, goes on to play again.
     */
    public void stopVideo() {
        if (surfaceView != null) {
            if (currentHolder != null) {
                currentHolder.detachVideo();
                releaseSurface(surfaceView);
                currentHolder.setIconVisible(true);
            } else {
                releaseSurface(surfaceView);
            }
        }
        surfaceView = null;
    }

    /**
     * With the map empty, setSelectedPosition finds no holder until views are bound again.
     */
    public void clear(){
        holders.clear();
        stopVideo();
        currentHolder=null;
        surfaceView=null;
    }
}
