package com.live.screen.locker.wallpaper.applock.locker;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.application.LockerScreenReceiver;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.home.drag.DragSurfaceView;
import com.live.screen.locker.wallpaper.applock.util.flash.FlashLightManager;
import com.live.screen.locker.wallpaper.applock.wall.RenderRequester;
import com.live.screen.locker.wallpaper.applock.wall.render.WallRenderer;
import com.live.screen.locker.wallpaper.applock.widget.LockerTopView;

/**
 * The lock screen LockerService starts on screen off. It shows over the keyguard with the lock
 * wallpaper of the stored lock type behind LockerTopView, and finishes on a swipe.
 */
public class LockerActivity extends Activity implements LockerTopView.LockerTopListener {

    /**
     * isActive is true from onCreate to onDestroy; hasFocus follows the window focus. LockerService
     * reads both to bring the locker back after the home or recents key.
     */
    public static boolean isActive = false;
    public static boolean hasFocus = false;

    private FrameLayout rootView;
    private LockerTopView topView;
    private GLSurfaceView videoView;
    private WallRenderer videoRenderer;
    private DragSurfaceView dragView;
    private FlashLightManager flashLightManager;
    private boolean flashOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_locker);
        rootView = (FrameLayout) findViewById(R.id.locker_root);
        topView = (LockerTopView) findViewById(R.id.locker_top_view);
        topView.setListener(this);
        showLockWallpaper();
        isActive = true;
    }

    /**
     * live: a GL view drawing WallRenderer type 3 (LockerVideoWallpaper); static: the stored
     * picture; drag: particles over the lock drag picture. Views are added behind the top view.
     */
    private void showLockWallpaper() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (WallPreferences.isLockLiveWall(this)) {
            videoView = new GLSurfaceView(this);
            videoView.setEGLContextClientVersion(2);
            videoRenderer = new WallRenderer(this, 3);
            videoRenderer.setRenderListener(new RenderRequester() {
                @Override
                public void requestFrame() {
                    videoView.requestRender();
                }
            });
            videoView.setRenderer(videoRenderer);
            videoView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            rootView.addView(videoView, 0, params);
        } else if (WallPreferences.isLockStaticWall(this)) {
            Glide.with(this).load(WallPreferences.getLockStaticPicPath(this))
                    .into((ImageView) findViewById(R.id.locker_wall_image));
        } else if (WallPreferences.isLockDragWall(this)) {
            dragView = new DragSurfaceView(this, true, true, true);
            rootView.addView(dragView, 0, params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LockerService.setLockerStarted(this, true);
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        hasFocus = focus;
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        hasFocus = false;
        // LockerService kept the desk wallpaper switched off while the locker showed.
        LockerScreenReceiver.dispatchDeskSwitch(true);
        if (videoRenderer != null) {
            videoRenderer.onDestroy();
            videoRenderer = null;
        }
        if (dragView != null) {
            dragView.release();
        }
        if (flashLightManager != null) {
            flashLightManager.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not leave the lock screen; only a swipe does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSwipe() {
        finish();
    }

    @Override
    public void onTouch(MotionEvent event) {
        // A touch down restarts the lock video when it has stopped.
        if (videoRenderer != null) {
            videoRenderer.onTouchEvent(event);
        }
        // The drag view lies under this one, so its click effect gets the touches from here.
        if (dragView != null) {
            dragView.onTouchEvent(event);
        }
    }

    @Override
    public void onCameraClick() {
        try {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFlashlightClick() {
        if (flashLightManager == null) {
            flashLightManager = FlashLightManager.getInstance(this);
        }
        if (flashOn) {
            flashLightManager.turnOff();
        } else {
            flashLightManager.turnOn();
        }
        flashOn = !flashOn;
    }
}
