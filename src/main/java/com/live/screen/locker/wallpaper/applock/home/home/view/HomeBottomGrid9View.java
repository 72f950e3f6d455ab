/*
 * Lays out nine wallpaper thumbnails: one large cell whose height spans two small rows plus their
 * gap, a set of small cells beside it, and a row of four small cells below, all sized from the
 * screen width. The constructor computes a large and a small cell size, inflates the layout and
 * applies margins and heights to every container and cell once. setData gives item 0 to the large
 * cell and items 1 to 8 to the small cells in order. bindItem builds each cell's view, image and
 * badge, and tags it with the item's position. On a click, that position is looked up in the group
 * held at click time and the item is passed to the listener.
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

public class HomeBottomGrid9View  extends HomeBottomView {
    private Context        context;

    LinearLayout           outerContainer;

    LinearLayout           row1Container;
    LinearLayout           row1RightContainer;
    LinearLayout           rightRow1Container;
    LinearLayout           rightRow2Container;
    LinearLayout           row2Container;

    FrameLayout cell1;
    FrameLayout cell2;
    FrameLayout cell3;
    FrameLayout cell4;
    FrameLayout cell5;
    FrameLayout cell6;
    FrameLayout cell7;
    FrameLayout cell8;
    FrameLayout cell9;

    TextView groupTextView;
    TextView moreTextView;

    /**
     * itemWidth and itemHeight size only the large first cell, and the small pair sizes the other
     * eight. All are set only in the constructor.
     */
    int           itemWidth       = 0;
    int           smallItemWidth  = 0;
    int           itemHeight      = 0;
    int           smallItemHeight = 0;
    int           spacing         = 0;

    public HomeBottomGrid9View(Context context, int spacing, float itemWidthHeightRatio, int maxItemHeight) {
        super(context);
        this.context = context;
        this.spacing = spacing;

        int screenWidth = ScreenUtils.getScreenWidth(this.context);
        // The quarter width is computed before doubling, so each quarter loses its remainder. With
        // a 1080 screen and spacing 20, (1080 - 80) / 4 = 250, and 250 * 2 + 20 = 520: two
        // quarters joined across one gap.
        this.itemWidth = (screenWidth - this.spacing * 4) / 4 * 2 + this.spacing;
        // Five gaps are subtracted: two outer margins and the three inner gaps of the bottom row
        // of four. With the same numbers, (1080 - 100) / 4 = 245.
        this.smallItemWidth = (screenWidth - this.spacing * 5) / 4;

        // Adding 0.5 rounds to the nearest pixel. A width of 245 with a ratio of 0.75 gives 326.67
        // + 0.5, which truncates to 327.
        this.smallItemHeight = (int) (this.smallItemWidth / itemWidthHeightRatio + 0.5f);
        // The large height equals two small heights plus the gap between them, 327 * 2 + 20 = 674.
        // This lets the large cell line up with two stacked small rows.
        this.itemHeight = this.smallItemHeight * 2 + this.spacing;

        // The two caps apply independently, and widths are never changed. A cap of 400 gives a
        // large height of 400 and a small height of 327, so the large cell then no longer equals
        // two small rows plus a gap.
        if (maxItemHeight > 0) {
            if (this.itemHeight > maxItemHeight) {
                this.itemHeight = maxItemHeight;
            }
            if (this.smallItemHeight > maxItemHeight) {
                this.smallItemHeight = maxItemHeight;
            }
        }

        // Attaching the inflated layout to this view is what lets the findViewById calls below
        // resolve its ids.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_bottom_view3, this, true);

        outerContainer = findViewById(R.id.outterContainer);

        row1Container = findViewById(R.id.row1Container);
        row1RightContainer = findViewById(R.id.row1_right_Container);
        rightRow1Container = findViewById(R.id.right_row1Container);
        rightRow2Container = findViewById(R.id.right_row2Container);
        row2Container = findViewById(R.id.row2Container);

        cell1 = findViewById(R.id.frameLayout1);
        cell2 = findViewById(R.id.frameLayout2);
        cell3 = findViewById(R.id.frameLayout3);
        cell4 = findViewById(R.id.frameLayout4);
        cell5 = findViewById(R.id.frameLayout5);
        cell6 = findViewById(R.id.frameLayout6);
        cell7 = findViewById(R.id.frameLayout7);
        cell8 = findViewById(R.id.frameLayout8);
        cell9 = findViewById(R.id.frameLayout9);

        groupTextView = findViewById(R.id.group_textView);
        moreTextView = findViewById(R.id.more_textView);

        // The cast requires the outer container's parent to be a FrameLayout. Side margins of
        // spacing give the outer gaps used in both width formulas.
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
            // This container takes the full large height with a half-gap on its left, facing
            // cell1's right half-gap. The small width applies only when it had no params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) row1RightContainer.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.smallItemWidth, this.itemHeight);
            }
            layoutParams.leftMargin = this.spacing / 2;
            layoutParams.height = this.itemHeight;
            row1RightContainer.setLayoutParams(layoutParams);
        }

        {
            // The two inner rows each take the small height, and their half margins face each
            // other. Together with that gap they add up to itemHeight when neither height is
            // capped.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightRow1Container.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.smallItemHeight);
            }
            layoutParams.bottomMargin = this.spacing / 2;
            layoutParams.height = this.smallItemHeight;
            rightRow1Container.setLayoutParams(layoutParams);
        }

        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightRow2Container.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.smallItemHeight);
            }
            layoutParams.topMargin = this.spacing / 2;
            layoutParams.height = this.smallItemHeight;
            rightRow2Container.setLayoutParams(layoutParams);
        }

        {
            // The large cell's params are rebuilt only when it has none, so an existing width from
            // the layout stays. Its right half margin pairs with the neighbouring container's left
            // one.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell1.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemHeight);
            }
            layoutParams.rightMargin = this.spacing / 2;
            layoutParams.height = this.itemHeight;
            cell1.setLayoutParams(layoutParams);
        }

        {
            // The margins of cell2 and cell3 face each other, as do those of cell4 and cell5,
            // giving one full spacing inside each pair.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell2.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.smallItemWidth, this.smallItemHeight);
            }
            layoutParams.rightMargin = this.spacing / 2;
            layoutParams.height = this.smallItemHeight;
            cell2.setLayoutParams(layoutParams);
        }
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell3.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.smallItemWidth, this.smallItemHeight);
            }
            layoutParams.leftMargin = this.spacing / 2;
            layoutParams.height = this.smallItemHeight;
            cell3.setLayoutParams(layoutParams);
        }
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell4.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.smallItemWidth, this.smallItemHeight);
            }
            layoutParams.rightMargin = this.spacing / 2;
            layoutParams.height = this.smallItemHeight;
            cell4.setLayoutParams(layoutParams);
        }
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell5.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.smallItemWidth, this.smallItemHeight);
            }
            layoutParams.leftMargin = this.spacing / 2;
            layoutParams.height = this.smallItemHeight;
            cell5.setLayoutParams(layoutParams);
        }
        {
            // In cells 6 to 9, the end cells get one inner half margin and the middle two get
            // both. This gives three gaps of one spacing across the row of four that the small
            // width was computed for.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell6.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.smallItemWidth, this.smallItemHeight);
            }
            layoutParams.rightMargin = this.spacing / 2;
            layoutParams.height = this.smallItemHeight;
            cell6.setLayoutParams(layoutParams);
        }
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell7.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.smallItemWidth, this.smallItemHeight);
            }
            layoutParams.leftMargin = this.spacing / 2;
            layoutParams.rightMargin = this.spacing / 2;
            layoutParams.height = this.smallItemHeight;
            cell7.setLayoutParams(layoutParams);
        }
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell8.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.smallItemWidth, this.smallItemHeight);
            }
            layoutParams.leftMargin = this.spacing / 2;
            layoutParams.rightMargin = this.spacing / 2;
            layoutParams.height = this.smallItemHeight;
            cell8.setLayoutParams(layoutParams);
        }
        {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cell9.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(this.smallItemWidth, this.smallItemHeight);
            }
            layoutParams.leftMargin = this.spacing / 2;
            layoutParams.height = this.smallItemHeight;
            cell9.setLayoutParams(layoutParams);
        }
    }

    /**
     * The getters report only the large cell's size, after the height cap.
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


        // Cells are bound only for non-null items. A cell without one is emptied, so no earlier
        // group's wallpaper stays.
        if (this.getItemCount() > 0) {
            // Item 0 is bound on its own because it uses the large size. The small cells follow
            // with their indices shifted by one.
            WallPaperResource item = this.getItem(0);
            if (item != null && cell1 != null) {
                bindItem(cell1, 0, item, itemWidth, itemHeight);
            } else if (cell1 != null) {
                cell1.removeAllViews();
            }
            FrameLayout[] views = {
                    cell2,
                    cell3,
                    cell4,
                    cell5,
                    cell6,
                    cell7,
                    cell8,
                    cell9
            };
            for (int i = 0; i < views.length; i ++) {
                // The offset of one makes views[0], cell2, show item 1. It also passes the item's
                // real list position to bindItem, so the click tag points at the right entry.
                item = this.getItem(i + 1);
                if (item != null && views[i] != null) {
                    bindItem(views[i], i + 1, item, smallItemWidth, smallItemHeight);
                } else if (views[i] != null) {
                    views[i].removeAllViews();
                }
            }
        }
    }

    /**
     * Every bind removes the cell's old children and inflates a new item view. The view is sized
     * to the width and height given, so the large and small cells share this method.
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
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        View videoRedDot = view.findViewById(R.id.item_video);
        if (item != null) {
            // The name text is set but stays hidden, since it was set to GONE above.
            textView.setText(item.getContent_name_en());
            // The badge is visible if either the video field or the filter name is non-empty. Only
            // when both are empty is it hidden.
            if (TextUtils.isEmpty(item.getContent_video())) {
                if (TextUtils.isEmpty(item.getFilter_name())) {
                    videoRedDot.setVisibility(View.GONE);
                } else {
                    videoRedDot.setVisibility(View.VISIBLE);
                }
            } else {
                videoRedDot.setVisibility(View.VISIBLE);
            }
            // Glide shows the placeholder until the image from the content_zip value has loaded
            // into the icon view.
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_default);
            Glide.with(context).load(item.getContent_zip()).apply(options).into(imageView);
        }
        // The handler reads the stored position instead of keeping the item. A click therefore
        // reads the inherited subGroup and subName as they stand when it happens.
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
                        // The position must fall inside the current list. For example, tag 8
                        // against a group of five items is ignored rather than reported.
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
