/*
 * Shows the free-variant Reddit list, with ad banner rows mixed into it. Any position whose link
 * equals the view model's adLink gets view type 1, and every other position gets type 0. Holder
 * creation and binding both branch on that type. Type 0 is passed to the parent class, while type
 * 1 inflates a banner and requests an ad when the holder is created; binding does nothing for it.
 */
package com.zalvatro.omnigif.free.view

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.viewer.RedditBrowseFragment
import com.zalvatro.omnigif.free.viewmodel.RedditListViewModelFree
import com.zalvatro.storage.viewmodel.RedditListViewModel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dalvenor.huangwei.gifviewerfree.R

class RedditBrowseFragmentFree : RedditBrowseFragment() {
    /**
     * Returned from getViewModel, so the parent class reads the same links list that is checked
     * here.
     */
    private val viewModel2: RedditListViewModelFree by viewModels()

    override fun getItemViewType2(position: Int):Int {
        return if (viewModel2.links[position] == viewModel2.adLink) 1 else 0
    }

    override fun getViewModel(): RedditListViewModel {
        return viewModel2
    }

    override fun bindRedditItem(holder: RecyclerView.ViewHolder, index: Int) {
        if (getItemViewType2(index) == 0) {
            super.bindRedditItem(holder, index)
        }
    }

    override fun createRedditItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            return super.createRedditItemHolder(parent, viewType)
        }
        // The ad is requested once, when the holder is created, not on each bind. A recycled
        // banner holder keeps the ad it already loaded.
        val adView = layoutInflater.inflate(R.layout.ad_banner, parent, false) as AdView
        adView.loadAd(AdRequest.Builder().build())
        return AdViewHolder(adView)
    }

    class AdViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
