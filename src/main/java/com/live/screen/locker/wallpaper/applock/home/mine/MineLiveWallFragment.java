/*
 * Shows the user's live wallpapers in a three-column grid and lets the user pick entries that are
 * then taken out of it. onCreateView builds the layout in code and asks the wallpaper repository
 * for the list. The callback either shows a placeholder or installs a LiveWallAdapter whose cell
 * size comes from the screen width. The Selectable methods change the shared editMode flag and
 * selectedResources list, then force a full rebind, because the adapter reads both only while
 * binding. Outside edit mode, a tap opens the live preview screen.
 */
package com.live.screen.locker.wallpaper.applock.home.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.home.HomeActivity;
import com.live.screen.locker.wallpaper.applock.home.HomeWallPaperRepository;
import com.live.screen.locker.wallpaper.applock.home.SpacingItemDecoration;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.live.LivePreviewConfig;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection state lives in fields of the fragment, not the adapter, and the inner adapter and
 * view holders read and change those fields directly.
 */
public class MineLiveWallFragment extends Fragment implements Selectable {
    private FrameLayout rootLayout;
    private RecyclerView recyclerView;
    /**
     * When true, bound cells show the delete marker and taps toggle selection instead of opening a
     * preview.
     */
    private boolean editMode = false;
    /**
     * Null until the first tap-selection or select-all, and reset to null by exitSelectionMode, so
     * each use either checks for null or creates the list lazily.
     */
    private List<WallPaperResource> selectedResources;
    /**
     * Null until the repository delivers a non-empty list, so each Selectable method guards
     * against it.
     */
    private LiveWallAdapter adapter;
    /**
     * In-use wallpapers seen while binding in edit mode or by select-all, which subtracts these so
     * they never become selected.
     */
    private List<WallPaperResource> inUseResources = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new FrameLayout(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        recyclerView = new RecyclerView(getContext());
        ViewGroup.LayoutParams recyclerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(recyclerParams);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        int margin = (int) getContext().getResources().getDimension(R.dimen.home_grid_margin);
        recyclerView.addItemDecoration(new SpacingItemDecoration(margin));
        // Hidden until wallpapers arrive, so an empty result never shows a blank grid.
        recyclerView.setVisibility(View.GONE);
        rootLayout.addView(recyclerView);
        loadWallpapers();
        return rootLayout;
    }

    private void loadWallpapers() {
        HomeWallPaperRepository.getInstance().loadLiveWallPapers(getContext(), new HomeWallPaperRepository.LiveWallPaperCallback() {
            @Override
            public void onResourcesLoaded(List<WallPaperResource> resources) {
                // A null list and an empty list are handled the same way: the placeholder is shown
                // and the grid stays hidden.
                if (resources == null || resources.size() <= 0) {
                    showEmptyView();
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    int margin = (int) getContext().getResources().getDimension(R.dimen.home_grid_margin);
                    // Three columns separated by four margins
                    int width = (ScreenUtils.getScreenWidth(getContext()) - margin * 4) / 3;
                    // Example: a 1080-pixel screen with a 12-pixel margin gives (1080 - 48) / 3 =
                    // 344 pixels per cell, which the view holder makes 344 * 16 / 9 = 611 pixels
                    // tall. The adapter keeps this very list object.
                    adapter = new LiveWallAdapter(width, resources);
                    if (recyclerView != null) {
                        recyclerView.setAdapter(adapter);
                    }
                }
            }
        });
    }

