/*
 * Builds the home list from one HomeDataItem: an optional banner row at position 0 made from the
 * top items, then one row per sub-group. The constructor reorders the top items and sets
 * headerCount to 1 only when a banner exists. getItemViewType, bindItem, the more-button handler
 * and getItemCount all shift positions by that count. The view type picks the row view: 0 is
 * HomeTopView, 2 GridBottomView, 3 HomeBottomGrid9View, 4 HomeBottomGrid6View and anything else
 * HorizontalBottomView. The latest banner view is kept so its video can be stopped on detach,
 * pause or a new banner, and released on release.
 */
package com.live.screen.locker.wallpaper.applock.home.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.home.data.HomeDataItem;
import com.live.screen.locker.wallpaper.applock.home.data.HomeDataTopItem;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.data.WallResourceSubGroup;
import com.live.screen.locker.wallpaper.applock.home.home.view.GridBottomView;
import com.live.screen.locker.wallpaper.applock.home.home.view.HomeBottomGrid6View;
import com.live.screen.locker.wallpaper.applock.home.home.view.HomeBottomGrid9View;
import com.live.screen.locker.wallpaper.applock.home.home.view.HomeBottomView;
import com.live.screen.locker.wallpaper.applock.home.home.view.HomeTopView;
import com.live.screen.locker.wallpaper.applock.home.home.view.HorizontalBottomView;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements both child-view click interfaces, so every banner and bottom row reports clicks here,
 * and this adapter forwards them to its single AdapterListener.
 */
