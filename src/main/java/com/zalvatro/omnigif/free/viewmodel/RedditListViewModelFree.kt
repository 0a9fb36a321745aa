package com.zalvatro.omnigif.free.viewmodel

import android.app.Application
import com.zalvatro.reddit.Link
import com.zalvatro.storage.viewmodel.RedditListViewModel

/**
 * The free flavour's list of links: after every AD_INTERVAL links an ad row is placed, marked by
 * the adLink entry, which RedditBrowseFragmentFree shows as a banner.
 */
class RedditListViewModelFree(application: Application) : RedditListViewModel(application) {
    val adLink = Link("", "", "", "", false, false, 0L, "", 0, 0, "", null)

    override fun addLink(link: Link) {
        if (links.size % (AD_INTERVAL + 1) == AD_INTERVAL) {
            links.add(adLink)
        }
        super.addLink(link)
    }

    companion object {
        const val AD_INTERVAL = 10
    }
}
