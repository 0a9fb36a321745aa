/*
 * Pairs one subreddit's search data with whether it is already saved, for display in the list.
 */
package com.dalvenor.huangwei.omnigif;

import com.dalvenor.huangwei.omnigif.web.reddit.SubRedditInfo;

class SubReddit {
    public SubReddit(SubRedditInfo info, boolean subscribed) {
        this.info = info;
        this.subscribed = subscribed;
    }

    SubRedditInfo info;
    boolean subscribed;
}
