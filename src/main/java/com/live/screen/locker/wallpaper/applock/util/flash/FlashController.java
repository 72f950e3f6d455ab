/*
 * Abstract FlashDevice base whose only addition is the callback its subclasses notify.
 */
package com.live.screen.locker.wallpaper.applock.util.flash;

public abstract class FlashController implements FlashDevice {
    protected FlashDevice.Callback callback;
}
