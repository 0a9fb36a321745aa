package com.zalvatro.reddit;

/*"kind": "Listing",
    "data": {
        "modhash": "",
        "children": [
            {
                "kind": "t5",
                "data": {
                    "user_is_moderator": false,
                    "submit_text_label": "",
                    "user_is_contributor": false,
                    "subscribers": 511,
                    "submit_text_html": null,
                    "header_title": "",
                    "accounts_active": null,
                    "public_traffic": false,
                    "header_img": null,
                    "description": "Pokemon.",
                    "title": "Pokemon Amino",
                    "url": "/r/PokemonAmino/",
                    "quarantine": false,
                    "hide_ads": false,
                    "public_description": "",
                    "submission_type": "any",
                    "show_media": false,
                    "user_is_subscriber": false,
                    "user_is_banned": false,
                    "over18": true,
                    "header_title": "Header Title",
                    "show_media_preview": true,
                    "created": 1326264065,
                    "description_html": "<!-- SC_OFF --><div class=\"md\"><p>Pokemon.</p>\n</div><!-- SC_ON -->",
                    "submit_link_label": "",
                    "accounts_active": 0,
                    "id": "t5_39vjk",
                    "comment_score_hide_mins": 0,
                    "display_name": "PokemonAmino",
                    "public_traffic": false,
                    "subreddit_type": "public",
                    "user_is_contributor": false,
                    "submission_type": "any",
                    "submit_text": "",
                    "name": "t5_39vjk",
                    "created_utc": 1326264065
                }
            },
*/
public class SubRedditSearchResult {
	/**
	 * Same listing shape as SubRedditLinkList, but each child is a subreddit ("t5") entry instead
	 * of a link.
	 */
	String kind;
	SubRedditInfoList data; 
	/**
	 * 0 when data or children is absent from the response.
	 */
	public int getNumOfSubReddits() {
		if(data!=null && data.children!=null){
			return data.children.length;
		}
		return 0;
	}
	/**
	 * Precondition: idx below getNumOfSubReddits(). data and children are read unchecked.
	 */
	public SubRedditInfo getSubReddit(int idx)
	{
		return data.children[idx].getData();
	}
	/**
	 * Next-page cursor taken from the listing. data is read unchecked, so the response must have a
	 * data object.
	 */
	public String getListAfterVal() {
		return data.after;
	}
}
