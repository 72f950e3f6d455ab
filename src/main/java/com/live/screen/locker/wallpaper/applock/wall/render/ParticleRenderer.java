/*
 * Draws a cover image with two particle layers: a trail fed by touch input and an overlay whose
 * track no touch changes. A ParticleConfig from the data supplier names the cover, the two
 * particle configs and whether each layer is on. GL setup and texture uploads are queued in
 * runOnDraw and drained by onDrawFrame on the GL thread. The cover is center-cropped to the
 * surface, onGesture pans that crop sideways, and onTouchEvent appends touch segments to the
 * shared ParticleTrack. Each drawn frame advances particle time from startTime and notifies the
 * FrameListener callback.
 */
package com.live.screen.locker.wallpaper.applock.wall.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.wall.FrameListener;
import com.live.screen.locker.wallpaper.applock.wall.filter.GPUImageFilter;
import com.live.screen.locker.wallpaper.applock.wall.filter.GPUImageFilterGroup;
import com.live.screen.locker.wallpaper.applock.wall.filter.MagicParticleFilter;
import com.live.screen.locker.wallpaper.applock.wall.filter.model.MagicBean;
import com.live.screen.locker.wallpaper.applock.wall.filter.model.ParticleTrack;
import com.live.screen.locker.wallpaper.applock.wall.filter.model.SnowBean;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ParticleRenderer extends BaseRenderer {

    /**
     * Describes one particle wallpaper: the cover image path, the locations of the trail and
     * overlay configs, their particle classes and whether each layer is on.
     */
    public static class ParticleConfig {

        String imagePath;
        String overlayPath;
        String trackPath;
        boolean overlayEnabled = false;
        boolean trackEnabled = false;
        /**
         * No setter exists, so it stays false unless set from this package, and configs are then
         * read through loadSDConfig.
         */
        boolean useAssets = false;

        /**
         * Both particle classes default to SnowBean when not set.
         */
        Class overlayClass = SnowBean.class;
        Class trackClass = SnowBean.class;

        public ParticleConfig(String path) {
            imagePath = path;
        }

        public Class getTrackClass() {
            return trackClass;
        }

        public void setTrackClass(Class trackClass) {
            this.trackClass = trackClass;
        }

        public Class getOverlayClass() {
            return overlayClass;
        }

        public void setOverlayClass(Class overlayClass) {
            this.overlayClass = overlayClass;
        }

        public boolean isOverlayEnabled() {
            return overlayEnabled;
        }

        public void setOverlayEnabled(boolean enabled) {
            overlayEnabled = enabled;
        }

        public boolean isTrackEnabled() {
            return trackEnabled;
        }

        public void setTrackEnabled(boolean trackEnabled) {
            this.trackEnabled = trackEnabled;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getOverlayPath() {
            return overlayPath;
        }

        public void setOverlayPath(String path) {
            overlayPath = path;
        }

        public String getTrackPath() {
            return trackPath;
        }

        public void setTrackPath(String path) {
            trackPath = path;
        }
    }

    private GPUImageFilter filter;
    private int screenWidth;
    private int screenHeight;
    private MagicParticleFilter overlayFilter;
    private MagicParticleFilter trackFilter;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;

    /**
     * -1 until the cover is uploaded; onDrawFrame draws nothing before then.
     */
    private int coverTexture = -1;
    /**
     * Center-crop texture coordinates of the current cover, kept so onGesture can shift them; null
     * until the first cover loads.
     */
    private float[] coverCoords;
    private float[] transformMatrix = {
            1,0,0,0,
            0,1,0,0,
            0,0,1,0,
            0,0,0,1
    };

    /**
     * Time origin for particles: frame times and touch segments are in milliseconds since this.
     */
    private long startTime;

    /**
     * Last touch point in normalized device coordinates, together with lastY; the next trail
     * segment starts here.
     */
    private float lastX;

    private float lastY;

    /**
     * The same object trackFilter draws, so segments added by onTouchEvent reach the trail layer.
     */
    private ParticleTrack track;

    /**
     * Time of the last accepted move, used for the 50 ms sampling.
     */
    private long lastMoveTime;

    /**
     * Work that needs the GL context, drained in order by onDrawFrame.
     */
    private final Queue<Runnable> runOnDraw = new ConcurrentLinkedQueue<>();

    @Override
    protected Object createData(Context context) {
        return loadData(context);
    }

    public ParticleRenderer(Context context,Supplier config) {
        super(context,config);
        init(context);
    }

    /**
     * Starts from the display size; onSurfaceChanged later replaces it with the real surface size.
     */
    private void init(Context context) {
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);

        startTime = System.currentTimeMillis();

        // Filter setup needs the GL context, so it is queued for the first onDrawFrame, ahead of
        // the cover upload.
        runOnDraw.add(new Runnable() {
            @Override
            public void run() {
                setupFilters();
            }
        });

        loadCover();
    }

    /**
     * Builds a group of three filters in this order: the plain cover pass, the trail layer, then
     * the overlay layer.
     */
    private void setupFilters() {
        List<GPUImageFilter> filters = new ArrayList<>();

        filters.add(new GPUImageFilter());
        if(data != null) {
            // Chooses whether both particle configs, each a config.json at its path, are read from
            // app assets or from storage.
            if(((ParticleConfig) data).useAssets) {
                track = new ParticleTrack(MagicBean.loadAssetsConfig(context,
                        "",
                        ((ParticleConfig) data).getTrackPath(),
                        "config.json",
                        ((ParticleConfig) data).getTrackClass()));
                overlayFilter = new MagicParticleFilter(context,
                        new ParticleTrack(MagicBean.loadAssetsConfig(context,
                                "",
                                ((ParticleConfig) data).getOverlayPath(),
                                "config.json",
                                ((ParticleConfig) data).getOverlayClass())));

            } else {
                track = new ParticleTrack(MagicBean.loadSDConfig(context,
                        "",
                        ((ParticleConfig) data).getTrackPath(),
                        "config.json",
                        ((ParticleConfig) data).getTrackClass()));
                overlayFilter = new MagicParticleFilter(context,
                        new ParticleTrack(MagicBean.loadSDConfig(context,
                        "",
                        ((ParticleConfig) data).getOverlayPath(),
                        "config.json",
                        ((ParticleConfig) data).getOverlayClass())));
            }

            // The trail filter wraps the shared track, while the overlay got its own ParticleTrack
            // above.
            trackFilter = new MagicParticleFilter(context, track);

            // A disabled layer still stays in the group; this flag is what onTouchEvent checks
            // before adding segments.
            if(((ParticleConfig) data).isTrackEnabled()) {
                trackFilter.setUsedThisFilter(true);
            } else {
                trackFilter.setUsedThisFilter(false);
            }

            if(((ParticleConfig) data).isOverlayEnabled()) {
                overlayFilter.setUsedThisFilter(true);
            } else {
                overlayFilter.setUsedThisFilter(false);
            }
        }

        filters.add(trackFilter);
        filters.add(overlayFilter);

        filter = new GPUImageFilterGroup(filters);

        // Full-screen quad with unrotated texture coordinates until the cover's crop replaces
        // them.
        vertexBuffer = ByteBuffer.allocateDirect(GPUImageFilter.CUBE.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(GPUImageFilter.CUBE).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);

        filter.init();
        // Sized to the current screen size; onSurfaceChanged queues the real surface size
        // afterwards.
        filter.onOutputSizeChanged(screenWidth, screenHeight);
        filter.setTransform(transformMatrix);

        checkGlError("what");
    }

    /**
     * Glide loads the cover and queues the upload; on the GL thread the old coverTexture is
     * replaced and the crop recomputed. A failed load leaves coverTexture as it was.
     */
    private void loadCover() {
        if (data != null) {
            String path = ((ParticleConfig) data).getImagePath();
            Glide.with(context).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                    runOnDraw.add(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // Deleting first frees the old texture; loadTexture given -1 then
                                // creates a new one.
                                if (coverTexture != -1) {
                                    GLES20.glDeleteTextures(1, new int[]{coverTexture}, 0);
                                    coverTexture = -1;
                                }
                                checkGlError("draw1");
                                checkGlError("draw2");
                                coverTexture = OpenGlUtils.loadTexture(bitmap, coverTexture, false);
                                updateCoverCoords(bitmap);
                                checkGlError("draw3");
                            }
                        }
                    });

                }
            });
        }
    }


    @Override
    public void onGesture(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        // Ignores steps outside (0, 1], and NaN as well, because of the negated test.
        if (!(xOffsetStep > 0f && xOffsetStep <= 1f)) {
            return;
        }
        // Needs the crop of a loaded cover. Only u moves; v keeps the crop's top and bottom. A
        // full-width crop, with standardScale 1, gives 1 - standardScale = 0 and cannot pan.
        if (coverCoords != null && coverCoords.length == 8) {
            // Width of the visible window in texture space. xOffset in [0, 1] slides the window
            // from the left edge to the right edge. Example: a width of 0.28 and xOffset = 0.5
            // give u from 0.36 to 0.64.
            float standardScale = coverCoords[2] - coverCoords[0];
            xOffset *= 1 - standardScale;
            float[] coords = {
                    xOffset, coverCoords[1],
                    standardScale + xOffset, coverCoords[3],
                    xOffset, coverCoords[5],
                    standardScale + xOffset, coverCoords[7]
            };
            if (textureBuffer != null) {
                textureBuffer.clear();
                textureBuffer.position(0);
                textureBuffer.put(coords).position(0);
            }
        }
    }

    /**
     * Same center crop as in ImageRenderer, but based on the surface size and stored in
     * coverCoords. Example on a 1080x1920 surface: a 2000x1000 cover gives u from 0.359 to 0.641;
     * a 1000x2000 cover gives v from 0.056 to 0.944.
     */
    private void updateCoverCoords(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float widthImage = bitmap.getWidth();
        float heightImage = bitmap.getHeight();
        float ratioImg = widthImage / heightImage;

        // Screen width and height
        float scrW = screenWidth;
        float scrH = screenHeight;
        float ratioScr = scrW / scrH;
        // A wider cover trims left and right; otherwise, equal ratios included, top and bottom are
        // trimmed.
        if (ratioImg > ratioScr) {
            float defaultWidth = 1.0f;
            float newWidth = (ratioScr * defaultWidth) / ((widthImage * defaultWidth) / heightImage);
            float left_right = (defaultWidth - newWidth) / 2;
            coverCoords = new float[] {
                    left_right, 1.0f,
                    defaultWidth - left_right, 1.0f,
                    left_right, 0.0f,
                    defaultWidth - left_right, 0.0f
            };
        } else {
            float defaultHeight = 1.0f;
            float newHeight = (1 / ratioScr) / (1 / ratioImg);
            float top_bottom = (defaultHeight - newHeight) / 2;
            coverCoords = new float[] {
                    0.0f, defaultHeight - top_bottom,
                    1.0f, defaultHeight - top_bottom,
                    0.0f, top_bottom,
                    1.0f, top_bottom
            };
        }
        // Any pan set by onGesture is reset to the centered crop here.
        if (textureBuffer != null) {
            textureBuffer.clear();
            textureBuffer.position(0);
            textureBuffer.put(coverCoords).position(0);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // A zero size falls back to the display size so the touch mapping and the crop get nonzero
        // sizes.
        if (width > 0 && height > 0) {
            screenWidth = width;
            screenHeight = height;
        } else {
            screenWidth = ScreenUtils.getScreenWidth(context);
            screenHeight = ScreenUtils.getScreenHeight(context);
        }
        // Queued behind any pending setupFilters, so the group already exists when it is resized.
        runOnDraw.add(new Runnable() {
            @Override
            public void run() {
                if (filter != null) {
                    filter.onOutputSizeChanged(width, height);
                }
            }
        });
    }

    /**
     * Returns the supplier's config cast to ParticleConfig, or null without a supplier; with null
     * data setupFilters creates no particle filters and loadCover loads nothing.
     */
    protected ParticleConfig loadData(Context context) {
        if(dataSupplier != null) {
            return (ParticleConfig)dataSupplier.get();
        }
        return null;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Queued GL work runs first, so a fresh setup or cover upload shows in this same frame.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.poll().run();
            }
            checkGlError("mRunOnDraw");
        }
        // Nothing is drawn until both the cover texture and the filter group exist.
        if (coverTexture != -1 && filter != null) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Both layers get the same elapsed time since startTime.
            if(trackFilter != null) {
                trackFilter.setCurTimeMs(System.currentTimeMillis() - startTime);
            }
            if(overlayFilter != null) {
                overlayFilter.setCurTimeMs(System.currentTimeMillis() - startTime);
            }

            filter.draw(coverTexture, vertexBuffer, textureBuffer);
            // callback must be a FrameListener here; it is told after every drawn frame.
            if (callback != null) {
                ((FrameListener)callback).onFrameDrawn();
            }
        }
        checkGlError("draw");
    }

    @Override
    public void release() {
        // nothing
    }

    @Override
    public void reload() {
        // Re-reads the config, queues a full rebuild of the filter group and track, then loads the
        // cover again.
        data =  loadData(context);
        runOnDraw.add(new Runnable() {
            @Override
            public void run() {
                setupFilters();
            }
        });
        loadCover();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void setPlaying(boolean playing) {
        super.setPlaying(playing);
        // Pausing drops the trail's particles, so the wallpaper resumes without the old trail.
        if (!playing && trackFilter != null) {
            trackFilter.clearParticles();
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();

        // Half sizes use integer division. Example: on a 1080-wide screen, x = 810 gives ndcX =
        // (810 - 540) / 540 = 0.5. y is flipped, so the top edge maps to ndcY = 1.
        float hh = screenHeight / 2;
        float hw = screenWidth / 2;

        // Touch position in normalized device coordinates.
        float ndcX = (x - hw) / hw;
        float ndcY = (hh - y) / hh;

        // Extra fingers' pointer-down and pointer-up events match no case and are ignored;
        // coordinates are those of the first pointer.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Needs the trail enabled and a track. A down adds a segment whose two ends are
                // both the stored last point, then makes the down point the start of the next
                // segment.
                if (trackFilter != null && trackFilter.isUsedThisFilter() && track != null) {
                    track.addTrack(new ParticleTrack.Track(new PointF(lastX, lastY), new PointF(lastX, lastY), System.currentTimeMillis() - startTime));
                    lastX = ndcX;
                    lastY = ndcY;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                long now = System.currentTimeMillis();
                // Moves are sampled at most once every 50 ms and only inside the visible area. ndcY
                // must be below 1, so the top edge is excluded.
                if (trackFilter != null && trackFilter.isUsedThisFilter() && (ndcX >= -1 && ndcY >= -1 && ndcX <= 1 && ndcY < 1) && now - lastMoveTime > 50 && track != null) {
                    // Adds a segment from the stored point to this one, stamped with elapsed time;
                    // this point then becomes the stored one.
                    track.addTrack(new ParticleTrack.Track(new PointF(ndcX, ndcY), new PointF(lastX, lastY), System.currentTimeMillis() - startTime));
                    lastX = ndcX;
                    lastY = ndcY;
                    lastMoveTime = now;
                }
                break;
            case MotionEvent.ACTION_UP:
                // When only one segment exists, its lastPoint moves by 0.01 on both axes, so a
                // segment whose ends coincide, as one added by ACTION_DOWN, gets a nonzero length.
                if (trackFilter != null && trackFilter.isUsedThisFilter() && track != null && track.getSize() == 1) {
                    PointF point = track.getTracks().get(0).lastPoint;
                    point.x += 0.01f;
                    point.y += 0.01f;
                }
                break;
        }
    }
}
