/*
 * Builds the fixed tabs for the home pager, Home, Live and Static, once per repository instance,
 * and hands them to a listener as a TabGroups object. setListener has to be called before
 * loadTabs, since loadTabs returns without building when no listener is set. After the first
 * build, later calls return without notifying again. TabGroups keeps one list per tab type and
 * joins them in home, live, static order.
 */
package com.live.screen.locker.wallpaper.applock.home;

import com.live.screen.locker.wallpaper.applock.home.data.LockerTab;

import java.util.ArrayList;
import java.util.List;

public class TabRepository{

    private TabCallbacks.OnTabsLoadedListener listener;
    private TabGroups tabGroups;

    public void setListener(TabCallbacks.OnTabsLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * The cached tabGroups doubles as a once-only guard: a listener set after the first build gets
     * no callback from a second loadTabs call.
     */
    public void loadTabs(boolean needGp) {
        if(listener==null){
            return;
        }
        if(tabGroups!=null){
            return;
        }
        tabGroups=new TabGroups();
        LockerTab homeTab=new LockerTab();
        homeTab.setTabType("wall_home");
        homeTab.setName("Home");
        tabGroups.addTab(homeTab,"wall_home");

        LockerTab liveTab=new LockerTab();
        liveTab.setTabType("wall_live");
        liveTab.setName("Live");
        tabGroups.addTab(liveTab,"wall_live");

        LockerTab staticTab=new LockerTab();
        staticTab.setTabType("wall_static");
        staticTab.setName("Static");
        tabGroups.addTab(staticTab,"wall_static");
        if(listener!=null){
            listener.onTabsLoaded(tabGroups);
        }
    }

    /**
     * Inner non-static class, so each instance is tied to the repository that created it.
     */
    public class TabGroups {
        List<LockerTab> liveTabs=new ArrayList<>();
        List<LockerTab> homeTabs=new ArrayList<>();
        List<LockerTab> staticTabs=new ArrayList<>();

        public TabGroups(){
            liveTabs.clear();
            homeTabs.clear();
            staticTabs.clear();
        }

        /**
         * Appends tab to the list for its type; reset first empties that list so the tab replaces
         * its contents. A null tab or an unknown type is ignored.
         */
        void addTab(LockerTab tab, String tabType, boolean reset) {
            if(tab==null){
                return;
            }
            switch (tabType){
                case "wall_home":
                    if(reset){
                        homeTabs.clear();
                    }
                    homeTabs.add(tab);
                    break;
                case "wall_live":
                    if(reset){
                        liveTabs.clear();
                    }
                    liveTabs.add(tab);
                    break;
                case "wall_static":
                    if(reset){
                        staticTabs.clear();
                    }
                    staticTabs.add(tab);
                    break;
                default:
                    break;
            }
        }

        void addTab(LockerTab tab, String tabType){
            addTab(tab, tabType, false);
        }

        /**
         * Returns a new list on each call, so callers can change it without touching the groups;
         * the home, live, static order fixes the pager order.
         */
        public List<LockerTab> getAllTabs(){
            List<LockerTab> tabs = new ArrayList<>();
            tabs.addAll(homeTabs);
            tabs.addAll(liveTabs);
            tabs.addAll(staticTabs);
            return tabs;
        }

        public int getHomeCount(){
            return homeTabs.size();
        }

        public int getPlaceholderCount(){
            return 0;
        }

        /**
         * Counts home and live tabs only: after loadTabs that is 1 + 1 = 2 of the 3 tabs, with
         * getHomeCount at 1 and getPlaceholderCount always 0.
         */
        public int getVisibleCount(){
            return homeTabs.size()+liveTabs.size();
        }

    }
}
