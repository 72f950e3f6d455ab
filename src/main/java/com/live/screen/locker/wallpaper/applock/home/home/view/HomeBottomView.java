/*
 * Base frame for the home screen's bottom sections. It holds the current wallpaper subgroup, that
 * group's English sub name and an item click listener, which the grid and horizontal subclasses
 * read when they lay out and report items. Subclasses call setData here first and then read
 * entries through getItemCount and getItem.
 */
package com.live.screen.locker.wallpaper.applock.home.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.data.WallResourceSubGroup;

import java.util.List;

public class HomeBottomView extends FrameLayout {

    protected WallResourceSubGroup subGroup;
    protected HomeBottomView.OnBottomItemClickListener bottomItemListener;
    protected String subName = null;
    private Context appContext;

    public HomeBottomView(Context context) {
        super(context);
        init(context);
    }

    public HomeBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * A null group clears subGroup but leaves subName holding the previous group's name.
     */
    public void setData(WallResourceSubGroup group) {
        this.subGroup = group;
        if (subGroup != null) {
            this.subName = group.getSub_name_en();
        }
    }

    public int getItemCount() {
        if (subGroup == null || subGroup.getData() == null) {
            return 0;
        }

        return subGroup.getData().size();
    }

    /**
     * Returns null for a missing group or list and for any position outside 0 to size-1, so
     * callers may probe fixed slots without checking the size first.
     */
    public WallPaperResource getItem(int pos) {
        if (subGroup == null || subGroup.getData() == null) {
            return null;
        }
        List<WallPaperResource> datas = subGroup.getData();
        if (pos < 0 || pos >= datas.size()) {
            return null;
        }
        return datas.get(pos);
    }

    public void setOnBottomItemClicked(HomeBottomView.OnBottomItemClickListener listener) {
        this.bottomItemListener = listener;
    }

    /**
     * subTitle receives subName, which stays null until a non-null group has been set.
     */
    public interface OnBottomItemClickListener {

        void onItemClicked(String subTitle, WallPaperResource resource);

    }

}
