/*
 * Hosts the main screen: a bottom bar of three sections (home, live, static) over a pager of tab
 * fragments, plus a left drawer of settings entries and a permission banner. onCreate wires the
 * views and asks for permissions. Each onResume asks TabRepository for tabs, and onTabsLoaded
 * builds the pager adapter and selects home. Bottom-bar clicks jump the pager to a boundary index
 * from TabRepository.TabGroups, and onPageSelected maps the page back to a section through
 * selectTab, which is the only place the bar's selected state and section stats change. Drawer
 * rows open settings screens, sharing, feedback mail and the privacy page.
 */
package com.live.screen.locker.wallpaper.applock.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.config.ConfigManager;
import com.live.screen.locker.wallpaper.applock.home.mine.MineActivity;
import com.live.screen.locker.wallpaper.applock.home.home.view.CustomViewPager;
import com.live.screen.locker.wallpaper.applock.locker.LockerService;
import com.live.screen.locker.wallpaper.applock.permission.PermissionActivity;
import com.live.screen.locker.wallpaper.applock.permission.PermissionListActivity;
import com.live.screen.locker.wallpaper.applock.permission.PermissionUtils;
import com.live.screen.locker.wallpaper.applock.permission.special.AutoStartPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.LockScreenPermission;
import com.live.screen.locker.wallpaper.applock.permission.special.OverlayPermission;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.widget.ShareAppDialog;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity extends PermissionActivity implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        TabCallbacks.OnTabsLoadedListener {

    public DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private LinearLayout leftDrawer;
    private TextView tvLive, tvStatic, tvHome;
    private View mineButton;
    private View liveIcon, staticIcon, homeIcon;

    private FrameLayout permissionBannerContainer;
    private View permissionBannerView;
    private View bannerIcon = null;
    private View openButton = null;

    /**
     * Created on the first onResume and reused after that; this activity is set as its listener,
     * so tab results arrive in onTabsLoaded.
     */
    private TabRepository tabRepository;
    /**
     * Stays null until the first non-null onTabsLoaded; clicks and page callbacks check it and
     * move nothing before then.
     */
    private TabRepository.TabGroups tabConfig;
    private CustomViewPager tabsPager;
    /**
     * Tag of the section shown as selected; it starts null, so the first selectTab call always
     * goes through.
     */
    private String currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tvHome = findViewById(R.id.tv_home);
        tvLive = findViewById(R.id.tv_live);
        tvStatic = findViewById(R.id.tv_static);

        // Sets up the drawer's views and wires the drawer rows into the shared onClick.
        initDrawer();


        // The three bottom-bar sections share onClick; the pager they drive is only found in
        // onTabsLoaded, so clicks made before tabs load only log stats.
        findViewById(R.id.homeView).setOnClickListener(this);
        findViewById(R.id.liveView).setOnClickListener(this);
        findViewById(R.id.staticView).setOnClickListener(this);

        mineButton = findViewById(R.id.mine_button);
        mineButton.setOnClickListener(this);

        homeIcon = findViewById(R.id.icon_home);
        liveIcon = findViewById(R.id.icon_live);
        staticIcon = findViewById(R.id.icon_static);

        // The container must be looked up before initPermissionBanner, which adds the inflated
        // banner into it.
        permissionBannerContainer = findViewById(R.id.permission_banner);
        initPermissionBanner();

        StatsHelper.onEvent(this, "HomeDisplay", "HOME");
        ensurePermissions(274);

    }

    private void initDrawer() {
        drawerLayout = findViewById(R.id.main_drawer_layout);
        // A transparent scrim keeps the content behind an open drawer from being dimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        leftDrawer = findViewById(R.id.main_left_drawer_layout);
        // The toggle is built without a toolbar and only registered as a drawer listener; its open
        // and close overrides just call through.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                null, R.string.open_left, R.string.close_left) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // An empty click listener makes the drawer panel clickable, so taps on it are taken by the
        // panel and do not reach views beneath it.
        leftDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        View leftTopBg = findViewById(R.id.left_top_bg);
        FrameLayout.LayoutParams lp
                = (FrameLayout.LayoutParams) leftTopBg.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // The height keeps a 308:640 ratio to 80% of the screen width, and the int cast truncates
        // before the integer division. For example, a 1080 px wide screen gives 864, then 864 *
        // 308 / 640 = 415.
        lp.height = (int) (ScreenUtils.getScreenWidth(this)
                * 0.8) * 308 / 640;
        leftTopBg.setLayoutParams(lp);


        findViewById(R.id.mine_homeScreen).setOnClickListener(this);
        findViewById(R.id.mine_lockScreen).setOnClickListener(this);
        findViewById(R.id.mine_download).setOnClickListener(this);
        findViewById(R.id.feedback_view).setOnClickListener(this);
        findViewById(R.id.share_view).setOnClickListener(this);
        findViewById(R.id.privacy_view).setOnClickListener(this);

    }

    /**
     * Opens the left drawer when it is closed and closes it when it is open; the mine button calls
     * this.
     */
    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
        } else {
            drawerLayout.openDrawer(leftDrawer);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // One-time flag: it is set the first time this screen resumes and left alone afterwards.
        if (!ConfigManager.getInstance().hasFlag("full_material_click")) {
            ConfigManager.getInstance().setFlag("full_material_click");
        }


        // loadTabs runs on every resume, so onTabsLoaded can be called again and rebuild the pager
        // adapter.
        if (tabRepository == null) {
            tabRepository = new TabRepository();
        }
        tabRepository.setListener(this);
        tabRepository.loadTabs(false);

        StatsHelper.onEvent(this, "Page", "HomeActivity");
        StatsHelper.reportAliveUser(this);

        if (!(PermissionUtils.hasPermissions(this, PermissionUtils.STORAGE_PERMISSIONS)
                && PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.CAMERA})
                && OverlayPermission.isOverlayGranted(getApplicationContext())
                && AutoStartPermission.isAutoStartEnabled(this) && LockScreenPermission.isLockScreenGranted(this))) {
        }

        // Show the lock screen tip once
        if (LockScreenPermission.isXiaomiDevice()) {
            // LockerService's started flag also serves as the shown marker. It is set before the
            // toast is posted, so the tip appears at most once, even if the screen resumes again
            // within the one-second delay.
            boolean showed = LockerService.isLockerStarted(this);
            if (!showed) {
                LockerService.setLockerStarted(HomeActivity.this, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HomeActivity.this, Html.fromHtml(getString(R.string.pms_show_lock_screen_tips)), Toast.LENGTH_LONG).show();
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Inflates the banner without attaching it, so the container's layout params apply, then adds
     * it explicitly; a tap anywhere on the banner opens PermissionListActivity.
     */
    private void initPermissionBanner() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        permissionBannerView = inflater.inflate(R.layout.view_permission_banner, permissionBannerContainer, false);
        permissionBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, PermissionListActivity.class));
            }
        });
        permissionBannerContainer.addView(permissionBannerView);
        bannerIcon = permissionBannerView.findViewById(R.id.banner_icon);
        openButton = permissionBannerView.findViewById(R.id.open_btn);
    }

    @Override
    public void onTabsLoaded(TabRepository.TabGroups result) {
        // A null result leaves any pager already set up untouched.
        if (result == null) {
            return;
        }
        tabConfig = result;
        tabsPager = findViewById(R.id.tabs_pager);

        // Calls setIsCanScroll(false) on the pager before the adapter is set.
        tabsPager.setIsCanScroll(false);

        final TabPagerAdapter adapter = new TabPagerAdapter(
                getSupportFragmentManager(),
                tabConfig.getAllTabs());
        // The adapter covers every tab from the groups. This activity receives page changes, and
        // the offscreen limit of 3 keeps three pages on each side of the current one alive.
        tabsPager.setAdapter(adapter);
        tabsPager.addOnPageChangeListener(this);
        tabsPager.setOffscreenPageLimit(3);


        // selectTab is skipped when home is already current, so a reload on a later resume does
        // not log the home display event again.
        selectTab("wall_home");
    }

    /**
     * Clears every bar item, then selects the label and icon for the tag and logs a display event.
     * A tag that matches none of the three cases leaves the bar cleared. The early return on an
     * unchanged tag keeps repeated page callbacks from logging stats again.
     */
    private void selectTab(String tag) {
        if (TextUtils.equals(tag, this.currentTab)) {
            return;
        }
        this.currentTab = tag;
        clearTabSelection();
        switch (tag) {
            case "wall_live":
                tvLive.setSelected(true);
                liveIcon.setSelected(true);
                StatsHelper.onEvent(HomeActivity.this, "HomeDisplay", "Video");
                break;
            case "wall_static":
                tvStatic.setSelected(true);
                staticIcon.setSelected(true);
                StatsHelper.onEvent(HomeActivity.this, "HomeDisplay", "Image");
                break;
            case "wall_home":
                tvHome.setSelected(true);
                homeIcon.setSelected(true);
                StatsHelper.onEvent(HomeActivity.this, "HomeDisplay", "HOME");
                break;
        }
    }

    private void clearTabSelection() {
        if (tvHome != null)
            tvHome.setSelected(false);
        if (tvStatic != null)
            tvStatic.setSelected(false);
        if (tvLive != null)
            tvLive.setSelected(false);
        if (homeIcon != null)
            homeIcon.setSelected(false);
        if (liveIcon != null)
            liveIcon.setSelected(false);
        if (staticIcon != null)
            staticIcon.setSelected(false);
    }

    /**
     * Maps a page index to a section using the group boundaries and tests the higher boundary
     * first. For example, with a placeholder count of 1 and a home count of 3, pages 0 and 1 are
     * home, pages 2 and 3 are live, and pages 4 and up are static. Does nothing until tabs have
     * loaded.
     */
    @Override
    public void onPageSelected(int position) {
        if (tabConfig != null) {
            if (position > tabConfig.getHomeCount()) {
                selectTab("wall_static");
            } else if (position > tabConfig.getPlaceholderCount()) {
                selectTab("wall_live");
            } else {
                selectTab("wall_home");
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }



    @Override
    public String getPageKey() {
        return "_Home";
    }


    /**
     * Bottom-bar clicks only move the pager; the bar highlight then changes through
     * onPageSelected. For example, with counts of 1, 3 and 5, home goes to page 1, live to page 3
     * and static to page 5, and each page maps back to its own section.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_button:
                StatsHelper.onEvent(this, "HomeItemClicked", "Setting");
                toggleDrawer();
                break;
            case R.id.homeView:
                if (tabsPager != null && tabConfig != null) {
                    tabsPager.setCurrentItem(tabConfig.getPlaceholderCount());
                }
                StatsHelper.onEvent(this, "HomeItemClicked", "Home");
                break;
            case R.id.liveView:
                if (tabsPager != null && tabConfig != null) {
                    tabsPager.setCurrentItem(tabConfig.getHomeCount());
                }
                StatsHelper.onEvent(this, "HomeItemClicked", "Video");
                break;
            case R.id.staticView:
                if (tabsPager != null && tabConfig != null) {
                    tabsPager.setCurrentItem(tabConfig.getVisibleCount());
                }
                StatsHelper.onEvent(this, "HomeItemClicked", "Image");
                break;

            // Drawer rows each log a settings-page click before acting, and none of them closes
            // the drawer.
            case R.id.mine_download:
                StatsHelper.onEvent(HomeActivity.this, "SettingPageClicked", "Download");
                startActivity(new Intent(HomeActivity.this, MineActivity.class));
                break;
            case R.id.feedback_view:
                StatsHelper.onEvent(HomeActivity.this, "SettingPageClicked", "FeedBack");
                sendFeedbackEmail();
                break;
            case R.id.share_view:
                StatsHelper.onEvent(HomeActivity.this, "SettingPageClicked", "Share");
                new ShareAppDialog(HomeActivity.this).show();
                break;
            case R.id.privacy_view:
                StatsHelper.onEvent(this, "SettingPageClicked", "Privacy");
                openPrivacyPolicy();
                break;
            case R.id.mine_homeScreen:
                StatsHelper.onEvent(HomeActivity.this, "SettingPageClicked", "HomeScreen");
                startActivity(new Intent(HomeActivity.this, HomeScreenSettingActivity.class));
                break;
            case R.id.mine_lockScreen:
                StatsHelper.onEvent(HomeActivity.this, "SettingPageClicked", "LockScreen");
                startActivity(new Intent(HomeActivity.this, LockScreenSettingActivity.class));
                break;
        }
    }

    /**
     * Posts the view intent to the UI thread, so this can be called from any thread; the policy
     * page opens in whatever app handles web links.
     */
    public void openPrivacyPolicy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri
                        .parse("http://203.0.113.10/Policy/Android/ColorScreenLocker/PrivacyPolicy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a mailto SENDTO intent with the same address also in CC and a subject of the app name
     * plus Feedback. The body is prefilled with the app name, version code, OS release and device
     * model, and ends with an empty suggestion line. The chooser launch is wrapped, so an
     * exception from startActivity is only printed.
     */
    public void sendFeedbackEmail() {
        Uri uri = Uri.parse("mailto:feedback@mail.example");
        final String email = "feedback@mail.example";
        String appName = getResources().getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_CC, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "App Name: " + appName + " android " +
                "\nApp Version:" + getVersionCode(this) +
                " \nSystem Version:" + Build.VERSION.RELEASE +
                " \nPhone:" + Build.MODEL +
                " \nYour Suggestion:\n");
        try {
            startActivity(Intent.createChooser(intent, "Choose App"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the versionCode of this package; it returns 0 when the package lookup throws
     * NameNotFoundException.
     */
    private static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
