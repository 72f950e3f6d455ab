/*
 * Base for GL renderers that keeps the application context and the data built by createData at
 * construction, plus an optional supplier and a typed listener. Subclasses must draw, release and
 * report a type code, and may override the empty hooks for surfaces, touch, gestures, playback and
 * reload.
 */
package com.live.screen.locker.wallpaper.applock.wall.render;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseRenderer<T, L extends RenderListener> {
   protected T data;
   protected Context context;
   protected Supplier dataSupplier;
   protected L callback;

   protected abstract T createData(Context context);

   /**
    * createData runs inside this constructor, before any subclass field initializers, so an
    * override must not depend on subclass fields. With a null context, both context and data stay
    * null.
    */
   public BaseRenderer(Context context) {
      if(context != null) {
         this.context = context.getApplicationContext();
         this.data = this.createData(this.context);
      }

   }

   public BaseRenderer(Context context, Supplier dataSupplier) {
      this.dataSupplier = dataSupplier;
      if(context != null) {
         this.context = context.getApplicationContext();
         this.data = this.createData(this.context);
      }

   }

   protected void setCallback(L callback) {
      this.callback = callback;
   }

   public abstract void onDrawFrame(GL10 gl);

   public abstract void release();

   public abstract int getType();

   public void setPlaying(boolean playing) {
   }

   public void onGesture(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
   }

   public void onTouchEvent(MotionEvent event) {
   }

   public void onSurfaceCreated(GL10 gl, EGLConfig config) {
   }

   public void onSurfaceChanged(GL10 gl, int width, int height) {
   }

   public void reload() {
   }

   /**
    * Reads one GL error and only logs it in hex. It neither throws nor loops, so further queued
    * errors stay for the next check.
    */
   protected void checkGlError(String op) {
      int error = GLES20.glGetError();
      if(error != GLES20.GL_NO_ERROR) {
         Log.e("GLES", op + ": glGetError: 0x" + Integer.toHexString(error));
      }

   }

   public interface Supplier<T> {
      T get();
   }
}
