/*
 * Lays out up to six wallpaper thumbnails of one subgroup as a fixed grid, with two large tiles in
 * the first row and four small ones in the second. The constructor derives tile sizes from the
 * screen width, the spacing and a width-to-height proportion, then sizes the inflated frames and
 * margins once. setData fills the frames from the inherited subgroup through getItem.
 * bindItemFrame inflates one item per frame, loads its image with Glide and tags it with its
 * position, so a click can report the matching resource through the inherited listener.
 */
package com.live.screen.locker.wallpaper.applock.home.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class GridBottomView extends HomeBottomView {

    /**
     * Tile sizes in pixels, fixed in the constructor: the big pair goes to frames 1 and 2, the
     * small pair to frames 3 to 6.
     */
    int bigItemWidth = 0;
    int smallItemWidth = 0;
    int bigItemHeight = 0;
    int smallItemHeight = 0;
    int gap = 0;
    TextView moreTextView;
    TextView groupTextView;
    LinearLayout outerContainer;
    LinearLayout row1Container;
    LinearLayout row2Container;
    FrameLayout itemFrame1;
    FrameLayout itemFrame2;
    FrameLayout itemFrame3;
    FrameLayout itemFrame4;
    FrameLayout itemFrame5;
    FrameLayout itemFrame6;
    private Context context;

    public GridBottomView(Context context, int spacing, float proportion, int maxHeight) {
        super(context);
        this.context = context;
        gap = spacing;
        int width = ScreenUtils.getScreenWidth(this.context);
        // Width splits into tiles plus gaps. The outer container takes one spacing on each side,
        // and adjacent tiles each take spacing/2, which adds one spacing between them, so two
        // tiles leave three gaps and four tiles leave five. With a 1080 px screen and spacing 20,
        // big is (1080-60)/2 = 510 and small is (1080-100)/4 = 245.
        bigItemWidth = (width - gap * 3) / 2;
        smallItemWidth = (width - gap * 5) / 4;
        // Height is width divided by proportion, rounded half up by adding 0.5 before truncating:
        // with proportion 0.5625, 510 gives 907 and 245 gives 436. A positive maxHeight then caps
        // both, so 800 makes the big height 800 while the small stays 436; zero or a negative
        // value means no cap.
        bigItemHeight = (int) (bigItemWidth / proportion + 0.5f);
        smallItemHeight = (int) (smallItemWidth / proportion + 0.5f);
        if (maxHeight > 0) {
            if (bigItemHeight > maxHeight) {
                bigItemHeight = maxHeight;
            }
            if (smallItemHeight > maxHeight) {
                smallItemHeight = maxHeight;
            }
        }
        // Inflated with this view as parent and attached, so the ids below resolve inside it and
        // the lookups must follow this call.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_bottom_view2, this, true);
        outerContainer = findViewById(R.id.outterContainer);
        row1Container = findViewById(R.id.row1Container);
        row2Container = findViewById(R.id.row2Container);
        itemFrame1 = findViewById(R.id.frameLayout1);
        itemFrame2 = findViewById(R.id.frameLayout2);
        itemFrame3 = findViewById(R.id.frameLayout3);
        itemFrame4 = findViewById(R.id.frameLayout4);
        itemFrame5 = findViewById(R.id.frameLayout5);
        itemFrame6 = findViewById(R.id.frameLayout6);
        // The cast expects outerContainer to sit directly in a FrameLayout and throws
        // ClassCastException otherwise. Its side margins supply the two outer gaps counted in the
        // width formula.
        FrameLayout.LayoutParams paramOuter = (FrameLayout.LayoutParams) outerContainer.getLayoutParams();
        if (paramOuter == null) {
            paramOuter = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        paramOuter.leftMargin = spacing;
        paramOuter.rightMargin = spacing;
        outerContainer.setLayoutParams(paramOuter);

        LinearLayout.LayoutParams paramRow1 = (LinearLayout.LayoutParams) row1Container.getLayoutParams();
        if (paramRow1 == null) {
            paramRow1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Half a spacing under row one and half above row two give one spacing between the rows;
        // with an odd spacing such as 15, the integer division yields 7 + 7 = 14.
        paramRow1.bottomMargin = spacing / 2;
        row1Container.setLayoutParams(paramRow1);

        LinearLayout.LayoutParams paramRow2 = (LinearLayout.LayoutParams) row2Container.getLayoutParams();
        if (paramRow2 == null) {
            paramRow2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        paramRow2.topMargin = spacing / 2;
        row2Container.setLayoutParams(paramRow2);

        // Only the height is forced onto params the layout already supplies, so their width stays
        // as declared there, while the item bound into the frame is later sized to bigItemWidth.
        // Frame 1 takes a right half-gap only, because its left edge meets the container margin.
        LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) itemFrame1.getLayoutParams();
        if (param1 == null) {
            param1 = new LinearLayout.LayoutParams(bigItemWidth, bigItemHeight);
        }
        param1.rightMargin = spacing / 2;
        param1.height = bigItemHeight;
        itemFrame1.setLayoutParams(param1);

        LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) itemFrame2.getLayoutParams();
        if (param2 == null) {
            param2 = new LinearLayout.LayoutParams(bigItemWidth, bigItemHeight);
        }
        param2.leftMargin = spacing / 2;
        param2.height = bigItemHeight;
        itemFrame2.setLayoutParams(param2);

        // Edge frames 3 and 6 take a half-gap only toward their neighbour, while inner frames 4
        // and 5 take one on both sides, giving three full gaps between the four small tiles.
        LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) itemFrame3.getLayoutParams();
        if (param3 == null) {
            param3 = new LinearLayout.LayoutParams(smallItemWidth, smallItemHeight);
        }
        param3.rightMargin = spacing / 2;
        param3.height = smallItemHeight;
        itemFrame3.setLayoutParams(param3);

        LinearLayout.LayoutParams param4 = (LinearLayout.LayoutParams) itemFrame4.getLayoutParams();
        if (param4 == null) {
            param4 = new LinearLayout.LayoutParams(smallItemWidth, smallItemHeight);
        }
        param4.leftMargin = spacing / 2;
        param4.rightMargin = spacing / 2;
        param4.height = smallItemHeight;
        itemFrame4.setLayoutParams(param4);

        LinearLayout.LayoutParams param5 = (LinearLayout.LayoutParams) itemFrame5.getLayoutParams();
        if (param5 == null) {
            param5 = new LinearLayout.LayoutParams(smallItemWidth, smallItemHeight);
        }
        param5.leftMargin = spacing / 2;
        param5.rightMargin = spacing / 2;
        param5.height = smallItemHeight;
        itemFrame5.setLayoutParams(param5);

        LinearLayout.LayoutParams param6 = (LinearLayout.LayoutParams) itemFrame6.getLayoutParams();
        if (param6 == null) {
            param6 = new LinearLayout.LayoutParams(smallItemWidth, smallItemHeight);
        }
        param6.leftMargin = spacing / 2;
        param6.height = smallItemHeight;
        itemFrame6.setLayoutParams(param6);

        groupTextView = findViewById(R.id.group_textView);
        moreTextView = findViewById(R.id.more_textView);
    }

    /**
     * Reports the big tile size only; the small tile size is not exposed.
     */
    public int getItemHeight() {
        return bigItemHeight;
    }

    public int getItemWidth() {
        return bigItemWidth;
    }

    /**
     * Slots map to list positions 0 to 5 in order, and getItem returns null past the end. A group
     * of three therefore fills frames 1 to 3 and leaves 4 to 6 empty, and entries past the sixth
     * are never shown. The count check skips binding entirely for a null or empty group.
     */
    @Override
    public void setData(WallResourceSubGroup group) {
        super.setData(group);

        // Every slot is emptied first, so with fewer than six resources the remaining slots show
        // nothing of an earlier group.
        for (FrameLayout frame : new FrameLayout[]{itemFrame1, itemFrame2, itemFrame3, itemFrame4, itemFrame5, itemFrame6}) {
            if (frame != null) frame.removeAllViews();
        }
        if (getItemCount() > 0) {
            WallPaperResource resource = getItem(0);
            if (resource != null && itemFrame1 != null) {
                bindItemFrame(itemFrame1, 0, resource, bigItemWidth, bigItemHeight);
            }

            resource = getItem(1);
            if (resource != null && itemFrame2 != null) {
                bindItemFrame(itemFrame2, 1, resource, bigItemWidth, bigItemHeight);
            }

            resource = getItem(2);
            if (resource != null && itemFrame3 != null) {
                bindItemFrame(itemFrame3, 2, resource, smallItemWidth, smallItemHeight);
            }

            resource = getItem(3);
            if (resource != null && itemFrame4 != null) {
                bindItemFrame(itemFrame4, 3, resource, smallItemWidth, smallItemHeight);
            }

            resource = getItem(4);
            if (resource != null && itemFrame5 != null) {
                bindItemFrame(itemFrame5, 4, resource, smallItemWidth, smallItemHeight);
            }

            resource = getItem(5);
            if (resource != null && itemFrame6 != null) {
                bindItemFrame(itemFrame6, 5, resource, smallItemWidth, smallItemHeight);
            }
        }
    }

    /**
     * Builds one tile inside frame: it inflates the shared item layout, forces it to the given
     * size, sets the video badge, loads the thumbnail and wires the click. setData calls it only
     * with a non-null resource.
     */
    private void bindItemFrame(FrameLayout frame, int pos, WallPaperResource resource, int width, int height) {
        frame.removeAllViews();
        // Inflated against the frame but not attached, so the root receives FrameLayout params
        // that can be resized before addView.
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_home_bottom_item, frame, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.width = width;
        params.height = height;
        rootView.setLayoutParams(params);
        if (frame.indexOfChild(rootView) < 0) {
            frame.addView(rootView, params);
        }
        ImageView iconView = rootView.findViewById(R.id.item_icon_imgView);
        TextView nameView = rootView.findViewById(R.id.item_name_textView);
        if (nameView != null) {
            nameView.setVisibility(View.GONE);
        }
        View videoView = rootView.findViewById(R.id.item_video);

        if (resource != null) {
            nameView.setText(resource.getContent_name_en());
            // The video badge shows when the resource has either a video or a filter name, and is
            // hidden only when both are empty.
            if (TextUtils.isEmpty(resource.getContent_video())) {
                if (TextUtils.isEmpty(resource.getFilter_name())) {
                    videoView.setVisibility(View.GONE);
                } else {
                    videoView.setVisibility(View.VISIBLE);
                }
            } else {
                videoView.setVisibility(View.VISIBLE);
            }

            // Glide loads the content_zip value into the icon and shows the default icon until the
            // load finishes.
            RequestOptions option =
                    new RequestOptions()
                            .placeholder(R.mipmap.icon_default);
            Glide.with(context)
                    .load(resource.getContent_zip())
                    .apply(option)
                    .into(iconView);
        }

        // The position is stored as the tag and looked up at click time in the subgroup held then,
        // so a click reports whatever resource sits at that index in the current list, and an
        // index beyond its size is ignored. The listener receives subName alongside the resource.
        rootView.setTag(new Integer(pos));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    int tag = (int) v.getTag();
                    if (bottomItemListener != null && subGroup != null && subGroup.getData() != null) {
                        List<WallPaperResource> datas = subGroup.getData();
                        if (tag >= 0 && tag < datas.size()) {
                            WallPaperResource resource = datas.get(tag);
                            bottomItemListener.onItemClicked(subName, resource);
                        }
                    }
                }
            }
        });
    }
}
