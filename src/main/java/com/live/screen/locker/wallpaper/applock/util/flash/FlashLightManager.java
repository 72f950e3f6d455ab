/*
 * Process-wide flashlight controller: FlashHolder owns the single instance, and getInstance swaps
 * in a device suited to the running API level. Blinking runs on one background HandlerThread whose
 * handler reads message codes 0 to 3. Each blinker posts its own on/off steps and ends by sending
 * the next code, so the patterns loop slow, then pattern, then fast, then slow again, while code 3
 * loops a single retry flash. cancelPending ends any loop by setting cancelled and clearing the
 * queue. turnOn, turnOff and release need getInstance to have set a device first.
 */
package com.live.screen.locker.wallpaper.applock.util.flash;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

public class FlashLightManager {

    private FlashController device;
    /**
     * Created once by ensureHandler; every blink step and retry flash runs on its thread.
     */
    private Handler handler;
    /**
     * Every blink step checks this after turning off. Once it is true, the chain stops at the next
     * off step; each blink or retry message clears it.
     */
    private boolean cancelled = true;
    /**
     * Gap between retry flashes in milliseconds; with the 100 ms flash, one retry cycle takes
     * about 1100 ms.
     */
    private long retryDelay = 1000L;

    private FastBlinker fastBlinker = new FastBlinker();
    private PatternBlinker patternBlinker = new PatternBlinker();
    /**
     * Each blinker is a single shared instance that is reposted on every cycle.
     */
    private SlowBlinker slowBlinker = new SlowBlinker();

    private String cameraId;
    private CameraManager cameraManager;

    public void setCameraManager(CameraManager manager) {
        cameraManager  = manager;
    }

    public FlashLightManager() {
        // While FlashHolder is initialising, instance is still null, so only that first
        // construction passes and any later new throws.
        if (FlashHolder.instance != null) {
            throw new IllegalStateException();
        }
    }

    /**
     * Each call releases and replaces the device. Torch mode through camera2 (setTorchMode) needs
     * API 23, so older releases fall back to the android.hardware.Camera device.
     */
    public static FlashLightManager getInstance(Context context) {
        FlashLightManager manager = FlashHolder.instance;
        // Starts the background thread on the first call, so the handler exists before
        // Camera2FlashDevice registers its callback on it.
        manager.ensureHandler();
        if (manager.device != null) {
            manager.device.release();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.setCameraManager(CameraUtils.getCameraManager(context));
            // Looked up again on every call; a null id makes every Camera2FlashDevice switch fail.
            manager.resolveCameraId();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.device = new Camera2FlashDevice(manager.cameraManager,
                                                        manager.cameraId,manager.handler);
            } else {
                // API 21 and 22 resolve the manager and id but still use the legacy Camera device.
                manager.device = new LegacyFlashDevice();
            }
        } else {
            manager.device = new LegacyFlashDevice();
        }

        return manager;
    }

    private void resolveCameraId() {
        cameraId = CameraUtils.findFlashCameraId(cameraManager);
    }

    /**
     * Synchronized so concurrent first calls create only one thread; the thread is never quit, so
     * the handler lives as long as the process.
     */
    private synchronized void ensureHandler() {
        if (handler == null) {
            HandlerThread work = new HandlerThread("FlashLightManager", Process.THREAD_PRIORITY_BACKGROUND);
            work.start();
            handler = new Handler(work.getLooper()) {
                public void handleMessage(Message msg) {
                    // Any message clears the flag, so a chain started after cancelPending runs
                    // again.
                    cancelled = false;
                    switch (msg.what) {
                        case 0:
                            handler.post(slowBlinker);
                            break;

                        case 1:
                            handler.post(fastBlinker);
                            break;

                        case 2:
                            handler.post(patternBlinker);
                            break;
                        case 3:
                            scheduleRetry();
                            break;
                    }
                }
            };
        }
    }

    public void turnOn() {
        // Delegates to the current device and drops its result; the device's own callbacks still
        // fire.
        device.turnOn();
    }

    public void turnOff() {
        device.turnOff();
    }

    public void release() {
        // Cancels first so no queued step can turn the light back on between turnOff and release.
        cancelPending();
        device.turnOff();
        device.release();
    }

    private void scheduleRetry() {
        // Light on for 100 ms, then off; unless cancelled, code 3 is sent again after retryDelay,
        // which comes back here.
        turnOn();
        handler.postDelayed(new Runnable() {
            public void run() {
                turnOff();
                if (cancelled) {
                    return;
                }

                handler.sendEmptyMessageDelayed(3, retryDelay);
            }
        }, 100L);
    }

    public void cancelPending() {
        if (handler != null) {
            cancelled = true;
            // A null token removes every pending runnable and message on this handler, covering
            // all patterns at once.
            handler.removeCallbacksAndMessages(null);
        }
    }

    class FastBlinker implements Runnable {
        FastBlinker() {
        }

        /**
         * Three 80 ms flashes with 200 ms gaps, 640 ms in all; then code 0 after 500 ms starts
         * SlowBlinker.
         */
        public void run() {
            turnOn();
            handler.postDelayed(new Runnable() {
                public void run() {
                    turnOff();
                    if (cancelled) {
                        return;
                    }

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            turnOn();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    turnOff();
                                    if (cancelled) {
                                        return;
                                    }

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            turnOn();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    turnOff();
                                                    if (cancelled) {
                                                        return;
                                                    }

                                                    handler.sendEmptyMessageDelayed(
                                                            0, 500L);
                                                }
                                            }, 80L);
                                        }
                                    }, 200L);
                                }
                            }, 80L);
                        }
                    }, 200L);
                }
            }, 80L);
        }
    }

    class PatternBlinker implements Runnable {
        PatternBlinker() {
        }

        /**
         * Same three 80 ms flashes as FastBlinker, 640 ms in all, but it then waits 3500 ms and
         * sends code 1 to start FastBlinker.
         */
        public void run() {
            turnOn();
            handler.postDelayed(new Runnable() {
                public void run() {
                    turnOff();
                    if (cancelled) {
                        return;
                    }

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            turnOn();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    turnOff();
                                    if (cancelled) {
                                        return;
                                    }

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            turnOn();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    turnOff();
                                                    if (cancelled) {
                                                        return;
                                                    }

                                                    handler.sendEmptyMessageDelayed(
                                                            1, 3500L);
                                                }
                                            }, 80L);
                                        }
                                    }, 200L);
                                }
                            }, 80L);
                        }
                    }, 200L);
                }
            }, 80L);
        }
    }

    class SlowBlinker implements Runnable {
        SlowBlinker() {
        }

        /**
         * Three 400 ms flashes with 500 ms gaps, 3*400+2*500 = 2200 ms; then code 2 after 500 ms
         * starts PatternBlinker.
         */
        public void run() {
            turnOn();
            handler.postDelayed(new Runnable() {
                public void run() {
                    turnOff();
                    if (cancelled) {
                        return;
                    }

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            turnOn();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    turnOff();
                                    if (cancelled) {
                                        return;
                                    }

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            turnOn();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    turnOff();
                                                    if (cancelled) {
                                                        return;
                                                    }

                                                    handler.sendEmptyMessageDelayed(2, 500L);
                                                }
                                            }, 400L);
                                        }
                                    }, 500L);
                                }
                            }, 400L);
                        }
                    }, 500L);
                }
            }, 400L);
        }
    }
}
