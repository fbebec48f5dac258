package com.jalnelia.rtc.opengl.util;

import android.opengl.Matrix;

/**
 * Constant-free enum used as a static holder for matrix helpers.
 */
public enum MatrixUtils {
    ;

    /**
     * Column-major 4x4 identity in the layout android.opengl.Matrix expects.
     */
    public static float[] createIdentityMatrix() {
        return new float[]{
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
        };
    }

    /**
     * 根据屏幕和图片宽高变化算出适应后的变化矩阵
     */
    public static void calculateFitMatrix(float[] modelSpaceMatrix, int fitType, int imgW, int imgH, int screenW, int screenH) {
        // Any non-positive size leaves modelSpaceMatrix untouched instead of dividing by zero.
        if (imgH <= 0 || imgW <= 0 || screenW <= 0 || screenH <= 0) return;
        float[] projection = new float[16];
        float[] camera = new float[16];
        float sW = (float) screenW, sH = (float) screenH, iW = (float) imgW, iH = (float) imgH;
        // sc and ic are width-over-height aspect ratios; for a 1080x1920 screen and a 1920x1080
        // image, sc is 0.5625 and ic is about 1.78.
        float sc = sW / sH;
        float ic = iW / iH;

        // The viewport corresponds to a space in the range from -1 to 1 (OpenGL coordinate system)
        // orthoM() projects that space to the real screen size, but Matrix_ still
        // treats the model as a unit square (1x1)
        // Matrix_.setLookAtM() narrows back that range back to the original (-1 to 1)
        // and creates a camera at Z = 1 pointing towards -Z.
        if (fitType == FIT_TYPE_NONE) {
            // Near 1 and far 3 with the camera at z=1 keep the model plane at z=0 inside the depth
            // range.
            Matrix.orthoM(projection, 0, -1, 1, -1, 1, 1, 3);
            Matrix.setLookAtM(camera, 0, 0, 0, 1, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
            Matrix.multiplyMM(modelSpaceMatrix, 0, projection, 0, camera, 0);
            return;
        }

        // first adjust by ratio and then apply the desired scale type
        if (ic > sc) {
            // The image is wider than the view
            Matrix.orthoM(projection, 0, -sc / ic, sc / ic, -1, 1, 1, 3);
        } else {
            // The image is taller than the view
            Matrix.orthoM(projection, 0, -1, 1, -ic / sc, ic / sc, 1, 3);
        }

        // Fit types rewrite the projection set above; an unknown type keeps the plain
        // ratio-adjusted one.
        if (ic > sc) {
            // The image is wider than the view
            switch (fitType) {
                case FIT_TYPE_FIT_WIDTH:
                    Matrix.orthoM(projection, 0, -sc / ic, sc / ic, -1, 1, 1, 3);
                    break;
                case FIT_TYPE_FIT_HEIGHT:
                    Matrix.orthoM(projection, 0, -1, 1, -ic / sc, ic / sc, 1, 3);
                    break;
                case FIT_TYPE_FIT_START:
                    // The bottom edge moves to 1 - 2*ic/sc and the top stays at 1, which pins one
                    // edge of the scaled axis.
                    Matrix.orthoM(projection, 0, -1, 1, 1 - 2 * ic / sc, 1, 1, 3);
                    break;
                case FIT_TYPE_FIT_END:
                    Matrix.orthoM(projection, 0, -1, 1, -1, 2 * ic / sc - 1, 1, 3);
                    break;
                default:
                    break;
            }
        } else {
            // The image is taller than the view
            switch (fitType) {
                case FIT_TYPE_FIT_WIDTH:
                    Matrix.orthoM(projection, 0, -1, 1, -ic / sc, ic / sc, 1, 3);
                    break;
                case FIT_TYPE_FIT_HEIGHT:
                    Matrix.orthoM(projection, 0, -sc / ic, sc / ic, -1, 1, 1, 3);
                    break;
                case FIT_TYPE_FIT_START:
                    // In the taller-image branch the same pinning happens on the x axis.
                    Matrix.orthoM(projection, 0, -1, 2 * sc / ic - 1, -1, 1, 1, 3);
                    break;
                case FIT_TYPE_FIT_END:
                    Matrix.orthoM(projection, 0, 1 - 2 * sc / ic, 1, -1, 1, 1, 3);
                    break;
                default:
                    break;
            }
        }

        // This is the same camera as the FIT_TYPE_NONE branch.
        Matrix.setLookAtM(camera, 0, 0, 0, 1, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        Matrix.multiplyMM(modelSpaceMatrix, 0, projection, 0, camera, 0);
    }

    public static final int FIT_TYPE_NONE = 0;
    public static final int FIT_TYPE_FIT_WIDTH = 1;
    public static final int FIT_TYPE_FIT_HEIGHT = 2;
    public static final int FIT_TYPE_FIT_START = 3;
    public static final int FIT_TYPE_FIT_END = 4;

    /**
     * 翻转矩阵做处理
     */
    public static float [] flipMatrix(
            float[] textureMatrix,
            boolean flipH,
            boolean flipV
    ) {
        // Scaling by -1 mirrors the matrix in place; the caller's array is both changed and
        // returned.
        if (flipH || flipV) {
            Matrix.scaleM(textureMatrix, 0, flipH ? -1 : 1,
                    flipV ? -1 : 1, 1);
        }
        return textureMatrix;
    }
}
