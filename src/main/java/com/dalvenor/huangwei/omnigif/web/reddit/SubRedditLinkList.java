package com.dalvenor.huangwei.omnigif.web.reddit;

/*
 * {
 kind: "Listing",
 data: {
 modhash: null,
 children: [
 {
 kind: "t3",
 data: {
 domain: "i.imgur.com",
 banned_by: null,
 media_embed: {},
 subreddit: "gifs",
 selftext_html: null,
 selftext: "",
 likes: null,
 link_flair_text: null,
 id: "1goy35",
 clicked: false,
 title: "i can anyway like.",
 num_comments: 241,
 score: 3591,
 approved_by: null,
 over_18: false,
 hidden: false,
 thumbnail: "http://b.thumbs.redditmedia.com/Vsou4YWkOf4GMeftJlTrDHMq19lg-o4VAG3Hd9cJ_go.jpg",
 subreddit_id: "t5_2qt00",
 edited: false,
 link_flair_css_class: null,
 author_flair_css_class: null,
 downs: 0,
 author_flair_text: null,
 media: null,
 created_utc: 1384569249,
 saved: false,
 is_self: false,
 permalink: "/r/gifs/comments/1goy35/i_can_anyway_like/",
 name: "t3_1goy35",
 created: 1384592049,
 url: "http://i.imgur.com/smJawjP.gif",
 author_flair_text: null,
 quarantine: false,
 link_flair_text: null,
 distinguished: null,
 link_flair_css_class: null,
 mod_reports: [],
 num_reports: null,
 saved: false,
 secure_media_embed: {},
 secure_media: null,
 ups: 3591
 }
 },
*/
public class SubRedditLinkList { 
	/**
	 * Mirrors the listing JSON sketched above; data.children[i].data holds each Link.
	 */
	String kind;
	LinkList data; 
	/**
	 * 0 when data or children is absent from the response.
	 */
	public int getNumOfLinks() {
		if(data!=null && data.children!=null){
			return data.children.length;
		}else{
			return 0;
		}
	}
	/**
	 * Precondition: idx below getNumOfLinks(). data and children are read unchecked.
	 */
	public Link getLink(int idx)
	{
		return data.children[idx].data;
	}
	/**
	 * null marks the last page; RedditWebSite keeps this as its next-page cursor.
	 */
	public String getListAfterVal() {
		return data.after;
	}
}
