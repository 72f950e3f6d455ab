package com.live.screen.locker.wallpaper.applock.home.staticw;

import android.content.Context;

import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;

import java.util.List;

public class StaticContract {

    /**
     * 获取静态壁纸
     */
    interface ResourceView {

        /**
         * 显示静态壁纸列表
         */
        void showResources(List<WallPaperResource> resources, boolean background);

        /**
         * Called on a network failure or an error response (null body).
         */
        void showLoadError();

        /**
         * 获取上下文
         *
         * @return 上下文
         */
        Context getViewContext();
    }
}
