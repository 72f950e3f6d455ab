/*
 * Draws an external texture through the shared vertex shader, so the transform and the mix factor
 * still apply, with a fragment shader that samples through samplerExternalOES. The constructor
 * only swaps in that shader. onDraw repeats the parent's draw steps, but binds the texture to
 * GL_TEXTURE_EXTERNAL_OES instead of GL_TEXTURE_2D, the target an external sampler reads from.
 */
package com.live.screen.locker.wallpaper.applock.wall.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws an external OES texture, the kind a SurfaceTexture fills with video frames.
 */
public class GPUImageCameraDrawerFilter extends GPUImageFilter {

    private static final String OES_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * mixturePercent;\n" +
            "}";

    public GPUImageCameraDrawerFilter() {
        super(VERTEX_SHADER, OES_FRAGMENT_SHADER);
    }

    /**
     * Same steps as the 2D draw, with the texture bound to the external target.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(getProgram());
        // Queued tasks run after glUseProgram, so uniform values set through setTransform or
        // setMix go to this program.
        runPendingOnDrawTasks();
        // Before init the program is not built, so the call draws nothing.
        if (!isInitialized()) {
            return;
        }
        // Each buffer is rewound because the attribute pointer reads from the buffer's current
        // position; 2 floats per vertex match the CUBE layout.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(getAttribPosition(), 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(getAttribPosition());
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(getAttribTextureCoordinate(), 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(getAttribTextureCoordinate());
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(getUniformTexture(), 0);
        // Four vertices in strip order make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes and the external binding are reset so the next filter drawn into the same
        // target does not inherit them.
        GLES20.glDisableVertexAttribArray(getAttribPosition());
        GLES20.glDisableVertexAttribArray(getAttribTextureCoordinate());
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
