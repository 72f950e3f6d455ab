/*
 * Hosts two tabs of the user's saved wallpapers, live and static, in a ViewPager and drives a
 * shared multi-select delete mode over both. Each page is a Selectable fragment whose reference
 * the pager adapter records when it creates or restores the page and clears when it destroys it.
 * The delete entry switches both pages into selection mode and shows the operation bar, and choose
 * toggles select-all on the visible page while keeping its ALL/NONE label in step. Delete gathers
 * both pages' selections, removes them through WallPaperFileCache and leaves the mode; cancel
 * leaves it without deleting.
 */
package com.live.screen.locker.wallpaper.applock.home.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.WallPaperFileCache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MineActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * deleteView enters selection mode; cancelButton and opContainer are visible only while it is
     * active.
     */
    private View deleteView;
    private FrameLayout opContainer;
    private TextView deleteButton, cancelButton, chooseButton;
    private ViewPager pager;
    private TabLayout tabLayout;
    /**
     * Set when the pager's instantiateItem creates or restores the page, and cleared in
     * destroyItem; every use null-checks them.
     */
    private Selectable liveFragment;
    private Selectable staticFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        pager = findViewById(R.id.mine_viewpager);
        // The adapter is set before setupWithViewPager so the tabs take their titles from
        // getPageTitle.
        pager.setAdapter(new MinePagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(this);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        // The delete entry, cancel, back, delete and choose buttons all route to onClick.
        deleteView = findViewById(R.id.delete_view);
        deleteView.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        opContainer = findViewById(R.id.op_container);
        deleteButton = findViewById(R.id.delete_b);
        chooseButton = findViewById(R.id.choose_b);
        deleteButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every button registered in onCreate, and views are told apart by id.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.staticView:
                if (pager != null) {
                    pager.setCurrentItem(1);
                }
                break;
            // Entering selection mode swaps the delete entry for cancel and the operation bar, and
            // switches whichever pages currently exist.
            case R.id.delete_view:
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
                if (deleteView != null) {
                    deleteView.setVisibility(View.GONE);
                }
                if (opContainer != null) {
                    opContainer.setVisibility(View.VISIBLE);
                }
                if (liveFragment != null) {
                    liveFragment.enterSelectionMode();
                }
                if (staticFragment != null) {
                    staticFragment.enterSelectionMode();
                }
                break;
            // Cancel reverses the same three views and takes both pages out of selection mode
            // without deleting anything.
            case R.id.cancel_btn:
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.GONE);
                }
                if (deleteView != null) {
                    deleteView.setVisibility(View.VISIBLE);
                }
                if (opContainer != null) {
                    opContainer.setVisibility(View.GONE);
                }
                if (liveFragment != null) {
                    liveFragment.exitSelectionMode();
                }
                if (staticFragment != null) {
                    staticFragment.exitSelectionMode();
                }
                break;
            case R.id.delete_b:
                deleteSelected();
                break;
            // Toggles the visible page only. If all are selected, it deselects them and shows ALL.
            // Otherwise it selects everything, and the label becomes NONE only if the page then
            // reports all selected; if not, the label keeps its previous text. The label names the
            // action the next press will take.
            case R.id.choose_b: {
                int position = pager.getCurrentItem();
                if (position == 0) {
                    if (liveFragment != null) {
                        if (liveFragment.isAllSelected()) {
                            liveFragment.deselectAll();
                            chooseButton.setText("ALL");
                        } else {
                            liveFragment.selectAll();
                            if (liveFragment.isAllSelected()) {
                                chooseButton.setText("NONE");
                            }
                        }
                    }
                } else if (position == 1) {
                    if (staticFragment != null) {
                        if (staticFragment.isAllSelected()) {
                            staticFragment.deselectAll();
                            chooseButton.setText("ALL");
                        } else {
                            staticFragment.selectAll();
                            if (staticFragment.isAllSelected()) {
                                chooseButton.setText("NONE");
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    class MinePagerAdapter extends FragmentPagerAdapter {

        MinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Records the new page too, though instantiateItem overwrites the reference with
            // whatever the fragment manager returns.
            if (position == 0) {
                MineLiveWallFragment fragment = new MineLiveWallFragment();
                liveFragment = fragment;
                return fragment;
            } else {
                MineStaticWallFragment fragment = new MineStaticWallFragment();
                staticFragment = fragment;
                return fragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page the fragment manager restored (after rotation or process death) skips getItem.
            Object fragment = super.instantiateItem(container, position);
            // Position 0 is live and anything else static, matching getItem and getPageTitle; the
            // cast requires both page fragments to implement Selectable.
            if (position == 0) {
                liveFragment = (Selectable) fragment;
            } else {
                staticFragment = (Selectable) fragment;
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Cleared by identity, so destroying one page never clears the other page's reference.
            if (object instanceof Selectable) {
                if (object == liveFragment) {
                    liveFragment = null;
                }
                if (object == staticFragment) {
                    staticFragment = null;
                }
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages: live at 0, static at 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getResources().getString(R.string.home_live);
            } else {
                return getResources().getString(R.string.home_static);
            }
        }
    }

    /**
     * true means all are selected, so the label offers NONE; false offers ALL. A null button is
     * skipped.
     */
    public void updateChooseLabel(boolean isAll) {
        if (!isAll) {
            if (chooseButton != null) {
                chooseButton.setText("ALL");
            }
        } else {
            if (chooseButton != null) {
                chooseButton.setText("NONE");
            }
        }
    }

    private void deleteSelected() {
        // Merges both pages' selections into one list; a missing page or a null list adds nothing.
        List<WallPaperResource> selected = new ArrayList<>();
        if (liveFragment != null) {
            List<WallPaperResource> selectedWallpapers = liveFragment.getSelectedWallpapers();
            if (selectedWallpapers != null) {
                selected.addAll(selectedWallpapers);
            }
        }
        if (staticFragment != null) {
            List<WallPaperResource> selectedWallpapers = staticFragment.getSelectedWallpapers();
            if (selectedWallpapers != null) {
                selected.addAll(selectedWallpapers);
            }
        }
        // With nothing selected, a toast is shown and selection mode stays open so the user can
        // pick again.
        if (selected.size() > 0) {
            if (cancelButton != null) {
                cancelButton.setVisibility(View.GONE);
            }
            if (opContainer != null) {
                opContainer.setVisibility(View.GONE);
            }
            if (deleteView != null) {
                deleteView.setVisibility(View.VISIBLE);
            }
            // The controls are reset before deletion; after the files are removed, each existing
            // page clears its selection through clearSelection.
            WallPaperFileCache cacheHelper = new WallPaperFileCache(this);
            cacheHelper.deleteResources(selected);
            if (liveFragment != null) {
                liveFragment.clearSelection();
            }
            if (staticFragment != null) {
                staticFragment.clearSelection();
            }
        } else {
            Toast.makeText(this, "No Wallpaper Select", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Scroll callbacks do nothing; only onPageSelected does work.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Brings the choose label in line with the page now visible, since each page keeps its own
     * selection.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            if (chooseButton != null && liveFragment != null) {
                if (liveFragment.isAllSelected()) {
                    chooseButton.setText("NONE");
                } else {
                    chooseButton.setText("ALL");
                }
            }
        } else if (position == 1) {
            if (chooseButton != null && staticFragment != null) {
                if (staticFragment.isAllSelected()) {
                    chooseButton.setText("NONE");
                } else {
                    chooseButton.setText("ALL");
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired with onPause, and each resume logs a page event for
        // this screen.
        MobclickAgent.onResume(this);
        StatsHelper.onEvent(this, "Page", "MineActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the page references so they are not used after the activity is gone.
        liveFragment = null;
        staticFragment = null;
    }
}
