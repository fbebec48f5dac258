/*
 * A GL pass that runs on a 2D texture. The shader averages a 5x5 neighbourhood weighted by colour
 * similarity, then mixes that average back with the original pixel by a strength taken from the
 * level.
 */
package com.jalnelia.rtc.opengl;

import android.content.res.Resources;
import android.opengl.GLES20;

/**
 * Skin smoothing: blends each pixel with the average of its neighbours where they differ little
 * (so edges stay sharp). Level 0 switches it off, levels up to 5 smooth more.
 */
public class BeautyFilter extends GlFilter {
    /**
     * Each neighbour's weight falls linearly with its RGB distance from the centre and reaches 0
     * at a distance of 0.25, so across a strong edge only pixels on the same side are averaged.
     * The centre sample always weighs 1, and max() only guards the division.
     */
    private static final String FRAGMENT =
            "precision mediump float;\n"
                    + "varying vec2 vCoord;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "uniform vec2 uStep;\n"
                    + "uniform float uLevel;\n"
                    + "void main() {\n"
                    + "  vec4 center = texture2D(uTexture, vCoord);\n"
                    + "  vec3 sum = vec3(0.0);\n"
                    + "  float weight = 0.0;\n"
                    + "  for (int x = -2; x <= 2; x++) {\n"
                    + "    for (int y = -2; y <= 2; y++) {\n"
                    + "      vec3 c = texture2D(uTexture, vCoord + vec2(float(x), float(y)) * uStep).rgb;\n"
                    + "      float w = 1.0 - clamp(distance(c, center.rgb) * 4.0, 0.0, 1.0);\n"
                    + "      sum += c * w;\n"
                    + "      weight += w;\n"
                    + "    }\n"
                    + "  }\n"
                    + "  vec3 smooth = sum / max(weight, 0.0001);\n"
                    + "  gl_FragColor = vec4(mix(center.rgb, smooth, uLevel), center.a);\n"
                    + "}\n";

    private int beautyLevel = 0;

    public BeautyFilter(Resources resources) {
        super(resources);
    }

    public void setBeautyLevel(int level) {
        // Clamped to 0..5, so 7 becomes 5 and -1 becomes 0.
        this.beautyLevel = Math.max(0, Math.min(5, level));
    }

    @Override
    protected String getFragmentShader() {
        return FRAGMENT;
    }

    @Override
    protected void onDrawUniforms() {
        // One texel in texture coordinates. A zero size makes every sample land on the centre,
        // which leaves the image unchanged.
        float stepX = width > 0 ? 1.0f / width : 0f;
        float stepY = height > 0 ? 1.0f / height : 0f;
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uStep"), stepX, stepY);
        // The strength tops out at 0.8, never 1: level 5 gives 0.8, level 3 gives 0.48, and level
        // 0 gives 0, where the output equals the input.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uLevel"), beautyLevel / 5.0f * 0.8f);
    }
}
