/*
 * Runs a paged subreddit search and collects the matches in results, reporting progress through
 * loading and problems through errorMessage. search() sends one request at a time with the current
 * query and listAfter cursor, and this view model receives the Retrofit callback itself.
 * onResponse appends each page's subreddits, dropping over-18 ones while hideNsfw is set and
 * flagging ones already known as default or added. Both callbacks clear searchCall so that the
 * next page can be requested.
 */
package com.zalvatro.storage.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import app.explore.SingleLiveEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.storage.document.MainThreadLiveData
import com.zalvatro.reddit.RedditApi
import com.zalvatro.reddit.RedditOauthApi
import com.zalvatro.reddit.SubRedditInfo
import com.zalvatro.reddit.SubRedditSearchResult
import com.zalvatro.storage.data.WebSource
import com.dalvenor.huangwei.gifviewerfree.R

private const val LOG_TAG = "SearchReddit"

class SearchSubredditViewModel(val app: Application):AndroidViewModel(app), Callback<SubRedditSearchResult> {

    val loading =  MainThreadLiveData<Boolean>()
    val errorMessage = SingleLiveEvent<String>()

    var query:String = ""
    val results = arrayListOf<SubRedditInfo>()

    /**
     * Page cursor sent with the next request; each response with a body replaces it with its
     * listAfterVal.
     */
    var listAfter:String? = null
    /**
     * Non-null while a request is in flight, and search() refuses to start another until a
     * callback clears it.
     */
    var searchCall: Call<SubRedditSearchResult>? = null
    var  hideNsfw: Boolean = true

    override fun onResponse(
        call: Call<SubRedditSearchResult>,
        response: Response<SubRedditSearchResult>
    ) {
        response.body()?.let { searchResult->
            listAfter = searchResult.listAfterVal
            for (i in 0 until searchResult.numOfSubReddits) {
                val subReddit = searchResult.getSubReddit(i)
                if (!hideNsfw || !subReddit.over18) {
                    // Slashes are trimmed from both ends before the lookup, so a url of "/r/gifs/"
                    // is checked as "r/gifs".
                    val defaultWeb: String? = subReddit.url?.let { it.trim('/') }
                    // A default source is never also marked as added.
                    if (WebSource.isDefault(defaultWeb)) {
                        subReddit.isDefault = true
                    } else {
                        if (WebSource.isAdded(defaultWeb)) {
                            subReddit.isAdded = true
                        }
                    }
                    results.add(subReddit)
                    Log.d(LOG_TAG, "Found subreddit : " + searchResult.getSubReddit(i).display_name)
                }
            }
        }

        // A response without a body, such as an HTTP error, adds nothing and is reported with its
        // status code and message.
        if (response.body() == null) {
            errorMessage.postValue("HTTP ${response.code()}: ${response.message()}")
        }
        Log.d(LOG_TAG, "Search complete, num of subreddits = ${results.size}")
        searchCall = null
        loading.postValue(false)
    }

    override fun onFailure(call: Call<SubRedditSearchResult>, t: Throwable) {
        loading.postValue(false)
        searchCall = null

        errorMessage.postValue(t.toString())
        Log.e(LOG_TAG, "Failed during search subreddit: " + t.message)
    }

    fun isAuthenticated(): Boolean {
        return RedditOauthApi.oauth.isUserCredential && RedditOauthApi.oauth.isValid()
    }

    fun getResultCount(): Int {
        return this.results.size
    }

    fun search() {
        // isBlank also covers the empty case, so a query made only of spaces asks for a keyword.
        if (query.isEmpty() || query.isBlank()) {
            errorMessage.postValue(app.getString(R.string.input_keyword_to_start_search))
        } else {
            if (searchCall != null) {
                errorMessage.postValue(
                    app.getString(R.string.loading_in_progress_try_later)
                )
            } else if (listAfter != null || results.isEmpty()) {
                // After the last page listAfter is null again, and a request would repeat the
                // first page; so only a search with no results yet starts from the first page.
                loading.postValue(true)

                // Asks for up to 25 subreddits after the listAfter cursor; results and listAfter
                // are not reset here, so a changed query keeps appending to the earlier results.
                val searchCallRequest = RedditApi.create().searchSubReddit(query, 25, listAfter)
                searchCallRequest.enqueue(this)
                searchCall = searchCallRequest
            }
        }
    }
}
