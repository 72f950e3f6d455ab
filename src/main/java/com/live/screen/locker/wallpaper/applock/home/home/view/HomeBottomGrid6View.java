/*
 * Lays out six wallpaper thumbnails in two rows of three, sized from the screen width, and fills
 * them from a resource group. The constructor computes one cell size, inflates the grid and
 * applies margins and heights to the rows and cells once. setData first hands the group to the
 * superclass, then binds each cell to the item at its position. bindItem builds a fresh item view
 * for a cell, loads its image and badge, and tags it with the item's position. On a click, that
 * position is looked up in the group held at click time and the item is passed to the listener.
 */
package com.live.screen.locker.wallpaper.applock.home.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.data.WallResourceSubGroup;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;

import java.util.List;

public class HomeBottomGrid6View extends HomeBottomView {
    private Context        context;


    LinearLayout           outerContainer;

    LinearLayout           row1Container;
    LinearLayout           row2Container;

    FrameLayout cell1;
    FrameLayout cell2;
    FrameLayout cell3;
    FrameLayout cell4;
    FrameLayout cell5;
    FrameLayout cell6;

    TextView groupTextView;
    TextView moreTextView;

    /**
     * One size is shared by all six cells. It is set only in the constructor and read by setData
     * and the getters.
     */
    int           itemWidth       = 0;
    int           itemHeight      = 0;
    int           spacing         = 0;

    /**
     * spacing serves as both the outer side margin and the gap between neighbouring cells and
     * rows; inner gaps are built from two half margins.
     */
    public HomeBottomGrid6View(Context context, int spacing, float itemWidthHeightRatio, int maxItemHeight) {
        super(context);
        this.context = context;
        this.spacing = spacing;

        int screenWidth = ScreenUtils.getScreenWidth(this.context);
        // Three cells plus four gaps fill the screen width: two outer margins and two inner gaps.
        // With a 1080 screen and spacing 20, this gives (1080 - 80) / 3 = 333, and integer
        // division drops the remainder.
        this.itemWidth = (screenWidth - this.spacing * 4) / 3;
        // Adding 0.5 before the int cast rounds to the nearest pixel. A width of 333 with a ratio
        // of 0.75 gives 444.5, which truncates to 444.
        this.itemHeight = (int) (this.itemWidth / itemWidthHeightRatio + 0.5f);

        // A maxItemHeight of zero or less means no cap. The cap only lowers the height and leaves
        // the width alone, so a capped cell no longer keeps the requested ratio.
        if (maxItemHeight > 0) {
            if (this.itemHeight > maxItemHeight) {
                this.itemHeight = maxItemHeight;
            }
        }

        // Attaching the inflated layout to this view is what lets the findViewById calls below
        // resolve its ids.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_bottom_view4, this, true);

        outerContainer = findViewById(R.id.outterContainer);

        row1Container = findViewById(R.id.row1Container);
        row2Container = findViewById(R.id.row2Container);

        cell1 = findViewById(R.id.frameLayout1);
        cell2 = findViewById(R.id.frameLayout2);
        cell3 = findViewById(R.id.frameLayout3);
        cell4 = findViewById(R.id.frameLayout4);
        cell5 = findViewById(R.id.frameLayout5);
        cell6 = findViewById(R.id.frameLayout6);

        // The cast requires the outer container's parent to be a FrameLayout. Its side margins of
        // spacing are the two outer gaps counted in the width formula.
        FrameLayout.LayoutParams outerLayoutParams = (FrameLayout.LayoutParams) outerContainer.getLayoutParams();
        if (outerLayoutParams == null) {
            outerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        outerLayoutParams.leftMargin = spacing;
        outerLayoutParams.rightMargin = spacing;
        outerContainer.setLayoutParams(outerLayoutParams);

        {
            // Row one's bottom half margin plus row two's top half margin make one full spacing
            // between the rows.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) row1Container.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.bottomMargin = this.spacing / 2;
            row1Container.setLayoutParams(layoutParams);
        }
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) row2Container.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.topMargin = this.spacing / 2;
            row2Container.setLayoutParams(layoutParams);
        }

