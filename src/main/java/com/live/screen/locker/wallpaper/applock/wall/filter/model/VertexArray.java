package com.live.screen.locker.wallpaper.applock.wall.filter.model;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Interleaved float vertex data in a native-order direct buffer. Offsets and counts are in
 * floats, the stride in bytes. Attribute location -1 (not in the program) is skipped.
 */
public class VertexArray {

    private final FloatBuffer floatBuffer;

    public VertexArray(float[] vertexData) {
        floatBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        floatBuffer.put(vertexData).position(0);
    }

    /**
     * Copies count floats starting at start from vertexData to the same place in the buffer.
     */
    public void updateBuffer(float[] vertexData, int start, int count) {
        floatBuffer.position(start);
        floatBuffer.put(vertexData, start, count);
        floatBuffer.position(0);
    }

    public void setVertexAttribPointer(int dataOffset, int attributeLocation, int componentCount, int stride) {
        if (attributeLocation == -1) {
            return;
        }
        floatBuffer.position(dataOffset);
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT, false, stride, floatBuffer);
        GLES20.glEnableVertexAttribArray(attributeLocation);
        floatBuffer.position(0);
    }

    public void disableVertexAttribPointer(int attributeLocation) {
        if (attributeLocation == -1) {
            return;
        }
        GLES20.glDisableVertexAttribArray(attributeLocation);
    }
}
