/*
 * Robolectric shadow for GLES20 that keeps every draw call and texture deletion in one static
 * list, tagged by mode or -1, so tests can count them. It also copies the last stride-0 float
 * attribute buffer, which by call order is the quad's texture coordinates.
 */
package com.live.screen.locker.wallpaper.applock.wall;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/** Test shadow: records draws ({mode, count}; texture deletions as {-1, n}) and the last quad's texture coordinates. */
@Implements(GLES20.class)
public class RecordingGLES20 {
    static final List<int[]> draws = new ArrayList<>();
    static float[] texCoords;

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws.add(new int[]{mode, count});
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        draws.add(new int[]{-1, n});
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
        if (stride == 0 && ptr instanceof FloatBuffer) { // the quad: cube first, texture coordinates second
            // Reading through a duplicate from position 0 leaves the caller's buffer position
            // untouched and always takes its first eight floats, four u,v pairs.
            FloatBuffer b = ((FloatBuffer) ptr).duplicate();
            b.position(0);
            texCoords = new float[8];
            b.get(texCoords);
        }
    }

    static int count(int mode) {
        int n = 0;
        for (int[] d : draws) if (d[0] == mode) n++;
        return n;
    }
}
