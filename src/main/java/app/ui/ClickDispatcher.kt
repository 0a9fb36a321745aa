/*
 * Routes clicks from several unrelated screens through one View.OnClickListener. Each constructor
 * stores its target in activity together with a type code, and onClick switches on that code and
 * casts activity back to the class that constructor accepted. Codes 0 to 7 have their own
 * branches, and code 8, set by the ViewerItemFragment constructor, falls into the else branch.
 * Adding a target needs its own constructor, an unused code and a matching branch; a code with no
 * branch of its own reaches else, where the cast to ViewerItemFragment throws ClassCastException.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import app.edit.EditActivity
import app.storage.document.DialogUtils
import app.viewer.LoadFooter
import app.viewer.RedditBrowseFragment
import app.viewer.ViewerItemFragment
import com.zalvatro.storage.RedditOauthActivity
import com.zalvatro.storage.view.AddSubRedditByNameFragment
import com.zalvatro.storage.view.SearchSubRedditFragment
import com.google.android.material.snackbar.Snackbar
import com.dalvenor.huangwei.gifviewerfree.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClickDispatcher : View.OnClickListener {
    constructor(dialogFragment: BaseRecyclerFragment) {
        this.type = 0
        this.activity = dialogFragment
    }

    /**
     * The clicked view is read only by code 6, which compares it with the current sort view and
     * casts it to ImageView.
     */
    override fun onClick(view: View?) {
        when (this.type) {
            0 -> (this.activity as BaseRecyclerFragment).onContentReady()

            // Precondition: the fragment must be hosted by an EditActivity, or the cast throws;
            // toggleTab gets the fragment's own id and false.
            1 -> ((this.activity as BaseViewBindingFragment).activity as EditActivity).toggleTab((this.activity as BaseViewBindingFragment).id, false)
            2 -> (this.activity as Snackbar).dismiss()
            3 -> {
                val fragment = this.activity as AddSubRedditByNameFragment
                val name = fragment.binding.editTextSubRedditName.text.toString()
                // The blank check also rejects whitespace-only input such as "  ", which goes to
                // the snackbar branch instead of starting a request.
                if (name.isNotEmpty() && !name.isBlank()) {
                    // The keyboard is hidden and progress is shown on the click thread before the
                    // request starts.
                    val manager = fragment.requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    manager.hideSoftInputFromWindow(fragment.binding.editTextSubRedditName.windowToken, 0)
                    fragment.showProgress(true, R.string.loading, null, null)
                    // addSubRedditByName runs on the IO dispatcher, so the click handler returns
                    // without waiting for it.
                    CoroutineScope(Dispatchers.IO).launch {
                        fragment.addSubRedditByName(name)
                    }
                } else {
                    DialogUtils.showSnackbarDefault(DialogUtils.INSTANCE,
                        fragment.requireView(),
                        fragment.getString(R.string.input_subreddit_name),
                        0, null, null, 24
                    )
                }
            }

            4 -> (this.activity as LoadFooter).onLoadMore.invoke()
            5 -> {
                val fragment = this.activity as RedditBrowseFragment
                // The download job may be null when nothing is downloading; downloadRoot is hidden
                // in both cases.
                val job = fragment.getViewModel().downloadJob
                if (job != null) {
                    Log.w("RedditViewModel", "Request to cancel current downloading task")
                    job.cancel(null)
                }
                fragment.downloadRoot.visibility = View.GONE
            }

            6 -> {
                val holder = this.activity as RedditBrowseFragment.HeaderHolder
                // A click on the sort view that is already selected does nothing.
                if (view != holder.selectedSortView) {
                    // A non-null activeCall means a page load is still running; the sort change is
                    // refused and the selection stays as it was.
                    if (holder.fragment.getViewModel().activeCall != null) {
                        DialogUtils.showSnackbarDefault(DialogUtils.INSTANCE,
                            holder.fragment.recyclerView,
                            holder.fragment.getString(R.string.loading_in_progress_try_later),
                            0, null, null, 28
                        )
                    } else {
                        holder.selectedSortView = view as ImageView
                        holder.updateSortTint()
                        val browseFragment = holder.fragment
                        // A view that is not a key in sortViewKeys falls back to the "hot" sort.
                        val sort = holder.sortViewKeys[holder.selectedSortView] ?: "hot"
                        val model = browseFragment.getViewModel()
                        model.activeCall?.cancel()
                        model.activeCall = null
                        // The same subreddit name is passed with the new sort, the adapter is
                        // refreshed, and only then is the next page requested.
                        browseFragment.getViewModel().changeSubreddit(browseFragment.subRedditName, sort)
                        browseFragment.redditAdapter.notifyDataSetChanged()
                        browseFragment.getViewModel().loadNextPage()
                    }
                }
            }

            7 -> {
                val fragment = this.activity as SearchSubRedditFragment
                // Precondition: searchHelper must be set before this click, or the non-null
                // assertion throws.
                val helper = fragment.searchHelper!!
                helper.collapse(helper.searchView)
                fragment.startActivity(Intent(fragment.requireContext(), RedditOauthActivity::class.java))
            }

            else -> {
                // Type 8 lands here: if canPlay() is true the player is paused, otherwise playback
                // starts, and then the controls are redrawn from the player's state.
                val fragment = this.activity as ViewerItemFragment
                if (fragment.player.canPlay()) fragment.player.pause() else fragment.player.play()
                fragment.updateControls(fragment.player)
            }
        }
    }

    /**
     * The click target; its real class is fixed by the constructor that also set type.
     */
    val activity: Any
    /**
     * Selects the onClick branch; it must match the class stored in activity.
     */
    val type: Int

    constructor(dialogFragment: Snackbar) {
        this.type = 2
        this.activity = dialogFragment
    }

    constructor(dialogFragment: ViewerItemFragment) {
        this.type = 8
        this.activity = dialogFragment
    }

    constructor(dialogFragment: AddSubRedditByNameFragment) {
        this.type = 3
        this.activity = dialogFragment
    }

    constructor(dialogFragment: LoadFooter) {
        this.type = 4
        this.activity = dialogFragment
    }

    constructor(dialogFragment: RedditBrowseFragment) {
        this.type = 5
        this.activity = dialogFragment
    }

    constructor(dialogFragment: RedditBrowseFragment.HeaderHolder) {
        this.type = 6
        this.activity = dialogFragment
    }

    constructor(dialogFragment: SearchSubRedditFragment) {
        this.type = 7
        this.activity = dialogFragment
    }

    constructor(dialogFragment: BaseViewBindingFragment) {
        this.type = 1
        this.activity = dialogFragment
    }
}