public class HomeAdapter  extends RecyclerView.Adapter implements HomeBottomView.OnBottomItemClickListener,
        HomeTopView.OnHomeTopItemClickListener{

    private Context context;
    HomeDataItem dataItem;
    /**
     * Is 1 exactly when a non-empty top list produced a banner row, otherwise 0. Group index
     * equals adapter position minus this.
     */
    int headerCount = 0;
    /**
     * The constructor replaces the default of 10 with 10dp converted to pixels. This value is the
     * spacing every bottom row view is built with.
     */
    int itemSpacing = 10;
    List<WallResourceSubGroup> groups;
    List<HomeDataTopItem> topItems;

    /**
     * Two outlets for clicks. A group id with an optional name comes from a banner item or a row's
     * more button. A resource with its row title comes from a bottom view.
     */
    public interface AdapterListener {
        void onGroupClicked(long groupId,String name);
        void onResourceClicked(String groupTitle, WallPaperResource resource);
    }
    /**
     * Only the most recently created banner view is held. createHolder stops the previous one's
     * video before replacing it.
     */
    HomeTopView topView;
    private AdapterListener listener;

    public HomeAdapter(Context context,HomeDataItem dataItem){
        this.context = context;
        itemSpacing = ScreenUtils.dpToPx(context,10.0F);

        this.dataItem = dataItem;
        headerCount = 0;
        // A null dataItem leaves both lists null and headerCount 0, so getItemCount returns 0 and
        // the list is empty.
        if(this.dataItem!=null){
            topItems = this.dataItem.getTop();
            // An empty or null top list also becomes null. In that case no banner row is shown and
            // group rows start at position 0.
            if(topItems!=null&&topItems.size()>0){
                List<HomeDataTopItem> sortedItems = new ArrayList<>();
                List<HomeDataTopItem> centerItems = new ArrayList<>();
                for(int i = 0;i<topItems.size();i++){
                    HomeDataTopItem homeDataTopItem = topItems.get(i);
                    // Items with is_center above zero are pulled out and sorted on their own, so
                    // they can be spliced into the middle of the others.
                    if(homeDataTopItem.getIs_center()>0){
                        centerItems.add(homeDataTopItem);
                    }else{
                        sortedItems.add(homeDataTopItem);
                    }
                }
                if(sortedItems.size()>0){
                    // Sorts ascending by getIndex. The comparator returns -1, 0 or 1 from
                    // comparisons rather than a subtraction, so large index values cannot
                    // overflow. Collections.sort is stable, so items with equal indexes keep their
                    // server order.
                    Collections.sort(sortedItems, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            HomeDataTopItem o3 = (HomeDataTopItem)o1;
                            HomeDataTopItem o4 = (HomeDataTopItem)o2;
                            return compareIndex(o3,o4);
                        }
                        public int compareIndex(HomeDataTopItem o1,HomeDataTopItem o2){
                            if(o1.getIndex()<o2.getIndex()){
                                return -1;
                            }else if(o1.getIndex()>o2.getIndex()){
                                return 1;
                            }else{
                             return 0;
                        }
                        }
                    });
                }
                if(centerItems.size()>0){
                    Collections.sort(centerItems, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            HomeDataTopItem o3 = (HomeDataTopItem)o1;
                            HomeDataTopItem o4 = (HomeDataTopItem)o2;
                            return compareIndex(o3,o4);
                        }
                        public int compareIndex(HomeDataTopItem o1,HomeDataTopItem o2){
                            if(o1.getIndex()<o2.getIndex()){
                                return -1;
                            }else if(o1.getIndex()>o2.getIndex()){
                                return 1;
                            }else{
                                return 0;
                            }
                        }
                    });
                    // centered items go into the middle of the ordered list
                    int position = sortedItems.size()/2;
                    // Example: five ordinary items s0 to s4 and two centred items c0 and c1 give a
                    // start position of 5/2 = 2. Inserting at 2 and then 3 yields s0 s1 c0 c1 s2
                    // s3 s4. With no ordinary items the start is 0 and the centred items stand
                    // alone.
                    for(int j =0;j<centerItems.size();j++){
                        HomeDataTopItem homeDataTopItem = centerItems.get(j);
                        sortedItems.add(position,homeDataTopItem);
                        position++;
                    }
                }
                topItems = sortedItems;
                headerCount = 1;
            }else{
                topItems = null;
            }
            // Groups are used in server order without sorting and may be null. In that case only
            // the banner, if any, is listed.
            groups = this.dataItem.getGroups();
        }else{
            topItems = null;
            groups = null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        return createHolder(viewGroup,viewType);
    }
    class HomeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, moreView;

        public HomeViewHolder(View view,int viewType) {
            super(view);
            // The banner type skips the width override and the title and more-button lookups. For
            // it, titleView and moreView stay null, and setTitle and setMoreText do nothing.
            if(viewType!=0){
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
                if(layoutParams == null){
                    layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                }
                // Row views are forced to the full screen width whatever layout params they
                // carried.
                layoutParams.width = ScreenUtils.getScreenWidth(context);
                view.setLayoutParams(layoutParams);

                titleView = view.findViewById(R.id.group_textView);
                moreView = view.findViewById(R.id.more_textView);
                View more_container = view.findViewById(R.id.more_container);
                if (more_container != null) {
                    more_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null && groups != null) {
                                // getAdapterPosition is NO_POSITION (-1) while the holder is not
                                // bound. After subtracting headerCount the range check drops that
                                // case, as well as clicks on a position beyond the group list.
                                int position = HomeViewHolder.this.getAdapterPosition();
                                position -= headerCount;
                                if (position >= 0 && position < groups.size()) {
                                    WallResourceSubGroup group = groups.get(position);
                                    listener.onGroupClicked(group.getSid(),group.getSub_name());
                                }
                            }
                        }
                    });
                }
            }
        }

        public void setTitle(String title) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        public void setMoreText(String more) {
            if (moreView != null) {
                moreView.setText(more);
            }
        }
    }
    public HomeViewHolder createHolder(ViewGroup parent, int viewType){
        // A new banner view is created each time; the old one's video is stopped first, since only
        // one reference is kept for pause and release.
        if(viewType==0){
            if(topView!=null){
                topView.stopVideo();
            }
            topView = new HomeTopView(parent.getContext());
            topView.setOnHomeTopViewItemClicked(this);
            return new HomeViewHolder(topView,viewType);
        }else{
            HorizontalBottomView horizontalBottomView=null;
            switch (viewType){
                case 2:
                    // 0.5625 is 9/16, the item size ratio passed to each row view.
                    GridBottomView gridBottomView = new GridBottomView(parent.getContext(),itemSpacing,0.5625F, -1);
                    gridBottomView.setOnBottomItemClicked(this);
                    return new HomeViewHolder(gridBottomView,viewType);
                case 3:
                    HomeBottomGrid9View grid9View = new HomeBottomGrid9View(parent.getContext(),itemSpacing,0.5625F, -1);
                    grid9View.setOnBottomItemClicked(this);
                    return new HomeViewHolder(grid9View,viewType);
                case 4:
                    HomeBottomGrid6View grid6View = new HomeBottomGrid6View(parent.getContext(),itemSpacing,0.5625F, -1);
                    grid6View.setOnBottomItemClicked(this);
                    return new HomeViewHolder(grid6View,viewType);
                // Type 1 and any other unknown value produce a horizontal row sized by
                // updateItemSize with 3.5 and the same 9/16 ratio.
                default:
                    horizontalBottomView = new HorizontalBottomView(parent.getContext(),itemSpacing);
                    horizontalBottomView.updateItemSize(3.5F,0.5625F, -1);
                    horizontalBottomView.setOnBottomItemClicked(this);
                    return new HomeViewHolder(horizontalBottomView,viewType);
            }
        }
    }
    @Override
    public int getItemViewType(int position){
        // Position 0 is the banner only when topItems is non-null, which matches headerCount being
        // 1.
        if(position==0&&topItems!=null){
            return 0;
        }else if(groups!=null&&(position-headerCount)<groups.size()){
            WallResourceSubGroup group = groups.get(position-headerCount);
            int style = group.getHeight_style();
            // A height_style outside 1..4 falls back to low_style. A missing, zero or negative
            // low_style gives the horizontal type 1, since 0 is the banner; createHolder's default
            // case absorbs other unknown values.
            if(style<1||style>4){
                return group.getLow_style() > 0 ? group.getLow_style() : 1;
            }
            return style;
        }
        return 1;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){
        bindItem((HomeViewHolder)viewHolder,position);
    }
    public void bindItem(HomeViewHolder viewHolder, int position){
        // Binding dispatches on the concrete view class rather than on the view type, so a holder
        // always receives data its own view can take.
        if(topItems!=null&&position==0){
            if(viewHolder.itemView instanceof HomeTopView){
                ((HomeTopView) viewHolder.itemView).setData(topItems);
            }
        }else if(groups!=null){
            int groupindex = position - headerCount;
            // Guards positions outside the group list. For example, with a banner present,
            // position 0 gives index -1 if this branch is ever reached.
            if (groupindex < 0 || groupindex >= groups.size()) {
                return;
            }
            WallResourceSubGroup group = groups.get(groupindex);
            if(viewHolder.itemView instanceof HorizontalBottomView){
                ((HorizontalBottomView) viewHolder.itemView).setData(group);
            }else if(viewHolder.itemView instanceof GridBottomView){
                ((GridBottomView) viewHolder.itemView).setData(group);
            }else if(viewHolder.itemView instanceof HomeBottomGrid9View){
                ((HomeBottomGrid9View) viewHolder.itemView).setData(group);
            }else if(viewHolder.itemView instanceof HomeBottomGrid6View){
                ((HomeBottomGrid6View) viewHolder.itemView).setData(group);
            }
            // Title and more text are set for every group row; for the banner, setTitle and
            // setMoreText find no views and do nothing.
            viewHolder.setTitle(group.getSub_name());
            viewHolder.setMoreText(group.getMore_text());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder){
        attachHolder((HomeViewHolder)holder);
    }
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((HomeViewHolder) holder);
    }
    /**
     * Re-attaching the banner calls refresh, so it resumes after being scrolled back into view.
     */
    public void attachHolder(HomeViewHolder viewHolder){
        if(viewHolder.itemView!=null){
            if (viewHolder.itemView instanceof HomeTopView) {
                ((HomeTopView) viewHolder.itemView).refresh();
            }
        }
        super.onViewAttachedToWindow(viewHolder);
    }
    /**
     * Scrolling the banner off screen stops its video, the counterpart of refresh in attachHolder.
     */
    public void detachHolder(HomeViewHolder viewHolder){
        if(viewHolder.itemView!=null){
            if(viewHolder.itemView instanceof HomeTopView){
                ((HomeTopView) viewHolder.itemView).stopVideo();
            }

        }
        super.onViewDetachedFromWindow(viewHolder);
    }
    @Override
    public int getItemCount(){
        // Example: a banner plus four groups gives 1 + 4 = 5 rows; no banner and null groups gives
        // 0.
        int pageSize = headerCount;
        if(groups != null)
            pageSize += groups.size();

        return pageSize;
    }
    @Override
    public void onItemClick(HomeDataTopItem topItem){
        if(listener!=null){
            if(topItem!=null){
                listener.onGroupClicked(topItem.getGroup_id(),null);
            }
        }
    }

    @Override
    public void onItemClicked(String groupName,WallPaperResource resource){
        if(listener!=null){
            if(resource!=null){
                listener.onResourceClicked(groupName,resource);
            }
        }
    }
    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Only stops the banner video; the view is kept, so refresh on a later attach can resume it.
     */
    public void pause() {
        if (topView != null) {
            topView.stopVideo();
        }
    }

    /**
     * Releases the banner view and drops the reference, so a later pause or release does nothing
     * until a new banner is created.
     */
    public void release() {
        if (topView != null) {
            topView.release();
            topView = null;
        }
    }
}
