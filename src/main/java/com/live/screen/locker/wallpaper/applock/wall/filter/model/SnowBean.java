/*
 * Snow variant of the particle configuration. When auto is true, its getters scale the stored
 * duration, speeds and point size by a factor drawn at random on every call, so repeated calls can
 * differ. The stored fields and the parcel keep the unscaled values.
 */
package com.live.screen.locker.wallpaper.applock.wall.filter.model;

import java.util.Random;

public class SnowBean extends MagicBean {
    @Override
    public long getDuration() {
        if (isAuto()) {
            float[] durationScale = new float[]{1f, 0.8f, 0.6f, 0.4f};
            return (long) (super.getDuration() * durationScale[new Random().nextInt(durationScale.length)]);
        }
        return super.getDuration();
    }

    @Override
    public float getSpeedX() {
        if (isAuto()) {
            // Seven factors, including 0, plus a random sign: a base speedX of 10 can come back as
            // 10, -8, 2, -1 or 0.
            float[] speedXScale = new float[]{1f, 0.8f, 0.2f, 0.2f, 0.1f, 0.1f, 0f};
            float speedX = super.getSpeedX() * speedXScale[new Random().nextInt(speedXScale.length)];
            boolean right = new Random().nextBoolean();
            return right ? speedX : -speedX;
        }
        return super.getSpeedX();
    }

    @Override
    public float getSpeedY() {
        if (isAuto()) {
            float[] speedYScale = new float[]{1f, 0.8f, 0.6f, 0.4f};
            return super.getSpeedY() * speedYScale[new Random().nextInt(speedYScale.length)];
        }
        return super.getSpeedY();
    }

    @Override
    public float getPointSize() {
        if (isAuto()) {
            float[] pointSizeScale = new float[]{1f, 0.8f, 0.7f};
            // The long cast drops the fraction: 41 px scaled by 0.8 is about 32.8, which is
            // returned as 32.0.
            return (long) (super.getPointSize() * pointSizeScale[new Random().nextInt(pointSizeScale.length)]);
        }
        return super.getPointSize();
    }
}
