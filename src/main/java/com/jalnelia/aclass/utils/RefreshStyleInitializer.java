/*
 * Applies app-wide SmartRefreshLayout defaults once, when this class is initialized. It enables
 * vector drawables from resources through AppCompatDelegate, writes fixed Chinese prompt strings
 * into static fields, and registers three global factories. The library calls those factories for
 * its layouts: one adjusts each layout, one builds the default header and one builds the default
 * footer.
 */
package com.jalnelia.aclass.utils;

import androidx.appcompat.app.AppCompatDelegate;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.b;
import com.jalnelia.upload.R;

public class RefreshStyleInitializer {

    static {
        // 调用初始化方法
        initRefreshStyles();
    }

    /**
     * Private and called only from the static block, so it runs once per loading of this class and
     * nothing else re-applies these settings.
     */
    private static void initRefreshStyles() {
        // 允许从资源加载矢量图
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // 头部提示文字
        b.z = "下拉刷新";
        b.C = "松手刷新";
        b.A = "正在刷新";
        // 底部提示文字
        com.scwang.smartrefresh.layout.footer.b.y = "上拉加载";
        com.scwang.smartrefresh.layout.footer.b.z = "松手加载";
        com.scwang.smartrefresh.layout.footer.b.B = "正在加载";

        // 全局设置
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            // Colour arguments are resource ids taken from two different R classes; the remaining
            // arguments are fixed flags.
            layout.d(R.color.transparent, com.luck.picture.lib.R.color.refresh_theme_color);
            layout.e(false);
            layout.l(false);
            layout.g(true);
            layout.b(true);
            layout.a(true);
            layout.k(true);
            layout.c(false);
            layout.c(false);
            layout.f(true);
        });
        //全局设置默认的 Header

        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            // A new header, like the footer below, is built on every call, so layouts never share
            // one instance.
            b header = new b(context);
            header.D(false);
            header.u(com.luck.picture.lib.R.drawable.ic_refresh_arrow);
            header.A(com.luck.picture.lib.R.drawable.ic_refreshing);
            header.B(12f);
            header.v(12f);
            header.w(6f);
            header.x(12f);
            return header;
        });
// 全局设置默认的 Footer

        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            com.scwang.smartrefresh.layout.footer.b footer =
                    new com.scwang.smartrefresh.layout.footer.b(context);
            footer.z(R.color.transparent);
            footer.t(com.luck.picture.lib.R.color.refresh_theme_color);
            footer.u(com.luck.picture.lib.R.drawable.ic_refresh_arrow);
            footer.A(com.luck.picture.lib.R.drawable.ic_refreshing);
            footer.v(12);
            footer.B(12);
            footer.w(6);
            footer.x(12);
            return footer;
        });

    }
}
