package com.jalnelia.rtc.opengl.util;

import static android.opengl.GLES20.*;

/**
 * Constant-free enum with no instances, used only as a holder for static GL helpers; each call
 * acts on the current GL context.
 */
public enum EasyGlUtils {
    ;

    /**
     * 绑定FrameBuffer
     */
    public static void bindFramebufferWithTexture(int fb, int texture_id) {
        // 第一个参数告诉 Opengl 帧缓冲属于那种操作
        //GL_FRAMEBUFFER    User can write and read 用户可读可写
        //GL_READ_FRAMEBUFFER User can only read 用户只读
        //GL_DRAW_FRAMEBUFFER User can only write用户只写
        glBindFramebuffer(GL_FRAMEBUFFER, fb);
        //设置帧缓冲区参数信息
        //第二个参数 指明用户可以渲染什么
        //GL_COLOR_ATTACHMENT0 表示把颜色信息渲染到该纹理
        //用户可以输送一个纹理对象到帧缓冲对象，就可以借助着色器存储数据
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D,
                texture_id, 0);
    }

    /**
     * 创建纹理
     */
    public static void createTextures(int textureCount, int[] textureIds, int textureId, int internalFormat, int width, int height) {
        // The third argument is the offset into textureIds where the new names are written, yet
        // the loop reads from index 0, so only an offset of 0 lines up.
        glGenTextures(textureCount, textureIds, textureId);
        for (int i = 0; i < textureCount; i++) {
            //绑定生成的纹理
            glBindTexture(GL_TEXTURE_2D, textureIds[i]);
            //加载图片信息
            glTexImage2D(GL_TEXTURE_2D, 0, internalFormat, width, height, 0, internalFormat,
                    GL_UNSIGNED_BYTE, null);
            //设置纹理环持模式
            applyTextureParams();
        }
        //解绑定
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    /**
     * 解绑FrameBuffer
     */
    public static void unbindFramebuffer() {
        // Binding 0 returns rendering to the default framebuffer, so later draws go to the window
        // surface again.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    /**
     * 指定图片滤镜和环持模式
     */
    public static void applyTextureParams() {
        //缩小用最近点采样，放大用线性滤镜
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        // Minification uses nearest sampling and magnification uses linear, with no mipmaps needed
        // since the texture has only level 0.
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        //设置环持方式
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        // Clamping to the edge keeps samples at the texture border from wrapping onto the opposite
        // side.
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    }
}
