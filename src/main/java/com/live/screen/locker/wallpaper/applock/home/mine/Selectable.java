/*
 * Contract MineActivity uses to drive multi-select deletion on each tab: toggling selection mode,
 * selecting all or none, and reading the chosen wallpapers.
 */
package com.live.screen.locker.wallpaper.applock.home.mine;

import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;

import java.util.List;

public interface Selectable {

    List<WallPaperResource> getSelectedWallpapers();

    void enterSelectionMode();

    void exitSelectionMode();

    void selectAll();

    void deselectAll();

    boolean isAllSelected();

    void clearSelection();
}
