/*
 * Only getters are declared, so the fields are set from outside this class; type is a boxed
 * Integer and reads null, not 0, when unset.
 */
package com.common.entity;

import java.util.List;

/**
 * A download request from a web page: its type (1 image URLs to fetch, 2 nothing to do, 3 images given inline as
 * base64 data), the URLs or the data.
 */
public class DownLoadHandlerBean {
    private Integer type;
    private List<String> urls;
    private List<String> dataList;

    public Integer getType() {
        return type;
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<String> getDataList() {
        return dataList;
    }
}
