package com.common.entity;

import java.util.List;

/**
 * A download request from a web page: image URLs to fetch, or images given inline as base64 data.
 */
public class DownLoadHandlerBean {
    private List<String> urls;
    private List<String> dataList;

    public List<String> getUrls() {
        return urls;
    }

    public List<String> getDataList() {
        return dataList;
    }
}
