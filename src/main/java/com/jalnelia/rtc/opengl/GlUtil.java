/*
 * Builds GL shader programs: createProgram compiles a vertex and a fragment shader through
 * loadShader, links them, and returns the program handle, or 0 when linking fails. Both methods
 * need a current GL context on the calling thread, and they only log failures; they never throw.
 */
package com.jalnelia.rtc.opengl;

import android.opengl.GLES20;

import com.drariza.rtc.pellemex.RecorderLog;

/**
 * Shader compiling and linking for the renderer's passes.
 */
final class GlUtil {
    private GlUtil() {
    }

    /**
     * The shaders are flagged for deletion right after linking. GL keeps them alive while they are
     * attached, so the program stays usable, and deleting the program later frees them too.
     */
    static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            RecorderLog.logError("GlRenderer", "link program failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            RecorderLog.logError("GlRenderer", "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