    /**
     * Lays a full-size placeholder over the root; tapping it starts HomeActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, and any launch failure is dropped silently.
     */
    private void showEmptyView() {
        if (rootLayout != null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_no_material, rootLayout, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(view, params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getContext(), HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent);
                    } catch (Exception ex) {

                    }
                }
            });
        }
        // When WallPreferences reports the home wallpaper as live, its picture setting is reset to
        // an empty string.
        if (WallPreferences.isHomeLiveWall(getContext())) {
            WallPreferences.setHomeWallPic(getContext(), "");
        }
    }

    /**
     * Leaves edit mode completely. The rebind hides every delete marker, and the selection list is
     * emptied and dropped, so the next selection starts with a new list.
     */
    @Override
    public void exitSelectionMode() {
        editMode = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (selectedResources != null) {
            selectedResources.clear();
            selectedResources = null;
        }
    }

    /**
     * The in-use cache is emptied on each entry, so it only holds entries found by bindings and
     * select-all since then.
     */
    @Override
    public void enterSelectionMode() {
        editMode = true;
        if (inUseResources != null) {
            inUseResources.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a copy of the selection, or null when nothing is selected. The copy is taken before
     * removeSelected edits the adapter list and before the selection is cleared, so the returned
     * list keeps its contents. Edit mode is switched off first, so the rebind fired by
     * removeSelected hides the markers; if the grid ends up empty, the placeholder is added.
     */
    @Override
    public List<WallPaperResource> getSelectedWallpapers() {
        if (selectedResources != null && selectedResources.size() > 0) {
            editMode = false;
            List<WallPaperResource> resources = new ArrayList<>();
            resources.addAll(selectedResources);
            if (adapter != null) {
                adapter.removeSelected();
                if (adapter.getItemCount() == 0) {
                    showEmptyView();
                }
            }
            selectedResources.clear();
            return resources;
        }
        return null;
    }

    /**
     * Switches off edit mode and rebinds, but unlike exitSelectionMode keeps selectedResources as
     * it is.
     */
    @Override
    public void clearSelection() {
        editMode = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Example: five wallpapers, one of them the lock wallpaper, leave four selected, so
     * isAllSelected then returns false.
     */
    @Override
    public void selectAll() {
        if (selectedResources == null) {
            selectedResources = new ArrayList<>();
        }
        if (adapter != null) {
            if (adapter.getWallpapers() != null) {
                selectedResources.clear();
                selectedResources.addAll(adapter.getWallpapers());
                // In-use wallpapers are dropped, bound or not, so after select-all the count can
                // be below the item count.
                for (WallPaperResource res : adapter.getWallpapers()) {
                    if (isInUse(res) && !inUseResources.contains(res)) {
                        inUseResources.add(res);
                    }
                }
                selectedResources.removeAll(inUseResources);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Edit mode and the list object stay; only the contents go, so the rebind shows every marker
     * unselected.
     */
    @Override
    public void deselectAll() {
        if (selectedResources != null) {
            selectedResources.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares counts only, not contents. An empty grid with an empty selection also gives true,
     * and a missing list or adapter gives false.
     */
    @Override
    public boolean isAllSelected() {
        if (selectedResources != null && adapter != null) {
            if (selectedResources.size() == adapter.getItemCount()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Such entries can't be selected by a tap and are dropped by select-all.
     */
    private boolean isInUse(WallPaperResource res) {
        if (WallPreferences.isCurrentWallResource(getContext(), res) || WallPreferences.isLockWallResource(getContext(), res)) {
            return true;
        }
        return false;
    }

    /**
     * Stores preview type 0 and the entry's local cache path in LivePreviewConfig. It then starts
     * LiveWallPreviewActivity with the entry and its getContent_zip value and finishes the host
     * activity. Exceptions are swallowed.
     */
    private void openPreview(WallPaperResource data) {
        try {
            Intent intent = new Intent();
            WallPaperFileCache wallPaperFileCache = new WallPaperFileCache(getContext());
            LivePreviewConfig.setPreviewType(getContext(), 0);
            LivePreviewConfig.setPreviewKey(getContext(), wallPaperFileCache.getLocalPath(data));
            intent.setClass(getContext(), LiveWallPreviewActivity.class);
            intent.putExtra("wall_icon", data.getContent_zip());
            intent.putExtra("extra_wall", data);
            if (getActivity() != null) {
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Binds from the list handed to its constructor without copying it; removeSelected edits that
     * list in place.
     */
    class LiveWallAdapter extends RecyclerView.Adapter<LiveWallAdapter.LiveWallViewHolder> {
        private List<WallPaperResource> resources;
        private int itemWidth;

        public LiveWallAdapter(int itemWidth, List<WallPaperResource> resources) {
            this.itemWidth = itemWidth;
            this.resources = resources;
        }

        public List<WallPaperResource> getWallpapers() {
            return resources;
        }

        @NonNull
        @Override
        public LiveWallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LiveWallViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_live_wall, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LiveWallViewHolder holder, int position) {
            final WallPaperResource res = resources.get(position);
            Glide.with(holder.itemView.getContext()).load(res.getContent_zip()).into(holder.icon);
            if (editMode) {
                // Holders are recycled, so the marker is reset before being set from
                // selectedResources, which matches entries by equals.
                holder.deleteIcon.setSelected(false);
                if (selectedResources != null && selectedResources.contains(res)) {
                    holder.deleteIcon.setSelected(true);
                }
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }
            // Remember wallpapers in use so that select-all leaves them out
            if (editMode && inUseResources.size() < 2 && isInUse(res) && !inUseResources.contains(res)) {
                // The size check runs before each add, so binding adds at most two entries;
                // selectAll scans the whole list itself.
                inUseResources.add(res);
            }
        }

        @Override
        public int getItemCount() {
            if (resources != null) {
                return resources.size();
            }
            return 0;
        }

        /**
         * Removes each entry equal to a selected one and rebinds every cell; does nothing while
         * either list is null.
         */
        public void removeSelected() {
            if (resources != null && selectedResources != null) {
                resources.removeAll(selectedResources);
                notifyDataSetChanged();
            }
        }

        class LiveWallViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private View deleteIcon;

            public LiveWallViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.live_wall_item_icon);
                deleteIcon = itemView.findViewById(R.id.delete_icon);
                // With a zero or negative width, the inflated height is kept.
                if (itemWidth > 0) {
                    // Items keep a 9:16 portrait ratio
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    params.height = itemWidth * 16 / 9;
                    itemView.setLayoutParams(params);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is looked up at click time, since positions shift after
                        // removeSelected; until the next layout the position may be unknown.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        WallPaperResource resource = resources.get(getAdapterPosition());
                        if (editMode) {
                            toggleSelection(resource);
                        } else {
                            openPreview(resource);
                        }
                    }
                });
            }

            /**
             * The marker's selected state, not a list lookup, decides whether this tap deselects
             * or selects. Selecting an in-use entry is refused with a toast. Afterwards a
             * MineActivity host is told whether every item is now selected.
             */
            private void toggleSelection(WallPaperResource resource) {
                if (selectedResources == null) {
                    selectedResources = new ArrayList<>();
                }
                if (deleteIcon.isSelected()) {
                    deleteIcon.setSelected(false);
                    selectedResources.remove(resource);
                } else {
                    if (isInUse(resource)) {
                        Toast.makeText(getContext(), "The material is being used and cannot be deleted.", Toast.LENGTH_SHORT).show();
                    } else {
                        deleteIcon.setSelected(true);
                        selectedResources.add(resource);
                    }
                }
                if (getActivity() != null && getActivity() instanceof MineActivity) {
                    ((MineActivity) getActivity()).updateChooseLabel(MineLiveWallFragment.this.isAllSelected());
                }
            }

        }
    }
}
