/*
 * Shows a screen for searching subreddits by keyword, with results drawn from the fragment-scoped
 * view model. The search field lives in the options menu. Submitting a query clears the view
 * model's results and `listAfter` cursor, then starts a new search. The list joins three adapters:
 * a one-row header with the safe-search switch and login prompt, one row per entry in
 * `viewModel.results`, and a loading footer that calls `viewModel.search` to fetch more. The
 * header and result adapters both read view-model state directly, so the view model is the single
 * owner of results and paging state.
 */
package com.zalvatro.storage.view

import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.databinding.FragmentSearchSubredditBinding
import app.format.FormatUtils
import app.format.InsetsListener
import app.ui.ClickDispatcher
import app.ui.SettingsCheckListener
import app.viewer.AlwaysCloseListener
import app.viewer.BaseFragment
import app.viewer.LoadFooter
import app.viewer.SearchFocusListener
import app.viewer.SearchController
import app.viewer.SearchMenuListener
import app.viewer.SearchObserver
import app.viewer.SearchQueryListener
import app.viewer.SubredditItemClickListener
import com.zalvatro.reddit.SubRedditInfo
import com.zalvatro.storage.viewmodel.SearchSubredditViewModel
import com.dalvenor.huangwei.gifviewerfree.R
import java.util.Locale

class SearchSubRedditFragment : BaseFragment() {

    /**
     * Holds `query`, `results`, `listAfter`, `hideNsfw` and the `loading`/`errorMessage` LiveData.
     * It is scoped to this fragment through the `viewModels` delegate, so it outlives view
     * recreation.
     */
    val viewModel by viewModels<SearchSubredditViewModel>()

    /**
     * Assigned in `onCreateView`; reading `recyclerView` before then throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var binding: FragmentSearchSubredditBinding

    val recyclerView get() = binding.recyclerView

    /**
     * Built in `onViewCreated` and reset again in `onDestroyView`.
     */
    lateinit var loadingFooter: LoadFooter

