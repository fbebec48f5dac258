/*
 * Base of the renderer's shader passes. create() compiles the shared vertex shader with the
 * subclass's fragment shader, and setSize() records the pass size. draw() binds the input to
 * texture unit 0, lets the subclass set its uniforms, then draws one full-screen quad. All calls
 * must run on the thread that owns the GL context, with create() before draw() and release() last.
 */
package com.jalnelia.rtc.opengl;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One full-frame shader pass of the GL renderer: draws the input 2D texture through its fragment
 * shader into whatever framebuffer is bound. Subclasses give the fragment shader and set their
 * own uniforms in onDrawUniforms().
 */
public abstract class GlFilter {
    protected static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aCoord;\n"
                    + "varying vec2 vCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vCoord = aCoord;\n"
                    + "}\n";

    /**
     * Four corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right). The
     * texture coordinates match vertex for vertex, so the input maps onto the whole target.
     */
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    protected final Resources resources;
    protected int program;
    /**
     * Set only through setSize(); subclasses read them while drawing, and they stay 0 until it is
     * called.
     */
    protected int width;
    protected int height;
    private final FloatBuffer positionBuffer = toBuffer(POSITIONS);
    private final FloatBuffer coordBuffer = toBuffer(COORDS);

    protected GlFilter(Resources resources) {
        this.resources = resources;
    }

    protected abstract String getFragmentShader();

    /**
     * Sets the filter's own uniforms; the program is in use and the input is on texture unit 0.
     */
    protected void onDrawUniforms() {
    }

    /**
     * Called on the GL thread once the context exists.
     */
    public void create() {
        program = GlUtil.createProgram(VERTEX_SHADER, getFragmentShader());
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(int textureId) {
        GLES20.glUseProgram(program);
        int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        int aCoord = GLES20.glGetAttribLocation(program, "aCoord");
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(aCoord);
        GLES20.glVertexAttribPointer(aCoord, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        // Runs after the program is in use and the texture is bound, because glUniform calls apply
        // to the current program.
        onDrawUniforms();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aCoord);
    }

    public void release() {
        // Checking for 0 makes a second release() do nothing.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    static FloatBuffer toBuffer(float[] values) {
        // GL reads vertex data through a native pointer, so the buffer is direct, in native byte
        // order, with 4 bytes per float. position(0) rewinds it after put(), so drawing starts at
        // the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
