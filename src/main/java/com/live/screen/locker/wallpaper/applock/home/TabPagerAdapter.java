/*
 * Pager adapter that turns each LockerTab into its page fragment by tab type, home, live or
 * static, and passes the tab name to the new fragment inside a Serializable holder stored under
 * the "argument" key. The page count follows the list given to the constructor, which the adapter
 * keeps by reference.
 */
package com.live.screen.locker.wallpaper.applock.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.live.screen.locker.wallpaper.applock.home.data.LockerTab;
import com.live.screen.locker.wallpaper.applock.home.home.HomeFragment;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallFragment;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticWallFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * May be null; getCount then reports 0 pages, so getItem is asked for no position.
     */
    private List<LockerTab> tabs;

    public TabPagerAdapter(FragmentManager fm,List<LockerTab> tabs){
        super(fm);
        this.tabs=tabs;
    }

    @Override
    public Fragment getItem(int position) {
        LockerTab tab=tabs.get(position);
        // tabType must be one of the three keys that TabRepository assigns, since any other type
        // makes getItem return null. Each fragment type has its own holder class, but all three
        // use the same "argument" bundle key.
        switch (tab.getTabType()){
            case "wall_home":
                HomeFragment homeFragment=new HomeFragment();
                Bundle argument = new Bundle();
                HomeFragment.TitleHolder titleHolder = new HomeFragment.TitleHolder();
                titleHolder.setTitle(tab.getName());
                argument.putSerializable("argument",titleHolder);
                homeFragment.setArguments(argument);
                return homeFragment;
            case "wall_live":
                LiveWallFragment liveFragment=new LiveWallFragment();
                Bundle liveArguments = new Bundle();
                LiveWallFragment.LabelHolder labelHolder = new LiveWallFragment.LabelHolder();
                labelHolder.setLabel(tab.getName());
                liveArguments.putSerializable("argument",labelHolder);
                liveFragment.setArguments(liveArguments);
                return liveFragment;
            case "wall_static":
                StaticWallFragment staticFragment=new StaticWallFragment();
                Bundle staticArguments = new Bundle();
                StaticWallFragment.NameHolder nameHolder = new StaticWallFragment.NameHolder();
                nameHolder.setName(tab.getName());
                staticArguments.putSerializable("argument",nameHolder);
                staticFragment.setArguments(staticArguments);
                return staticFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        if(tabs!=null){
            return tabs.size();
        }
        return 0;
    }


}
