/*
 * Holds the one FlashLightManager, built when this class is first loaded.
 */
package com.live.screen.locker.wallpaper.applock.util.flash;

class FlashHolder {
    public static final FlashLightManager instance = new FlashLightManager();
}
