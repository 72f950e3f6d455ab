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
         * Called only on a network failure. A null response body triggers neither callback.
         */
        void showLoadError();

        /**
         * 获取上下文
         *
         * @return 上下文
         */
        Context getContext4();
    }
}
