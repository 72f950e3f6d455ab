package com.live.screen.locker.wallpaper.applock.wall.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The app's filter on top of GPUImage's: the vertex shader runs the texture coordinates through a
 * 4x4 transform, and the output colour is scaled by a mix factor (1 until setMix).
 */
public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {

    /**
     * Full-screen quad as a triangle strip: bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final String VERTEX_SHADER = "" +
            "uniform mat4 transformMatrix;\n" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (transformMatrix * inputTextureCoordinate).xy;\n" +
            "}";

    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * mixturePercent;\n" +
            "}";

    private int transformLocation;
    private int mixLocation;
    private float[] transform = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
    private float mix = 1.0f;

    public GPUImageFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Builds the program; must run on the GL thread. A second call does nothing.
     */
    public void init() {
        ifNeedInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        transformLocation = GLES20.glGetUniformLocation(getProgram(), "transformMatrix");
        mixLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
        setTransform(transform);
        setMix(mix);
    }

    /**
     * Values are applied at the next draw.
     */
    public void setTransform(float[] matrix) {
        transform = matrix;
        if (isInitialized()) {
            setUniformMatrix4f(transformLocation, matrix);
        }
    }

    public void setMix(float mix) {
        this.mix = mix;
        if (isInitialized()) {
            setFloat(mixLocation, mix);
        }
    }

    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
