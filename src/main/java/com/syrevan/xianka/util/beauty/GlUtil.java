/*
 * Small OpenGL ES 2.0 helpers. One turns a pending GL error into an exception. One packs
 * coordinates into a native-order direct buffer that GL calls can read. One creates a texture and
 * leaves it bound, with linear filtering and edge clamping. The GL calls need a current EGL
 * context on the calling thread.
 */
package com.syrevan.xianka.util.beauty;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtil {

    private GlUtil() {
    }

    public static void checkNoGLES2Error(String method) {
        // glGetError reports and clears one pending error flag per call.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(method + ": GLES20 error: " + error);
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Uses 4 bytes per float, so a 3-element array gets a 12-byte buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        // GLES20 calls that take buffers expect a direct buffer in native byte order.
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        // Rewinds so GL starts reading at the first element.
        fb.position(0);
        return fb;
    }

    /**
     * Generates a new GL texture ID.
     */
    public static int generateTexture(int textureTarget) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int texId = textures[0];
        // The new texture stays bound to the target on return, and the parameter calls below act
        // on that binding.
        GLES20.glBindTexture(textureTarget, texId);

        // 缩小时使用线性插值
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // 放大时使用线性插值
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // S，坐标轴，横向，边缘截取
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        // T，坐标轴，纵向，边缘截取
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GlUtil.checkNoGLES2Error("generateTexture");

        return texId;
    }
}
