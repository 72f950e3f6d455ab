/*
 * Plays a video path kept in preferences into an external OES texture and draws it each frame
 * through a GPU image filter. Construction queues the GL setup (buffers, texture and
 * SurfaceTexture, then the player) on runOnDraw. runOnDraw is a lock-guarded queue that
 * onDrawFrame drains on the render thread before drawing, and setMix, setVolume and
 * onVideoSizeChanged post to it from other threads. The MediaPlayer writes into a Surface over the
 * SurfaceTexture, each new frame asks the listener for a redraw, and onDrawFrame latches it with
 * updateTexImage. Size reports from the player recrop the texture coordinates to keep the aspect
 * ratio.
 */
package com.live.screen.locker.wallpaper.applock.wall.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;

import com.live.screen.locker.wallpaper.applock.application.LockerApplication;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.util.PrefUtils;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.wall.RenderRequester;
import com.live.screen.locker.wallpaper.applock.wall.filter.GPUImageCameraDrawerFilter;
import com.live.screen.locker.wallpaper.applock.wall.filter.GPUImageFilter;
import com.live.screen.locker.wallpaper.applock.wall.filter.GPUImageWaterFilter;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoSourceRenderer extends BaseRenderer implements MediaPlayer.OnVideoSizeChangedListener {
   private final boolean enabled = false;
   private final String tag = "VideoSourceRender";
   private MediaPlayer mediaPlayer;
   private FloatBuffer vertexBuffer;
   private FloatBuffer textureBuffer;
   /**
    * 0 selects the MediaPlayer path in prepareSource and 1 the image path; any other value
    * prepares nothing.
    */
   public int sourceType = 0;
   private SurfaceTexture surfaceTexture;
   private GPUImageFilter filter;
   /**
    * -1 means no texture yet, and onDrawFrame skips drawing while it holds that value.
    */
   private int textureId = -1;
   private Surface surface;
   /**
    * True from onPrepared until the player is prepared again or reports an error; only then may a
    * touch start it.
    */
   private volatile boolean prepared;
   /**
    * Counted down by onDrawFrame. Starting at 1, frame one drops it to 0 and is not drawn, frame
    * two drops it to -1 and draws, and after that it stays at -1.
    */
   private int warmupFrames = 1;
   /**
    * Identity 4x4 matrix handed to the filter in initSurface.
    */
   private float[] transformMatrix = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
   /**
    * Defaults, replaced by the screen size in the constructor and by the surface size in
    * onSurfaceChanged; updateTexCoords reads them.
    */
   private int outputWidth = 1080;
   private int outputHeight = 1920;
   /**
    * FIFO of tasks that must run on the GL thread, with its own monitor guarding it because
    * producers run on the player and UI threads.
    */
   private final Queue<Runnable> runOnDraw;

   /**
    * The base constructor calls this before runOnDraw exists; it delegates to loadData so
    * subclasses can change the source.
    */
   @Override
   protected VideoSourceRenderer.VideoData createData(Context context) {
      return this.loadData(context);
   }

   /**
    * The queued task captures the constructor's context argument, and prepareSource only checks it
    * for null before using the application context.
    */
   public VideoSourceRenderer(Context context) {
      super(context);
      if(this.context != null) {
         this.outputWidth = ScreenUtils.getScreenWidth(this.context);
         this.outputHeight = ScreenUtils.getScreenHeight(this.context);
      }

      this.runOnDraw = new LinkedList<>();
      // GL setup has to run on the render thread, so it is queued for the first frame
      this.runOnDraw.add(new Runnable() {
         public void run() {
            VideoSourceRenderer.this.initBuffers();
            VideoSourceRenderer.this.initSurface();
            VideoSourceRenderer.this.prepareSource(context);
         }
      });
   }

   /**
    * Only affects the next prepareSource or setVolume call; a running player is left as it is.
    */
   public void setSourceType(int type) {
      this.sourceType = type;
   }

   /**
    * GL attribute pointers need direct, native-order buffers. Each buffer is filled with its full
    * array and rewound to 0 so the filter reads from the start.
    */
   private void initBuffers() {
      this.filter = new GPUImageCameraDrawerFilter();
      this.filter.onOutputSizeChanged(this.outputWidth, this.outputHeight);
      this.vertexBuffer = ByteBuffer.allocateDirect(GPUImageFilter.CUBE.length * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.vertexBuffer.put(GPUImageFilter.CUBE).position(0);
      this.textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
      this.textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
   }

   /**
    * Acts only when the current filter is a GPUImageWaterFilter and is applied immediately, not
    * queued, so it runs on the caller's thread.
    */
   public void setWaterCenter(final float px, final float py) {
      if(this.filter != null && this.filter instanceof GPUImageWaterFilter) {
         ((GPUImageWaterFilter)this.filter).setCenterPoint(px, py);
      }

   }

   /**
    * The mix reaches the filter at the start of the next drawn frame; if the filter is still null
    * then, the value is dropped.
    */
   public void setMix(final float mix) {
      synchronized(this.runOnDraw) {
         this.runOnDraw.add(new Runnable() {
            public void run() {
               if(VideoSourceRenderer.this.filter != null) {
                  VideoSourceRenderer.this.filter.setMix(mix);
               }

            }
         });
      }
   }

   /**
    * A previous texture is deleted first, so a second call replaces rather than leaks it. filter
    * must already exist, which initBuffers guarantees in the setup task.
    */
   private void initSurface() {
      if(this.textureId != -1) {
         GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
      }

      // The texture must exist before the SurfaceTexture that writes into it. The Surface made
      // here is what preparePlayer hands to the player, so this has to run before prepareSource.
      this.textureId = this.createTexture();
      this.surfaceTexture = new SurfaceTexture(this.textureId);
      this.surface = new Surface(this.surfaceTexture);
      // Each decoded frame asks the listener for a render; the cast requires the callback to
      // implement RenderRequester.
      this.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
         public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if(VideoSourceRenderer.this.callback != null) {
               ((RenderRequester)VideoSourceRenderer.this.callback).requestFrame();
            }

         }
      });
      // init needs the current GL context, which is why it runs inside the queued setup.
      this.filter.init();
      this.filter.setTransform(this.transformMatrix);
   }

   /**
    * Does nothing when the data, its path or the context is missing. Volume is set in every other
    * case: the stored voice volume if sound is on, otherwise 0.
    */
   private void prepareSource(Context context) {
      if(this.data != null && !TextUtils.isEmpty(((VideoSourceRenderer.VideoData)this.data).path)) {
         if(context != null) {
            if(this.getSourceType() == 1) {
               this.prepareImage();
            } else if(this.getSourceType() == 0) {
               this.preparePlayer();
            }

            if(this.isSoundEnabled()) {
               this.setVolume(WallPreferences.getVoiceVolume(this.context));
            } else {
               this.setVolume(0.0F);
            }
         }

      }
   }

   /**
    * Reuses the player, returning it to the idle state with reset. If reset throws, a new player
    * is used instead.
    */
   private void preparePlayer() {
      if(this.mediaPlayer == null) {
         this.mediaPlayer = new MediaPlayer();
      }
      // Cleared before reset so a touch during preparation cannot call start on an unprepared
      // player.
      this.prepared = false;

      try {
         this.mediaPlayer.reset();
      } catch (Exception e) {
         e.printStackTrace();
         this.mediaPlayer = new MediaPlayer();
      }

      try {
         if(this.surface != null) {
            this.mediaPlayer.setSurface(this.surface);
         }

         // isLooping returns false here, so playback stops at the end unless a subclass overrides
         // it.
         this.mediaPlayer.setLooping(this.isLooping());
         this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Playback begins as soon as preparation finishes, without waiting for setPlaying.
            public void onPrepared(MediaPlayer player) {
               VideoSourceRenderer.this.prepared = true;
               player.start();
            }
         });
         this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Returning false leaves the error unhandled as far as MediaPlayer is concerned, while
            // prepared blocks touch restarts.
            public boolean onError(MediaPlayer mp, int what, int extra) {
               VideoSourceRenderer.this.prepared = false;
               return false;
            }
         });
         this.mediaPlayer.setOnVideoSizeChangedListener(this);
         // For kind 1 the path is replaced in place by the proxy's cached path, so later reads see
         // the cached one; if the lookup throws, the original path is put back.
         if(((VideoSourceRenderer.VideoData)this.data).kind == 1) {
            String originalPath = ((VideoSourceRenderer.VideoData)this.data).path;

            try {
               ((VideoSourceRenderer.VideoData)this.data).path = LockerApplication.getProxy(this.context).getCachedPath(((VideoSourceRenderer.VideoData)this.data).path);
            } catch (Exception e) {
               e.printStackTrace();
               ((VideoSourceRenderer.VideoData)this.data).path = originalPath;
            }
         }

         this.mediaPlayer.setDataSource(((VideoSourceRenderer.VideoData)this.data).path);
         // Returns at once; onPrepared later sets prepared and starts playback.
         this.mediaPlayer.prepareAsync();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void setPlaying(boolean playing) {
      try {
         if(this.mediaPlayer != null) {
            if(playing) {
               this.mediaPlayer.start();
            } else {
               this.mediaPlayer.pause();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void prepareImage() {
   }

   @Override
   public void onTouchEvent(MotionEvent event) {
      super.onTouchEvent(event);
      // A touch down restarts a paused or finished player; one still preparing or failed is left.
      if(event.getAction() == MotionEvent.ACTION_DOWN && this.mediaPlayer != null && this.prepared && !this.mediaPlayer.isPlaying()) {
         this.mediaPlayer.start();
      }

   }

   /**
    * Re-reads the stored path and prepares it again on the calling thread, reusing the existing
    * player and surface. A fresh VideoData has kind 0, so no proxy lookup happens.
    */
   @Override
   public void reload() {
      this.data = this.loadData(this.context);
      this.prepareSource(this.context);
   }

   /**
    * Applied directly to an existing player; with no player the call has no lasting effect, unlike
    * setVolume, which queues.
    */
   public void setSoundEnabled(boolean enabled) {
      float volume = WallPreferences.getVoiceVolume(this.context);
      if(this.mediaPlayer != null) {
         if(enabled) {
            this.mediaPlayer.setVolume(volume, volume);
         } else {
            this.mediaPlayer.setVolume(0.0F, 0.0F);
         }
      }

   }

   /**
    * Only source type 0 gets a volume; for example, with sourceType 1 the call is ignored.
    */
   public void setVolume(float volume) {
      if(this.getSourceType() != 1 && this.getSourceType() == 0) {
         if(this.mediaPlayer != null) {
            this.mediaPlayer.setVolume(volume, volume);
         } else {
            // no player yet: apply the volume on the render thread once it exists
            synchronized(this.runOnDraw) {
               this.runOnDraw.add(new Runnable() {
                  public void run() {
                     if(VideoSourceRenderer.this.mediaPlayer != null) {
                        VideoSourceRenderer.this.mediaPlayer.setVolume(volume, volume);
                     }

                  }
               });
            }
         }
      }

   }

   @Override
   public int getType() {
      return 0;
   }

   protected int getSourceType() {
      return this.sourceType;
   }

   /**
    * Read from preferences on each call, so a change takes effect at the next prepareSource.
    */
   protected boolean isSoundEnabled() {
      return WallPreferences.isDeskWallVoiceOn(this.context);
   }

   protected boolean isLooping() {
      return false;
   }

   /**
    * The stored path may be missing, in which case prepareSource does nothing.
    */
   protected VideoSourceRenderer.VideoData loadData(Context context) {
      return new VideoSourceRenderer.VideoData(PrefUtils.getString(context, "RenderData", "video_source_key"));
   }

   /**
    * Only writes the preference; a running renderer picks it up on reload.
    */
   public static void saveVideoSource(Context context, String videoPath) {
      PrefUtils.putString(context, "RenderData", "video_source_key", videoPath);
   }

   public static String loadVideoSource(Context context) {
      return PrefUtils.getString(context, "RenderData", "video_source_key");
   }

   @Override
   public void onSurfaceCreated(GL10 gl, EGLConfig config) {
   }

   @Override
   public void onSurfaceChanged(GL10 gl, int width, int height) {
      // A width or height of 0 resets the output fields to the screen size, while the filter
      // receives the raw values.
      GLES20.glViewport(0, 0, width, height);
      if(width > 0 && height > 0) {
         this.outputWidth = width;
         this.outputHeight = height;
      } else {
         this.outputWidth = ScreenUtils.getScreenWidth(this.context);
         this.outputHeight = ScreenUtils.getScreenHeight(this.context);
      }

      if(this.filter != null) {
         this.filter.onOutputSizeChanged(width, height);
      }

   }

   @Override
   public void onDrawFrame(GL10 gl) {
      // Draining first means the setup task runs before the first draw, and later tasks run in
      // posting order while the lock is held.
      synchronized(this.runOnDraw) {
         while(!this.runOnDraw.isEmpty()) {
            this.runOnDraw.poll().run();
         }

         this.checkGlError("mRunOnDraw");
      }

      GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
      if(this.surfaceTexture != null) {
         try {
            // A failed latch is ignored and the frame is drawn from the previous texture content.
            this.surfaceTexture.updateTexImage();
         } catch (Exception ignored) {
         }
      }

      this.checkGlError("draw_start");
      // skip the first frames until the surface texture holds real content
      if(this.warmupFrames >= 0) {
         --this.warmupFrames;
      }

      if(this.textureId != -1 && this.warmupFrames < 0) {
         this.filter.draw(this.textureId, this.vertexBuffer, this.textureBuffer);
         this.checkGlError("draw_texture");
      }

      this.checkGlError("draw_end");
   }

   /**
    * SurfaceTexture needs the external OES target, set here to linear filtering and edge clamping.
    */
   private int createTexture() {
      int[] textures = new int[1];
      GLES20.glGenTextures(1, textures, 0);
      GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
      GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
      GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      return textures[0];
   }

   /**
    * Resources are not recreated afterwards, so the renderer should not be reused once released.
    */
   @Override
   public void release() {
      // Pending tasks are dropped, including the initial setup if no frame has been drawn yet. The
      // player is nulled so later calls see no player. The GL texture goes with the GL context.
      if(this.runOnDraw != null) {
         synchronized(this.runOnDraw) {
            this.runOnDraw.clear();
         }
      }

      if(this.mediaPlayer != null) {
         try {
            this.mediaPlayer.release();
         } catch (Exception e) {
            e.printStackTrace();
         } catch (Throwable e) {
            e.printStackTrace();
         }

         this.mediaPlayer = null;
      }

      if(this.surface != null) {
         this.surface.release();
      }
      if(this.surfaceTexture != null) {
         this.surfaceTexture.release();
      }
   }

   // crops the texture coordinates so the video fills the output with its aspect ratio kept
   private void updateTexCoords(float mediaWidth, int mediaHeight) {
      // Example: a 1920x1080 video gives scaleX 1.778 and a 1080x1920 screen gives 0.5625, so
      // scale is 0.316, offset is 0.342, and x spans 0.342 to 0.658. A 1080x2400 video (0.45) on
      // that screen takes the else branch with scale 0.8, so y spans 0.1 to 0.9.
      float scaleX = mediaWidth / mediaHeight;
      float screenScale = (float)this.outputWidth / (float)this.outputHeight;
      float[] texCoords;
      if(scaleX > screenScale) {
         float scale = screenScale * 1.0F / (scaleX * 1.0F);
         float offset = (1.0F - scale) / 2.0F;
         texCoords = new float[]{offset, 1.0F, 1.0F - offset, 1.0F, offset, 0.0F, 1.0F - offset, 0.0F};
      } else {
         float scale = 1.0F / screenScale / (1.0F / scaleX);
         float offset = (1.0F - scale) / 2.0F;
         texCoords = new float[]{0.0F, 1.0F - offset, 1.0F, 1.0F - offset, 0.0F, offset, 1.0F, offset};
      }

      // Queued after the setup task, so the buffer normally exists; if it does not, the
      // coordinates are discarded.
      if(this.textureBuffer != null) {
         this.textureBuffer.clear();
         this.textureBuffer.position(0);
         this.textureBuffer.put(texCoords).position(0);
      }

   }

   @Override
   public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
      // The player reports on its own thread; the coordinates are drawn on the GL thread, so they
      // are rewritten there.
      synchronized(this.runOnDraw) {
         this.runOnDraw.add(new Runnable() {
            public void run() {
               VideoSourceRenderer.this.updateTexCoords(width, height);
            }
         });
      }
   }

   /**
    * kind 1 routes the path through the application's proxy cache in preparePlayer; 0, the
    * default, plays the path as given.
    */
   public class VideoData {
      String path;
      int kind = 0;
      int mode = 0;

      public VideoData(String path) {
         this.path = path;
      }

      public void setKind(int kind) {
         this.kind = kind;
      }

      public void setMode(int mode) {
         this.mode = mode;
      }
   }
}
