/*
 * Serves the activity's mSubReddits list directly as ListView rows, keeping no list of its own.
 */
package com.dalvenor.huangwei.omnigif;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class SubRedditInfoAdapter extends BaseAdapter {

    protected final GifWebSiteRedditAddWizardActivity activity;

    public SubRedditInfoAdapter(
            GifWebSiteRedditAddWizardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0; click handling uses the position instead.
        return 0;
    }

    @Override
    public SubReddit getItem(int position) {
        return activity.mSubReddits.get(position);
    }

    @Override
    public int getCount() {
        return activity.mSubReddits.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Recycled rows keep their SubRedditItemHolder in the tag, so only new rows are inflated
        // and looked up; every row is then rebound to the item at position.
        if (convertView != null) {
            view = convertView;
        } else {
            view = activity.getLayoutInflater().inflate(
                    R.layout.reddit_subreddit_info_list_item, null);
            view.setTag(new SubRedditItemHolder(activity, view));
        }
        SubRedditItemHolder viewHolder = (SubRedditItemHolder) view.getTag();
        viewHolder.bindSubRedditItemView(getItem(position));
        return view;
    }
}
