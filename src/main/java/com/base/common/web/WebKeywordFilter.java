/*
 * Singleton that checks whether a string contains any of a fixed set of host names, URL schemes
 * and other markers.
 */
package com.base.common.web;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class WebKeywordFilter {
    public static final WebKeywordFilter INSTANCE = new WebKeywordFilter(); // 单例变量

    private WebKeywordFilter() { // 私有构造函数，防止外部实例化
    }

    public final List<String> getSpecialKeywords() {
        // A new list is built on every call.
        return CollectionsKt.listOf(
                "portal-one.example",
                "portal-two.example",
                "portal-three.example",
                "xbj_ppt://",
                "xbj_cw_cmd://",
                "QUEUE_MESSAGE",
                "fetchQueue"
        );
    }

    public final boolean containsSpecialKeyword(String payload){
        if(payload != null){
            for(String sk : INSTANCE.getSpecialKeywords()){
                if(kotlin.text.StringsKt.contains(payload,sk,false)){
                    return true;
                }
            }
        }
        return false;
    }

}
