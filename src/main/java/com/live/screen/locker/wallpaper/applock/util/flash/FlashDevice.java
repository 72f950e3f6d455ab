/*
 * Flash contract: turnOn and turnOff return success, release frees the hardware, and Callback
 * receives results with an error code.
 */
package com.live.screen.locker.wallpaper.applock.util.flash;

public interface FlashDevice {

    boolean turnOn();

    boolean turnOff();

    void release();

    interface Callback {
        void onTurnedOn();

        void onTurnOnFailed(int code);

        void onTurnedOff();

        void onTurnOffFailed(int code);
    }
}
