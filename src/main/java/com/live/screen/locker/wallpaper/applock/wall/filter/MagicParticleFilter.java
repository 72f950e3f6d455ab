package com.live.screen.locker.wallpaper.applock.wall.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.live.screen.locker.wallpaper.applock.wall.filter.model.MagicBean;
import com.live.screen.locker.wallpaper.applock.wall.filter.model.ParticleTrack;
import com.live.screen.locker.wallpaper.applock.wall.filter.model.SnowBean;
import com.live.screen.locker.wallpaper.applock.wall.filter.system.MagicSystem;
import com.live.screen.locker.wallpaper.applock.wall.filter.system.ParticleSystem;
import com.live.screen.locker.wallpaper.applock.wall.filter.system.SnowSystem;

import java.nio.FloatBuffer;

/**
 * Draws a particle system over whatever was drawn before it. The system is built from the
 * track's base bean (a SnowBean gives a SnowSystem). Every draw lets the system spawn on its own,
 * then turns the track's new segments into particles and drops them from the track. All times
 * are milliseconds on the clock given to setCurTimeMs.
 */
public class MagicParticleFilter extends GPUImageFilter {

    private static final int MAX_PARTICLES = 1000;

    private final Context context;
    private final ParticleTrack track;
    private ParticleSystem particleSystem;
    private boolean used = true;
    private volatile boolean clearRequested;
    private float curTimeMs;

    public MagicParticleFilter(Context context, ParticleTrack track) {
        this.context = context;
        this.track = track;
    }

    public void setUsedThisFilter(boolean used) {
        this.used = used;
    }

    public boolean isUsedThisFilter() {
        return used;
    }

    public void setCurTimeMs(long timeMs) {
        curTimeMs = timeMs;
    }

    /**
     * May be called from any thread: pending segments are dropped now, and the live particles
     * at the next draw, where the system is rebuilt empty.
     */
    public void clearParticles() {
        if (track != null) {
            track.getTracks().clear();
        }
        clearRequested = true;
    }

    @Override
    public void init() {
        particleSystem = createSystem();
    }

    /**
     * Null without a bean: then the filter draws nothing.
     */
    private ParticleSystem createSystem() {
        MagicBean bean = track != null ? track.getBaseMagicBean() : null;
        if (bean == null) {
            return null;
        }
        if (bean instanceof SnowBean) {
            return new SnowSystem(context, MAX_PARTICLES, bean);
        }
        return new MagicSystem(context, MAX_PARTICLES, bean);
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (clearRequested && particleSystem != null) {
            clearRequested = false;
            particleSystem.onDestroy();
            particleSystem = createSystem();
        }
        if (!used || particleSystem == null || !particleSystem.useProgram()) {
            return;
        }
        particleSystem.autoParticle(curTimeMs);
        // Each segment spawns at its current point; lastPoint is where the finger was before.
        while (track.getSize() > 0) {
            ParticleTrack.Track segment = track.getTracks().get(0);
            track.removeTrack(segment);
            particleSystem.addParticles(segment.mPoint.x, segment.mPoint.y,
                    segment.lastPoint.x, segment.lastPoint.y, segment.time);
        }
        particleSystem.setUniform(curTimeMs);
        particleSystem.bindData();
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        particleSystem.draw();
        GLES20.glDisable(GLES20.GL_BLEND);
        particleSystem.unBindData();
    }
}
