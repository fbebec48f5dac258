/*
 * Grades each frame's colour through a lookup image. create loads the asset named by
 * setLookupAsset into a GL texture, and onDrawUniforms binds that texture to unit 1 and passes the
 * intensity on every draw. The asset is read only in create, so setLookupAsset must be called
 * before it. release frees the texture before the base filter's own cleanup.
 */
package com.jalnelia.rtc.opengl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.drariza.rtc.pellemex.RecorderLog;

import java.io.InputStream;

/**
 * Colour grading through a 512x512 lookup image (64 tiles of 64x64, 8 per row) read from the
 * app's assets; intensity 0..1 mixes the graded colour with the original. Without a lookup image
 * the frame passes unchanged.
 */
public class LookupFilter extends GlFilter {
    /**
     * Blue, scaled to 0..63, picks two neighbouring tiles, floor and ceil; red and green pick the
     * point inside each tile, and blue's fraction blends the two samples. For blue 0.5, 31.5 gives
     * tile 31 (row 3, column 7) and tile 32 (row 4, column 0), mixed half and half. The half-texel
     * offset and the 0.125 - 1/512 span keep samples on texel centres inside one tile, so linear
     * filtering never reaches the next tile.
     */
    private static final String FRAGMENT =
            "precision mediump float;\n"
                    + "varying vec2 vCoord;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "uniform sampler2D uLookup;\n"
                    + "uniform float uIntensity;\n"
                    + "void main() {\n"
                    + "  vec4 color = texture2D(uTexture, vCoord);\n"
                    + "  float blue = color.b * 63.0;\n"
                    + "  vec2 q1; q1.y = floor(floor(blue) / 8.0); q1.x = floor(blue) - q1.y * 8.0;\n"
                    + "  vec2 q2; q2.y = floor(ceil(blue) / 8.0); q2.x = ceil(blue) - q2.y * 8.0;\n"
                    + "  vec2 p1 = (q1 * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.rg);\n"
                    + "  vec2 p2 = (q2 * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.rg);\n"
                    + "  vec4 c1 = texture2D(uLookup, p1);\n"
                    + "  vec4 c2 = texture2D(uLookup, p2);\n"
                    + "  vec4 graded = mix(c1, c2, fract(blue));\n"
                    + "  gl_FragColor = mix(color, vec4(graded.rgb, color.a), uIntensity);\n"
                    + "}\n";

    private String lookupAsset;
    private float intensity = 1.0f;
    private int lookupTexture;

    public LookupFilter(Resources resources) {
        super(resources);
    }

    public void setLookupAsset(String assetPath) {
        this.lookupAsset = assetPath;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected String getFragmentShader() {
        return FRAGMENT;
    }

    @Override
    public void create() {
        // The base filter is set up first, and the lookup texture is then made in the same GL
        // context. With no asset, no resources, an image that can't be decoded or an error opening
        // the asset, lookupTexture stays 0.
        super.create();
        if (lookupAsset == null || resources == null) {
            return;
        }
        try (InputStream in = resources.getAssets().open(lookupAsset)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return;
            }
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // The pixels now live in the texture, so the bitmap's memory can be freed at once.
            bitmap.recycle();
            lookupTexture = tex[0];
        } catch (Exception e) {
            RecorderLog.logWarn("GlRenderer", "lookup asset not loaded: " + lookupAsset);
        }
    }

    @Override
    protected void onDrawUniforms() {
        // No lookup image: intensity 0 leaves the colour as it is.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uIntensity"), lookupTexture != 0 ? intensity : 0f);
        // Unit 1 keeps the lookup texture apart from unit 0. Unit 0 is made active again
        // afterwards so that later binds land there.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uLookup"), 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void release() {
        if (lookupTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = 0;
        }
        super.release();
    }
}
