package com.zalvatro.reddit;

/**
 * The "data" object of a subreddit listing: its paging cursors and its "t5" children.
 */
public class SubRedditInfoList {
	String modhash;
	String before;
	String after;
	SubRedditInfoPack[] children;
}
