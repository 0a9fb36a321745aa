/*
 * Serializable description of a GIF website: the baseUrl that identifies it, a page limit, the
 * CSS-style selector and attribute names used to find GIF images, and a display name with
 * timestamps.
 */
package com.dalvenor.huangwei.omnigif.data;

import java.io.Serializable;

public class GifWebSiteInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String baseUrl;
	public int maxPage = 9999;
	
	/**
	 * By default this matches img elements whose src ends in .gif.
	 */
	public String gifElementSelector = "img[src$=.gif]";
	public String gifElementTag = "img";
	public String gifElementAttrSrcTag = "src";
	public String gifElementAttrTxtTag = "alt";
	
	public String gifIframeSelector;
	public String[] filteredUrls;
	
	public String name;
	public String className;
	public long createTime;
	public long lastModifyTime;
}
