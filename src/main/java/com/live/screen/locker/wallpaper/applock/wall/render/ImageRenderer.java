/*
 * Shows one still image, read from a stored path, as a center-cropped full-screen quad, drawn only
 * in short bursts. Glide loads the bitmap and queues its texture upload in runOnDraw, which
 * onDrawFrame drains on the GL thread before drawing, after the filter setup queued by the
 * constructor. setPlaying(true) starts a 15-frame burst: a background loop asks the
 * RefreshListener callback for redraws every 50 ms while onDrawFrame counts the frames down.
 * reload re-reads the path written by saveImageSource and loads it again.
 */
package com.live.screen.locker.wallpaper.applock.wall.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.live.screen.locker.wallpaper.applock.util.download.TaskExecutors;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.wall.RefreshListener;
import com.live.screen.locker.wallpaper.applock.wall.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ImageRenderer extends BaseRenderer {

    /**
     * Full-screen quad in normalized device coordinates, ordered bottom-left, bottom-right,
     * top-left, top-right and paired vertex by vertex with TEXTURE_COORDS.
     */
    private static final float CUBE[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * v is 1 at the bottom vertices, so the first bitmap row appears at the top of the screen.
     */
    private static final float TEXTURE_COORDS[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    private GPUImageFilter filter;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    /**
     * -1 means no texture yet; onDrawFrame draws nothing until the upload runnable sets it.
     */
    private int textureId = -1;
    /**
     * Frames left in the current burst: -1 before the first one, 15 when setPlaying starts one,
     * minus one per drawn frame. Volatile because the refresh loop reads it off the GL thread.
     */
    private volatile int remainingFrames = -1;
    /**
     * Set when the last load found no image, so without an earlier texture no frame can be drawn.
     */
    private volatile boolean loadFailed;
    /**
     * Identity matrix handed to the filter by setupFilters.
     */
    private float[] transformMatrix = {
            1,0,0,0,
            0,1,0,0,
            0,0,1,0,
            0,0,0,1
    };

    /**
     * Work that needs the GL context; filled from the constructor and Glide callbacks and drained
     * in order by onDrawFrame.
     */
    private final Queue<Runnable> runOnDraw = new ConcurrentLinkedQueue<>();

    @Override
    protected Object createData(Context context) {
        return loadData(context);
    }

    public ImageRenderer(Context context) {
        super(context);
        // Filter setup needs a current GL context, so it is queued and runs on the first
        // onDrawFrame, ahead of any texture upload queued later.
        runOnDraw.add(new Runnable() {
            @Override
            public void run() {
                setupFilters();
            }
        });
        loadImage();
    }

    /**
     * Creates the filter and the direct, native-order buffers GL reads the vertex and texture
     * coordinates from.
     */
    private void setupFilters() {
        filter = new GPUImageFilter();

        vertexBuffer = ByteBuffer.allocateDirect(CUBE.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(CUBE).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(TEXTURE_COORDS).position(0);

        // Runs on the GL thread from the queue, after both buffers are filled.
        filter.init();
        filter.setTransform(transformMatrix);
    }

    private void loadImage() {
        // With no data nothing is loaded, so no texture and no frame will ever appear.
        if (data != null) {
            String path = ((ImageSource) data).getPath();
            // Cleared for each attempt so a failure of an earlier path does not end a new burst.
            loadFailed = false;
            Glide.with(context).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // GL calls must run on the thread that owns the context, so the upload is
                    // queued for the next onDrawFrame rather than done in this callback.
                    runOnDraw.add(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // The old texture is deleted first so reloads do not pile up
                                // textures; loadTexture given -1 then creates a new one.
                                if (textureId != -1) {
                                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                                    textureId = -1;
                                }
                                checkGlError("draw1");
                                checkGlError("draw2");
                                textureId = OpenGlUtils.loadTexture(bitmap, textureId, false);
                                // The crop is recomputed for each bitmap because its aspect ratio
                                // may differ from the last one.
                                updateCropCoords(bitmap);
                                checkGlError("draw3");
                            }
                        }
                    });

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // A texture from an earlier load stays on screen; the refresh loop stops early
                    // only when no texture exists.
                    loadFailed = true;
                }
            });
        }
    }

    /**
     * Center-crops the bitmap to the screen aspect ratio by narrowing the texture range on one
     * axis.
     */
    private void updateCropCoords(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float widthImage = bitmap.getWidth();
        float heightImage = bitmap.getHeight();
        float ratioImg = widthImage / heightImage;

        // Screen width and height
        float scrW = ScreenUtils.getScreenWidth(context);
        float scrH = ScreenUtils.getScreenHeight(context);
        float ratioScr = scrW / scrH;

        float[] coords = null;
        // Image wider than the screen keeps its full height and trims u. Example: a 2000x1000
        // image on a 1080x1920 screen gives newWidth = 0.5625 / 2 = 0.28125 and left_right =
        // 0.359, so u runs from 0.359 to 0.641.
        if (ratioImg > ratioScr) {
            float defaultWidth = 1.0f;
            float newWidth = (ratioScr * defaultWidth) / ((widthImage * defaultWidth) / heightImage);
            float left_right = (defaultWidth - newWidth) / 2;
            coords = new float[] {
                    left_right, 1.0f,
                    defaultWidth - left_right, 1.0f,
                    left_right, 0.0f,
                    defaultWidth - left_right, 0.0f
            };
        } else {
            // Image as tall as or taller than the screen keeps its full width and trims v.
            // Example: 1000x2000 on 1080x1920 gives newHeight = 0.5 / 0.5625 = 0.889 and
            // top_bottom = 0.056. Equal ratios give newHeight 1 and the whole image.
            float defaultHeight = 1.0f;
            float newHeight = (1 / ratioScr) / (1 / ratioImg);
            float top_bottom = (defaultHeight - newHeight) / 2;
            coords = new float[] {
                    0.0f, defaultHeight - top_bottom,
                    1.0f, defaultHeight - top_bottom,
                    0.0f, top_bottom,
                    1.0f, top_bottom
            };
        }
        // The buffer exists once setupFilters has run on the GL thread.
        if (textureBuffer != null) {
            textureBuffer.clear();
            textureBuffer.position(0);
            textureBuffer.put(coords).position(0);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
    }

    /**
     * Reads the same preference key that saveImageSource writes, so a saved path takes effect on
     * the next reload.
     */
    protected ImageSource loadData(Context context) {
        String localPath = PrefUtils.getString(this.context,
                "RenderData", "video_pci_key");
        return new ImageSource(localPath);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Queued GL work runs first, so a texture queued by Glide is drawn in this same frame.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.poll().run();
            }
            checkGlError("mRunOnDraw");
        }
        // Draws only during a burst and once both filter and texture exist; frames before the
        // upload do not count down the burst.
        if (textureId != -1 && filter != null && remainingFrames > 0) {
            // Clears to fully transparent so a translucent surface shows what lies behind the quad
            // wherever nothing is drawn.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            filter.draw(textureId, vertexBuffer, textureBuffer);
            remainingFrames--;
        }
        checkGlError("draw");
    }


    @Override
    public void release() {
        // Ends a burst the GL thread will no longer draw, so its refresh loop stops.
        remainingFrames = 0;
    }

    @Override
    public void reload() {
        // Replaces the data, then starts an asynchronous load; the old texture stays until the new
        // upload runnable runs.
        data =  loadData(context);
        loadImage();
    }

    public static void saveImageSource(Context context, String path) {
        PrefUtils.putString(context, "RenderData", "video_pci_key", path);
    }

    public static String getImageSource(Context context) {
        return PrefUtils.getString(
                context, "RenderData", "video_pci_key");
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void setPlaying(boolean playing) {
        super.setPlaying(playing);
        // Keep requesting redraws until the pending frames have been drawn.
        if (playing && remainingFrames <= 0) {
            // A burst starts only when none is running, so repeated calls while playing start no
            // second refresh loop.
            remainingFrames = 15;
            // The loop runs on a background executor, 50 ms per pass. Before the texture is
            // uploaded no frame counts down, so refreshes go on until 15 frames are drawn, release
            // zeroes the count, or the load fails with no texture.
            TaskExecutors.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Also ends when no image came and none was shown before.
                    while (remainingFrames > 0 && !(loadFailed && textureId == -1)) {
                        // callback must be a RefreshListener; without a callback the loop still
                        // runs but requests nothing.
                        if (callback != null) {
                            ((RefreshListener)callback).refresh();
                        }

                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the image path kept in data.
     */
    protected class ImageSource {
        String path;

        public ImageSource(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
