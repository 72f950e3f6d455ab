/*
 * Ripples the picture: the fragment shader shifts each sample along the direction away from the
 * center by sin(dist * 60) * 0.005. Since sine stays within -1..1, no shift is ever longer than
 * 0.005 texture units. The center is kept in a field and sent as a uniform once the program
 * exists.
 */
package com.live.screen.locker.wallpaper.applock.wall.filter;

import android.opengl.GLES20;

/**
 * Ripples the picture in rings around a center point given in texture coordinates.
 */
public class GPUImageWaterFilter extends GPUImageFilter {

    /**
     * At the center itself dist is 0, and the guard leaves that sample unshifted instead of
     * dividing by zero.
     */
    private static final String WATER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float mixturePercent;\n" +
            "uniform highp vec2 center;\n" +
            "void main() {\n" +
            "    highp vec2 dir = textureCoordinate - center;\n" +
            "    highp float dist = length(dir);\n" +
            "    highp vec2 offset = dist > 0.0 ? dir / dist * sin(dist * 60.0) * 0.005 : vec2(0.0);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate + offset) * mixturePercent;\n" +
            "}";

    private int centerLocation;
    private float[] center = {0.5f, 0.5f};

    public GPUImageWaterFilter() {
        super(VERTEX_SHADER, WATER_FRAGMENT_SHADER);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        // Sends a center that was set before init, when its uniform location was not yet known.
        setCenterPoint(center[0], center[1]);
    }

    public void setCenterPoint(float px, float py) {
        // A fresh array each call, so an array passed to setFloatVec2 earlier is never changed
        // afterwards.
        center = new float[]{px, py};
        if (isInitialized()) {
            setFloatVec2(centerLocation, center);
        }
    }
}
