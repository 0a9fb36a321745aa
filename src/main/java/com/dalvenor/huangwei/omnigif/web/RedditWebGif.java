/*
 * Pairs a web gif entry with the post it came from, and a drawable id for its thumbnail.
 */
package com.dalvenor.huangwei.omnigif.web;

import com.dalvenor.huangwei.omnigif.web.reddit.Link;

public class RedditWebGif extends WebGif {
	public Link RedditLinkInfo;
	public int thumbnailRes;
	public RedditWebGif(String url, String caption, String thumbnail_url, String thumbnail_id, Link redditLinkInfo) {
		super(url, caption, thumbnail_url, thumbnail_id);
		RedditLinkInfo = redditLinkInfo;
	}
}