    /**
     * Both adapters are created once per fragment instance. Each `onViewCreated` reattaches them
     * inside a fresh `ConcatAdapter`.
     */
    val headerAdapter = HeaderAdapter()
    val subredditAdapter = SubredditAdapter()
    /**
     * Stays null until `onCreateOptionsMenu` finishes configuring the controller.
     */
    var searchHelper: SearchController? = null

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.menu_search, menu)
        val searchItem = menu.findItem(R.id.search)
        SearchController(searchItem).run {
            hint = getString(R.string.input_subreddit_name)
            // Compares the result count with 0, so it is true only while no results are held. With
            // 12 results kept from an earlier search it is false.
            iconified = viewModel.getResultCount() == DEFAULT_FLAG
            // Closing the search item leaves this screen entirely instead of just collapsing the
            // field.
            onCollapse = {
                findNavController().navigateUp()
            }
            // Restart the search from the first page with the new keyword
            val onQueryTextSubmit: (String) -> Unit = { query ->
                Log.d("SearchReddit", "Request to search subreddit by keyword: $query")
                viewModel.query = query
                viewModel.results.clear()
                viewModel.listAfter = null
                viewModel.search()
                subredditAdapter.notifyDataSetChanged()
            }

            // Throws `ClassCastException` if the menu item's action view is not an
            // `android.widget.SearchView`.
            searchView = searchItem.actionView as SearchView
            searchView.queryHint = hint
            searchItem.setOnActionExpandListener(SearchMenuListener(this))
            searchView.setOnCloseListener(AlwaysCloseListener.INSTANCE)
            searchView.setOnQueryTextFocusChangeListener(SearchFocusListener(this))
            // On submit, the lambda defined above runs. It clears results and sets `listAfter` to
            // null before `search()`, so the next page cannot append to an old query's list. It
            // then calls `notifyDataSetChanged` so stale rows disappear.
            searchView.setOnQueryTextListener(SearchQueryListener(this, onQueryTextSubmit))
            // Expands the item as soon as the menu is built, so the search field is open when the
            // screen appears.
            searchItem.expandActionView()
            searchHelper = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call `onCreateOptionsMenu` is never invoked, so no search field would
        // exist.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so container layout params are not applied.
        val view = inflater.inflate(R.layout.fragment_search_subreddit, null, false)
        // Fails fast, naming the missing ID, if the layout has no `recyclerView`.
        val list = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recyclerView)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.recyclerView))
        // The cast requires the layout root to be a `RelativeLayout`.
        binding = FragmentSearchSubredditBinding(view as RelativeLayout, list)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewCompat.setOnApplyWindowInsetsListener(recyclerView, InsetsListener(Rect(0, -1, 0, 0), false))
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))

        // The footer calls `viewModel.search` directly, so loading more continues with the current
        // `query` and `listAfter`.
        loadingFooter = LoadFooter(viewModel::search)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Order fixes global positions. With 3 results, position 0 is the header, 1–3 are results,
        // and footer rows follow.
        recyclerView.adapter = ConcatAdapter(headerAdapter, subredditAdapter, loadingFooter.adapter)

        // Tied to `viewLifecycleOwner` so observers are dropped with the view. The same observer
        // class receives 0 for loading and 1 for errors.
        viewModel.loading.observe(viewLifecycleOwner, SearchObserver(this, 0))
        viewModel.errorMessage.observe(viewLifecycleOwner, SearchObserver(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()

        loadingFooter.setLoading(false)
    }

    override fun onResume() {
        super.onResume()

        // Rebinds the header on every resume so the login prompt reflects the current
        // authentication state.
        headerAdapter.notifyDataSetChanged()
    }

    inner class HeaderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.subreddit_list_header, parent, false)
            return HeaderHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val headerHolder = holder as HeaderHolder
            Log.d("XXX", "Refresh subreddit header view canSearchWithUserCredentialOauth = ${viewModel.isAuthenticated()}")
            // The prompt is shown only while `isAuthenticated()` is false.
            headerHolder.loginRequest.isVisible = !viewModel.isAuthenticated()
        }

        override fun getItemCount(): Int {
            // Exactly one header row, independent of results.
            return 1
        }
    }

    inner class HeaderHolder(view: View): RecyclerView.ViewHolder(view) {
        val loginRequest: TextView
        init {
            // `isChecked` is set before the listener is attached, so applying the stored
            // `hideNsfw` value does not fire the listener.
            view.findViewById<SwitchCompat>(R.id.subredditHeaderSafeSearchSwitch)!!.apply {
                isChecked = viewModel.hideNsfw
                setOnCheckedChangeListener(SettingsCheckListener(this@SearchSubRedditFragment))
            }
            loginRequest = view.findViewById<TextView>(R.id.subredditHeaderLoginRequest)!!.apply {
                setOnClickListener(ClickDispatcher(this@SearchSubRedditFragment))
            }
        }
    }

    inner class SubredditAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.subreddit_list_item, parent, false)
            return SubredditHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val subredditHolder = holder as SubredditHolder
            // `ConcatAdapter` passes a position local to this adapter, so 0 is the first result,
            // not the header.
            val entry = viewModel.results[position]
            subredditHolder.subreddit = entry
            // `Locale.ROOT` keeps the text the same on every device locale.
            subredditHolder.title.text = String.format(
                Locale.ROOT,
                "%s : %s",
                entry.url,
                entry.displayTitle)
            subredditHolder.description.text = entry.description
            // For 1500 subscribers this produces "1500 members, " followed by the `formatTimeAgo`
            // text.
            subredditHolder.subscriberAndHistory.text = String.format(
                Locale.ROOT,
                "%d members, %s",
                entry.subscribers,
                FormatUtils.formatTimeAgo(entry.created_utc))
            subredditHolder.nsfwIcon.isVisible = entry.over18
            subredditHolder.subscribeState.run {
                // `isDefault` is tested first, so an entry that is both default and added shows
                // the pushpin.
                setImageResource(when {
                    entry.isDefault -> R.drawable.ic_pushpin
                    entry.isAdded -> R.drawable.ic_checked_rounded_corner
                    else -> R.drawable.ic_add
                })
                // The icon is clickable only in the add state, when the entry is neither default
                // nor added.
                isEnabled = !entry.isDefault && !entry.isAdded
            }
        }

        override fun getItemCount(): Int {
            // Must stay equal to `results.size`, because `onBindViewHolder` indexes `results` by
            // position.
            return viewModel.getResultCount()
        }
    }

    inner class SubredditHolder(view: View): RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.subreddit_url_title)!!
        val description: TextView =view.findViewById(R.id.subreddit_description)!!
        val subscriberAndHistory: TextView = view.findViewById(R.id.subreddit_subscriber_and_history)!!
        val nsfwIcon: ImageView = view.findViewById(R.id.subreddit_subscribe_nsfw)!!
        val subscribeState: ImageView = view.findViewById(R.id.subreddit_subscribe_state)!!
        /**
         * Set on each bind. A click handled before the first bind would find it uninitialized.
         */
        lateinit var subreddit: SubRedditInfo

        init {
            // The same listener class handles both clicks: 0 for the whole row, 1 for the
            // subscribe icon.
            view.setOnClickListener(SubredditItemClickListener(this@SearchSubRedditFragment, this, 0))
            subscribeState.setOnClickListener(SubredditItemClickListener(this@SearchSubRedditFragment, this, 1))
        }
    }

    companion object {
        /**
         * Compared with the result count to detect an empty result set.
         */
        const val DEFAULT_FLAG = 0
    }
}
