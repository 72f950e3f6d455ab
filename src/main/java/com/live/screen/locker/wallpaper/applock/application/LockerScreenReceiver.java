/*
 * Process-wide hub that owns two dynamically registered broadcast receivers: one for screen
 * on/off, and one for system-dialog closes caused by the home or recent-apps key. Each event is
 * fanned out to a listener list. A single lazily created instance holds those lists plus three
 * single-slot render listeners, for the desktop, lock screen and preview. The static register,
 * unregister and lookup methods act on that instance only when it exists; otherwise they do
 * nothing or return null. unregisterReceivers discards the instance and its lists, so listeners
 * must register again after the next getInstance and registerReceivers.
 */
package com.live.screen.locker.wallpaper.applock.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;

import org.telrarex.keepliveproc.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LockerScreenReceiver {
    private static LockerScreenReceiver instance;

    private ScreenStateReceiver screenReceiver;
    private HomeKeyEventBroadcastReceiver homeKeyReceiver;

    /**
     * Plain ArrayLists with no locking, and duplicates are kept. The receivers iterate them
     * directly, so a callback must not add or remove listeners while being notified, or iteration
     * throws ConcurrentModificationException.
     */
    private List<ScreenStateListener> screenListeners = new ArrayList<>();
    private List<HomeKeyListener> homeKeyListeners = new ArrayList<>();

    // 主桌面监听接口
    private WallRenderListener deskRenderListener;
    // 锁屏界面监听接口
    private WallRenderListener lockRenderListener;
    // 视频预览界面监听接口
    private WallRenderListener previewRenderListener;

    private LockerScreenReceiver() {
    }

    /**
     * Creates the instance on the first call and returns that same one until unregisterReceivers
     * clears it. The next call after that builds a fresh instance with empty lists and empty
     * slots.
     */
    static LockerScreenReceiver getInstance() {
        if (instance == null) {
            synchronized (LockerScreenReceiver.class) {
                if (instance == null) {
                    instance = new LockerScreenReceiver();
                }
            }
        }
        return instance;
    }

    void registerReceivers(Context context) {
        registerScreenReceiver(context);
        registerHomeKeyReceiver(context);
    }

    /**
     * A receiver registered earlier is unregistered first, so repeated calls do not stack two
     * receivers that would deliver each event twice. If that unregister throws, for example
     * because the receiver is not registered on this context, the error is printed and
     * registration continues.
     */
    private void registerScreenReceiver(Context context) {
        Logger.logWarn("HHHH", "-----LockerScreenReceiver registerReceiver-----");
        if (screenReceiver != null) {
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new ScreenStateReceiver();
            context.registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home and recent-apps presses are detected through ACTION_CLOSE_SYSTEM_DIALOGS, using the
     * same unregister-then-register order as the screen receiver.
     */
    private void registerHomeKeyReceiver(Context context) {
        if (homeKeyReceiver != null) {
            try {
                context.unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            homeKeyReceiver = new HomeKeyEventBroadcastReceiver();
            context.registerReceiver(homeKeyReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters both receivers, then drops the singleton and nulls the listener lists. Later
     * static register calls are ignored until getInstance runs again. The lock and preview slots
     * are not reset here; they become unreachable along with the dropped instance.
     */
    void unregisterReceivers(Context context) {
        Logger.logWarn("HHHH", "-----LockerScreenReceiver unregisterReceiver-----");
        if (screenReceiver != null) {
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (homeKeyReceiver != null) {
            try {
                context.unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        screenReceiver = null;
        homeKeyReceiver = null;
        instance = null;
        screenListeners.clear();
        screenListeners = null;
        homeKeyListeners.clear();
        homeKeyListeners = null;
        deskRenderListener = null;
    }

    /**
     * Every static entry point ignores the call when no instance exists. A listener registered
     * before getInstance, or after unregisterReceivers, is therefore lost.
     */
    public static void registerHomeKeyListener(HomeKeyListener listener) {
        if (instance != null) {
            instance.addHomeKeyListener(listener);
        }
    }

    public static void unregisterHomeKeyListener(HomeKeyListener listener) {
        if (instance != null) {
            instance.removeHomeKeyListener(listener);
        }
    }

    public static void registerScreenListener(ScreenStateListener listener) {
        if (instance != null) {
            instance.addScreenListener(listener);
        }
    }

    public static void unregisterScreenListener(ScreenStateListener listener) {
        if (instance != null) {
            instance.removeScreenListener(listener);
        }
    }

    /**
     * 设置主页面监听
     * */
    public static void registerDeskListener(WallRenderListener listener) {
        // Each render slot holds one listener: registering replaces the previous one, and passing
        // null empties the slot.
        if (instance != null) {
            instance.setDeskListener(listener);
        }
    }

    /**
     * 设置锁屏页监听
     * */
    public static void registerLockListener(WallRenderListener listener) {
        if (instance != null) {
            instance.setLockListener(listener);
        }
    }

    /**
     * 设置视频预览页监听
     * */
    public static void registerPreviewListener(WallRenderListener listener) {
        if (instance != null) {
            instance.setPreviewListener(listener);
        }
    }

    /**
     * 获取主页面监听
     * */
    public static WallRenderListener currentDeskListener() {
        WallRenderListener listener = null;
        if (instance != null) {
            listener = instance.getDeskListener();
        }
        return listener;
    }

    /**
     * 获取锁屏页面监听
     * */
    public static WallRenderListener currentLockListener() {
        WallRenderListener listener = null;
        if (instance != null) {
            listener = instance.getLockListener();
        }
        return listener;
    }

    /**
     * 获取视频预览界面监听
     * */
    public static WallRenderListener currentPreviewListener() {
        WallRenderListener listener = null;
        if (instance != null) {
            listener = instance.getPreviewListener();
        }
        return listener;
    }

    /**
     * Home界面视频开关回调
     * */
    public static void dispatchDeskSwitch(boolean enable) {
        // Forwards the switch to the desktop listener only; nothing happens without an instance or
        // a desktop listener.
        if (instance != null) {
            WallRenderListener listener = instance.getDeskListener();
            if (listener != null) {
                listener.setWallEnabled(enable);
            }
        }
    }

    /**
     * Null listeners are ignored. A listener added twice is notified twice, and remove drops only
     * its first occurrence.
     */
    private void addScreenListener(ScreenStateListener listener) {
        if (listener != null) {
            screenListeners.add(listener);
        }
    }

    private void removeScreenListener(ScreenStateListener listener) {
        if (listener != null) {
            screenListeners.remove(listener);
        }
    }

    private void addHomeKeyListener(HomeKeyListener listener) {
        if (listener != null) {
            homeKeyListeners.add(listener);
        }
    }

    private void removeHomeKeyListener(HomeKeyListener listener) {
        if (listener != null) {
            homeKeyListeners.remove(listener);
        }
    }

    private void setDeskListener(WallRenderListener listener) {
        deskRenderListener = listener;
    }

    private WallRenderListener getDeskListener() {
        return deskRenderListener;
    }

    private void setLockListener(WallRenderListener listener) {
        this.lockRenderListener = listener;
    }

    private void setPreviewListener(WallRenderListener listener) {
        this.previewRenderListener = listener;
    }

    private WallRenderListener getLockListener() {
        return lockRenderListener;
    }

    public WallRenderListener getPreviewListener() {
        return previewRenderListener;
    }

    /**
     * Reads the reason extra of a close-dialogs broadcast. "homekey" calls onHomeKeyPressed on
     * every home-key listener, and "recentapps" calls onRecentAppsPressed. Any other reason, or a
     * missing extra, is ignored.
     */
    public class HomeKeyEventBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        for (HomeKeyListener listener : homeKeyListeners) {
                            listener.onHomeKeyPressed();
                        }
                    } else if (reason.equals("recentapps")) {
                        for (HomeKeyListener listener : homeKeyListeners) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }

    }

    /**
     * A screen-off or screen-on broadcast notifies every screen listener in registration order,
     * passing along the receiving context.
     */
    class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                for (ScreenStateListener listener : screenListeners) {
                    listener.onScreenOff(context);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                for (ScreenStateListener listener : screenListeners) {
                    listener.onScreenOn(context);
                }
            }
        }

    }

    public interface ScreenStateListener {

        void onScreenOn(Context context);

        void onScreenOff(Context context);

    }

    public interface HomeKeyListener {

        void onHomeKeyPressed();

        void onRecentAppsPressed();

    }


    /**
     * Contract for the three render slots. Besides the readiness callback and the video and sound
     * switches, it exposes the WallRenderer that drives that screen.
     */
    public interface WallRenderListener {

        void onDeskReady();

        /**
         * 主页面视频开关回调接口
         * */
        void setWallEnabled(boolean enable);

        /**
         * 声音回调接口
         * */
        void setVoiceEnabled(boolean enable);

        /**
         * 获取视频渲染控制器接口
         * */
        WallRenderer getWallController();
    }

}
