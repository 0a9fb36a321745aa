/*
 * Serializable description of a GIF source web site: its name, base URL, selectors and attribute
 * tags for finding GIF elements, filtered URLs, a page limit and timestamps.
 */
package com.zalvatro.omnigif.data;

import java.io.Serializable;

public class GifWebSiteInfo implements Serializable {
    /**
     * Instances are stored inside GifLocalSavedInfo's file, so changing this breaks reading it.
     */
    private static final long serialVersionUID = 1L;

    public String name;  /*web site name*/
    public String baseUrl;
    public String gifElementTag;
    public String gifElementSelector;
    public String[] filteredUrls;
    public String gifElementAttrSrcTag;
    public String gifElementAttrTxtTag;
    public int maxPage = Integer.MAX_VALUE;
    public long createTime;
    public long lastModifyTime;
    public String className;
    public String gifIframeSelector; /*Iframe selector on web site */
}
