/*
 * Holds one post's fields from a subreddit listing; its string fields start empty, not null.
 */
package com.dalvenor.huangwei.omnigif.web.reddit;

public class Link {
	public String id ="";
	public String title = "";
	public String url ="";
	public String thumbnail = "";
	public String author = "";
	public boolean stickied;
	public int score;
	public int num_comments;
	public long created_utc;
	public boolean over_18;
	
}
