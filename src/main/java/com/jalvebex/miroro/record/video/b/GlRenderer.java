package com.jalvebex.miroro.record.video.b;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external (SurfaceTexture) texture, rotated by 0/90/180/270 degrees, with an optional
 * bitmap overlay on top, into an output Surface through its own EGL context. All calls must come
 * from the thread that called init. An overlay at least as large as the frame covers the whole
 * frame (privacy frames); a smaller one (the watermark) is drawn at its own size in the top-left
 * corner.
 */
public class GlRenderer {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private static final String FRAME_VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    private static final String FRAME_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    private static final String OVERLAY_VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord.xy;\n" +
            "}\n";
    private static final String OVERLAY_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    private static final float[] FRAME_TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    // Bitmaps are stored top row first, so the overlay's texture is flipped vertically.
    private static final float[] OVERLAY_TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    private int width;
    private int height;
    private int frameProgram;
    private int overlayProgram;
    private int textureId = -1;
    private int overlayTextureId = -1;
    private FloatBuffer framePositions;
    private FloatBuffer overlayPositions;
    private final FloatBuffer frameTexCoords = toBuffer(FRAME_TEX_COORDS);
    private final FloatBuffer overlayTexCoords = toBuffer(OVERLAY_TEX_COORDS);

    /**
     * @return false when no EGL context or window surface can be made for output
     */
    public boolean init(int width, int height, int rotation, Surface output, Bitmap overlay) {
        this.width = width;
        this.height = height;

        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY) {
            return false;
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            return false;
        }

        // A preserved back buffer lets ScreenCapture.captureFrame read the frame just shown; not
        // every device offers it.
        EGLConfig config = chooseConfig(EGL14.EGL_WINDOW_BIT | EGL14.EGL_SWAP_BEHAVIOR_PRESERVED_BIT);
        boolean preserved = config != null;
        if (!preserved) {
            config = chooseConfig(EGL14.EGL_WINDOW_BIT);
        }
        if (config == null) {
            return false;
        }

        eglContext = EGL14.eglCreateContext(eglDisplay, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            return false;
        }
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, config, output, new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        if (preserved) {
            EGL14.eglSurfaceAttrib(eglDisplay, eglSurface, EGL14.EGL_SWAP_BEHAVIOR, EGL14.EGL_BUFFER_PRESERVED);
        }
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            return false;
        }

        frameProgram = createProgram(FRAME_VERTEX_SHADER, FRAME_FRAGMENT_SHADER);
        overlayProgram = createProgram(OVERLAY_VERTEX_SHADER, OVERLAY_FRAGMENT_SHADER);
        if (frameProgram == 0 || overlayProgram == 0) {
            return false;
        }

        // The full-frame quad, turned by the rotation (a multiple of 90 degrees).
        float[] positions = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        double radians = Math.toRadians(rotation);
        int cos = (int) Math.round(Math.cos(radians));
        int sin = (int) Math.round(Math.sin(radians));
        for (int i = 0; i < positions.length; i += 2) {
            float x = positions[i];
            float y = positions[i + 1];
            positions[i] = x * cos - y * sin;
            positions[i + 1] = x * sin + y * cos;
        }
        framePositions = toBuffer(positions);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        setOverlay(overlay);
        return true;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Draws the current external image (transformed by texMatrix) and the overlay, and sends the
     * frame to the output with its presentation time in nanoseconds.
     */
    public void drawFrame(float[] texMatrix, long ptsNs) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(frameProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(frameProgram, "uTexMatrix"), 1, false, texMatrix, 0);
        drawQuad(frameProgram, framePositions, frameTexCoords);

        if (overlayTextureId != -1) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // GLUtils uploads bitmaps with premultiplied alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glUseProgram(overlayProgram);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId);
            drawQuad(overlayProgram, overlayPositions, overlayTexCoords);
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, ptsNs);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /**
     * Uploads the bitmap at once, so the caller may recycle it afterwards. null or a recycled
     * bitmap clears the overlay.
     */
    public void setOverlay(Bitmap overlay) {
        if (overlay == null || overlay.isRecycled()) {
            clearOverlay();
            return;
        }
        if (overlayTextureId == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            overlayTextureId = textures[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);

        float right = 1f;
        float bottom = -1f;
        if (overlay.getWidth() < width && overlay.getHeight() < height) {
            right = -1f + 2f * overlay.getWidth() / width;
            bottom = 1f - 2f * overlay.getHeight() / height;
        }
        overlayPositions = toBuffer(new float[]{-1f, bottom, right, bottom, -1f, 1f, right, 1f});
    }

    public void clearOverlay() {
        if (overlayTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{overlayTextureId}, 0);
            overlayTextureId = -1;
        }
    }

    public void release() {
        if (eglDisplay != null && eglDisplay != EGL14.EGL_NO_DISPLAY) {
            if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
                clearOverlay();
                if (textureId != -1) {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                    textureId = -1;
                }
                if (frameProgram != 0) {
                    GLES20.glDeleteProgram(frameProgram);
                }
                if (overlayProgram != 0) {
                    GLES20.glDeleteProgram(overlayProgram);
                }
            }
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        frameProgram = 0;
        overlayProgram = 0;
    }

    private EGLConfig chooseConfig(int surfaceType) {
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, surfaceType,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] <= 0) {
            return null;
        }
        return configs[0];
    }

    private static void drawQuad(int program, FloatBuffer positions, FloatBuffer texCoords) {
        int positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, positions);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    private static void setTextureParameters(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
