/*
 * The per-frame contract a renderer drives: program activation, time uniform and texture,
 * attribute binding, drawing, spawning and release.
 */
package com.live.screen.locker.wallpaper.applock.wall.filter.system;

public interface ParticleSystem {
    boolean useProgram();
    void addParticles(float startX, float startY, float endX, float endY, float currentTime);
    void draw();
    void onDestroy();
    void setUniform(float currentTime);
    void autoParticle(float currentTime);
    void bindData();
    void unBindData();
}