        {
            // New params are built only when the cell has none. Otherwise the width from the
            // layout stays, and only the margins and height are overwritten. End cells get one
            // inner half margin and the middle cell gets two, so each gap between neighbours is
            // one spacing.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell1.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight);
            }
            layoutParams.rightMargin = this.spacing / 2;
            layoutParams.height = this.itemHeight;
            cell1.setLayoutParams(layoutParams);
        }

        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell2.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight);
            }
            layoutParams.leftMargin = this.spacing / 2;
            layoutParams.rightMargin = this.spacing / 2;
            layoutParams.height = this.itemHeight;
            cell2.setLayoutParams(layoutParams);
        }
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell3.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight);
            }
            layoutParams.leftMargin = this.spacing / 2;
            layoutParams.height = this.itemHeight;
            cell3.setLayoutParams(layoutParams);
        }
        {
            // The second row repeats the first row's margin pattern, so its columns line up with
            // those above.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell4.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight);
            }
            layoutParams.rightMargin = this.spacing / 2;
            layoutParams.height = this.itemHeight;
            cell4.setLayoutParams(layoutParams);
        }
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell5.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight);
            }
            layoutParams.leftMargin = this.spacing / 2;
            layoutParams.rightMargin = this.spacing / 2;
            layoutParams.height = this.itemHeight;
            cell5.setLayoutParams(layoutParams);
        }
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell6.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight);
            }
            layoutParams.leftMargin = this.spacing / 2;
            layoutParams.height = this.itemHeight;
            cell6.setLayoutParams(layoutParams);
        }

        groupTextView = findViewById(R.id.group_textView);
        moreTextView = findViewById(R.id.more_textView);
    }

    /**
     * Both getters report the size after the height cap has been applied.
     */
    public int getItemHeight() {
        return this.itemHeight;
    }
    public int getItemWidth() {
        return this.itemWidth;
    }
    @Override
    public void setData(WallResourceSubGroup subGroup) {
        super.setData(subGroup);


        // Cell i + 1 shows item i. Cells whose item is null are emptied, so no earlier group's
        // wallpaper stays.
        if (this.getItemCount() > 0) {
            // The array order decides which item index each cell shows.
            FrameLayout[] views = {
                    cell1,
                    cell2,
                    cell3,
                    cell4,
                    cell5,
                    cell6
            };
            for (int i = 0; i < views.length; i ++) {
                WallPaperResource item = this.getItem(i);
                if (item != null && views[i] != null) {
                    bindItem(views[i], i, item, itemWidth, itemHeight);
                } else if (views[i] != null) {
                    views[i].removeAllViews();
                }
            }
        }
    }

    /**
     * The cell is emptied first so that a rebind replaces its content instead of stacking views.
     * The new view gets the width and height passed in, not the cell's own size.
     */
    private void bindItem(FrameLayout cellLayout, int index, WallPaperResource item, int bindWidth, int bindHeight) {
        cellLayout.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_home_bottom_item, cellLayout, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        layoutParams.width = bindWidth;
        layoutParams.height = bindHeight;
        view.setLayoutParams(layoutParams);

        if (cellLayout.indexOfChild(view) < 0) {
            cellLayout.addView(view, layoutParams);
        }

        ImageView imageView = view.findViewById(R.id.item_icon_imgView);
        TextView textView = view.findViewById(R.id.item_name_textView);
        // The name text is set but kept hidden.
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        View videoRedDot = view.findViewById(R.id.item_video);
        if (item != null) {
            textView.setText(item.getContent_name_en());
            // The badge is shown when either the video field or the filter name is non-empty. It
            // is hidden only when both are empty.
            if (TextUtils.isEmpty(item.getContent_video())) {
                if (TextUtils.isEmpty(item.getFilter_name())) {
                    videoRedDot.setVisibility(View.GONE);
                } else {
                    videoRedDot.setVisibility(View.VISIBLE);
                }
            } else {
                videoRedDot.setVisibility(View.VISIBLE);
            }
            // Glide shows the placeholder until the image from the content_zip value finishes
            // loading into the icon view.
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_default);
            Glide.with(context).load(item.getContent_zip()).apply(options).into(imageView);
        }
        // The click handler stores the position rather than the item. This way a click resolves
        // against the inherited subGroup as it is at click time.
        view.setTag(new Integer(index));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    int index = ((Integer) v.getTag()).intValue();
                    if (bottomItemListener != null
                            && subGroup != null
                            && subGroup.getData() != null) {
                        List<WallPaperResource> itemList = subGroup.getData();
                        // The bounds check drops a click whose position is past the end of the
                        // current list. For example, tag 5 with a four-item group reports nothing.
                        if (index >= 0 && index < itemList.size()) {
                            WallPaperResource item = itemList.get(index);
                            bottomItemListener.onItemClicked(subName, item);
                        }
                    }
                }
            }
        });
    }
}
