/*
 * Shows a scrollable list of posts for one subreddit, backed by a RedditListViewModel held in this
 * fragment's own ViewModelStore. onCreate reads the subreddit from the arguments and switches the
 * view model to it with "hot" sort. onCreateView builds the view binding by hand. onViewCreated
 * then stacks a one-row header, the post adapter and a load-more footer in a ConcatAdapter and
 * observes the view model's loading, download and error streams. The post adapter hands row
 * creation and binding back to the fragment, which reads posts from the view model's links list. A
 * menu item toggles a saved link filter and restarts paging, and a download panel captures back
 * presses while it is visible.
 */
package app.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalvatro.reddit.Link;
import com.zalvatro.storage.WebViewActivity;
import com.zalvatro.storage.viewmodel.RedditListViewModel;
import com.zalvatro.storage.widget.BottomSheetAlert;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.binding.ViewBinding2;
import app.binding.WebItemDownloadBinding;
import app.format.FormatUtils;
import app.format.InsetsListener;
import app.storage.document.DialogUtils;
import app.ui.ClickDispatcher;
import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;
import app.core.AppConfig;
import kotlinx.coroutines.Job;
import kotlin.collections.CollectionsKt;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment to browse reddit posts.
 */
public class RedditBrowseFragment extends BaseViewBindingFragment {
	/**
	 * Used as the left, right and bottom values of the Rects given to both InsetsListeners in
	 * onViewCreated.
	 */
	public static final int DEFAULT_VALUE = 0;
	/**
	 * Set in onCreate from the "base_url" argument, falling back to "gifs", and shown as the
	 * toolbar title.
	 */
	public String subRedditName;
	/**
	 * The view model is created on the first getValue(). Because the store producer is built
	 * around this fragment, each getViewModel() call on this fragment returns the same instance.
	 */
	public final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(
		this, Reflection.getOrCreateKotlinClass(RedditListViewModel.class),
		new ViewModelStoreProducer(new FragmentProvider(this)), () -> getDefaultViewModelCreationExtras(), null);
	/**
	 * Assigned in onCreateView. getRecyclerView and getDownloadRoot dereference it, so they fail
	 * if called before the view exists.
	 */
	public ViewBinding2 binding;
	/**
	 * Created in onViewCreated. Its adapter is the last section of the list, and its callback asks
	 * the view model for the next page.
	 */
	public LoadFooter loadingFooter;
	/**
	 * Kept as a field so the filter callback can call notifyDataSetChanged after emptying the
	 * links list.
	 */
	public final RedditAdapter redditAdapter = new RedditAdapter();

	/**
	 * Passes both strings to WebViewActivity as intent extras under the keys "src_name" and
	 * "base_url".
	 */
	public final void openWebView(String srcName, String baseUrl) {
		Intent it = new Intent(getContext(), WebViewActivity.class);
		it.putExtra("src_name", srcName);
		it.putExtra("base_url", baseUrl);
		startActivity(it);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
		// called.
		setHasOptionsMenu(true);
		// requireArguments throws if the fragment was created without an arguments bundle.
		Bundle arg = requireArguments();
		subRedditName = arg.getString("base_url", "gifs");
		// Runs once per fragment instance, before any view exists. The "hot" sort matches the
		// header, which highlights the hot button first.
		getViewModel().changeSubreddit(subRedditName, "hot");
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_reddit_explore, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// This branch returns true whether or not the toggle goes ahead, so the menu event counts
		// as handled. Other items go to the superclass.
		if (item.getItemId() == R.id.menu_reddit_link_filter) {
			// A non-null activeCall means a page request is running. The toggle is refused while
			// it runs, because accepting it would clear the list in the middle of a load.
			final boolean isBusy = getViewModel().activeCall != null;
			if (isBusy) {
				DialogUtils.showSnackbarDefault(
					DialogUtils.INSTANCE, getRecyclerView(),
					getString(R.string.loading_in_progress_try_later), 0, null, null,
					28
				);
			} else {
				// The message describes the state being switched to: the "on" text when the filter
				// is currently off.
				String message = !getViewModel().linkFilterEnabled ?
					getString(R.string.reddit_link_filter_on_confirmation) :
					getString(R.string.reddit_link_filter_off_confirmation);
				final BottomSheetAlert.Companion companion = BottomSheetAlert.Companion;
				final Context context = requireContext();
				Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
				// The bottom sheet receives this callback as its action. It flips the filter,
				// saves it, and restarts paging from an empty list, then returns Unit as Kotlin
				// function types require.
				companion.showMessage(context, message, new Function0() {
					@Override
					public Object invoke() {
						RedditListViewModel vm = getViewModel();
						boolean newFilterVal;
						// XOR with true flips the flag. The new value is also kept in a local
						// variable for the preference write.
						vm.linkFilterEnabled = newFilterVal = vm.linkFilterEnabled ^ true;
						SharedPreferences pref = AppConfig.prefs;
						// AppConfig.prefs and the key are late-initialised. Reading either before
						// it is set throws instead of carrying on with null.
						if (pref == null) {
							Intrinsics.throwUninitializedPropertyAccessException("pref");
						}
						SharedPreferences.Editor editor = pref.edit();
						String key = AppConfig.KEY_REDDIT_LINK_FILTER;
						if (key == null) {
							Intrinsics.throwUninitializedPropertyAccessException("KEY_REDDIT_LINK_FILTER");
						}
						editor.putBoolean(key, newFilterVal).apply();
						// Clearing links and setting after to null makes the following
						// loadNextPage start over from the first page under the new filter.
						vm.links.clear();
						vm.after = null;
						// The adapter is notified before loading starts, so the list does not keep
						// rows for posts that were just removed.
						RedditBrowseFragment.this.redditAdapter.notifyDataSetChanged();
						RedditBrowseFragment.this.getViewModel().loadNextPage();
						Activity activity = RedditBrowseFragment.this.getActivity();
						if (activity != null) {
							// Rebuilding the menu calls onPrepareOptionsMenu, which swaps the
							// filter icon to match the new state.
							activity.invalidateOptionsMenu();
						}

						return Unit.INSTANCE;
					}
				});
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(@NonNull Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// findItem returns null when the menu has no such item, so the icon update is skipped in
		// that case.
		MenuItem filterItem = menu.findItem(R.id.menu_reddit_link_filter);
		if (filterItem != null) {
			filterItem.setIcon(getViewModel().linkFilterEnabled ? R.drawable.ic_filter :
				R.drawable.ic_filter_outline);
		}
	}

	/**
	 * While the download panel is visible, back is always consumed. The panel is hidden only when
	 * the current download state's state field is -1; otherwise the press does nothing. When the
	 * panel is not visible, back is left to the caller.
	 */
	@Override
	public boolean handleBack() {
		if (getDownloadRoot().getVisibility() == View.VISIBLE) {
			RedditListViewModel.DownloadState state = getViewModel().downloadState.getValue();
			if (state != null && state.state == -1) {
				getDownloadRoot().setVisibility(View.GONE);
			}
			return true;
		} else {
			return false;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		// Inflated with no parent and not attached; the root's own layout is returned and the host
		// attaches it.
		View root = inflater.inflate(R.layout.fragment_reddit_browse, null, false);
		// id always holds the view looked up last, so the exception below names the view that was
		// missing.
		int id = R.id.recyclerView;
		RecyclerView recyclerView;
		if ((recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, id)) != null) {
			id = R.id.webItemDownload;
			View view;
			if ((view = ViewBindings.findChildViewById(root, id)) != null) {
				id = R.id.download_cancel;
				ImageButton imageButton;
				if ((imageButton = (ImageButton) ViewBindings.findChildViewById(view, id)) != null) {
					id = R.id.download_progress;
					TextView textView;
					if ((textView = (TextView) ViewBindings.findChildViewById(view, id)) != null) {
						// The download item's root view is the ConstraintLayout itself, which is
						// passed to the binding twice: as its root and as a named field.
						ConstraintLayout constraintLayout = (ConstraintLayout) view;
						id = R.id.download_thumbnail;
						ImageView imageView;
						if ((imageView = (ImageView) ViewBindings.findChildViewById(view, id)) != null) {
							id = R.id.download_title;
							TextView textView2;
							if ((textView2 = (TextView) ViewBindings.findChildViewById(view, id)) != null) {
								WebItemDownloadBinding webItemDownloadBinding = new WebItemDownloadBinding(
									constraintLayout, imageButton, textView, constraintLayout,
									imageView, textView2
								);
								RelativeLayout rootLayout = (RelativeLayout) root;
								binding = new ViewBinding2(rootLayout, recyclerView, webItemDownloadBinding);
								Intrinsics.checkNotNullExpressionValue(rootLayout, "binding.root");
								return rootLayout;
							}
						}
					}
				}

				// Reached when a child of the download item is missing. id then names that child.
				String resourceName = view.getResources().getResourceName(id);
				throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
			}
		}

		// Reached when the recycler view or the download item itself is missing from the layout.
		String resourceName = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(view, "view");
		super.onViewCreated(view, savedInstanceState);

		// update title
		Activity activity = getActivity();
		// The title is set on the host activity's toolbar. If there is no activity or no toolbar,
		// the title is left as it is.
		final Toolbar toolbar = activity != null ? (Toolbar) activity.findViewById(R.id.toolbar) : null;
		if (toolbar != null) {
			toolbar.setTitle(subRedditName);
		}

		// recycler view controls
		ViewCompat.setOnApplyWindowInsetsListener(getRecyclerView(), new InsetsListener(
			new Rect(DEFAULT_VALUE, -1, DEFAULT_VALUE, DEFAULT_VALUE), false));
		ViewCompat.setOnApplyWindowInsetsListener(getDownloadRoot(), new InsetsListener(
			new Rect(DEFAULT_VALUE, -1, DEFAULT_VALUE, DEFAULT_VALUE), false));
		// The footer calls back into the view model to load the next page.
		loadingFooter = new LoadFooter(new Function0() {
			@Override
			public Object invoke() {
				getViewModel().loadNextPage();
				return Unit.INSTANCE;
			}
		});
		RecyclerView list = getRecyclerView();
		Context listContext = getRecyclerView().getContext();
		// Orientation 1 is vertical, matching the LinearLayoutManager set next.
		list.addItemDecoration(new DividerItemDecoration(listContext, 1));
		list = getRecyclerView();
		listContext = getContext();
		list.setLayoutManager(new LinearLayoutManager(listContext));
		list = getRecyclerView();
		// The header comes first, then the posts, then the footer. ConcatAdapter gives each
		// sub-adapter its own positions, so RedditAdapter's position 0 is links[0] even though
		// that row sits below the header.
		RecyclerView.Adapter[] adapters = new RecyclerView.Adapter[3];
		adapters[0] = new HeaderAdapter();
		adapters[1] = redditAdapter;
		adapters[2] = loadingFooter.adapter;
		list.setAdapter(new ConcatAdapter(adapters));

		// observables
		getViewModel().loading.observe(getViewLifecycleOwner(), new RedditStateObserver(this, 0));
		// Each observer is bound to the view lifecycle, so it is removed when the view is
		// destroyed. The second argument tells the three observers apart.
		getViewModel().downloadState.observe(getViewLifecycleOwner(), new RedditStateObserver(this, 1));
		getViewModel().errorMessage.observe(getViewLifecycleOwner(), new RedditStateObserver(this, 2));

		// load the first page when the list is empty
		int linkCount = getViewModel().getLinkCount();
		// Loading only when the list is empty means a recreated view reuses the links the view
		// model already holds instead of fetching them again.
		if (linkCount <= 0) {
			getViewModel().loadNextPage();
		}

		// bind download web item
		binding.webItemDownload.downloadCancel.setOnClickListener(new ClickDispatcher(this));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The footer is reset and any running download job is cancelled with no cause, so neither
		// outlives the view.
		loadingFooter.setLoading(false);
		Job task = getViewModel().downloadJob;
		if (task != null) {
			Log.w("RedditViewModel", "Request to cancel current downloading task");
			task.cancel(null);
		}
	}

	/**
	 * The first call creates the view model through the lazy delegate, and later calls return the
	 * same instance.
	 */
	public RedditListViewModel getViewModel() {
		return (RedditListViewModel) viewModel.getValue();
	}

	/**
	 * Throws if binding has not been set yet, since the field is dereferenced directly.
	 */
	public final View getDownloadRoot() {
		ConstraintLayout downloadRoot = binding.webItemDownload.downloadRoot;
		Intrinsics.checkNotNullExpressionValue(downloadRoot, "binding.webItemDownload.downloadRoot");
		return downloadRoot;
	}

	public final RecyclerView getRecyclerView() {
		RecyclerView recyclerView = binding.recyclerView;
		Intrinsics.checkNotNullExpressionValue(recyclerView, "binding.recyclerView");
		return recyclerView;
	}

	/**
	 * viewType is not used, because there is only one row type. The parent is passed only for
	 * layout params, and the view is not attached to it.
	 */
	@NonNull
	public RecyclerView.ViewHolder createRedditItemHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
			R.layout.reddit_list_item, parent, false);
		Intrinsics.checkNotNullExpressionValue(view, "view");
		return new ListItemHolder(view);
	}

	/**
	 * position is local to RedditAdapter, so it indexes links directly. The link is stored on the
	 * holder before any field reads it through getLinkItem.
	 */
	public void bindRedditItem(@NonNull RecyclerView.ViewHolder holder, int position) {
		ListItemHolder itemHolder = (ListItemHolder) holder;
		Link link = (Link) getViewModel().links.get(position);
		Intrinsics.checkNotNullExpressionValue(link, "redditLinks[index]");
		itemHolder.link = link;
		// score
		TextView scoreView = itemHolder.scoreView;
		FormatUtils formatUtils = FormatUtils.instance;
		int score = itemHolder.getLinkItem().getScore();
		String scoreText;
		// Scores of one million or more use "m", scores from 1000 up to that use "k", and smaller
		// scores are printed as they are. For example, 2500000 becomes "2.5m", 1234 becomes "1.2k"
		// and 999 stays "999". Locale.ROOT keeps a dot as the decimal separator.
		if (score >= 1000000) {
			Locale locale = Locale.ROOT;
			Object[] args = new Object[]{Float.valueOf(score / 1000000.0F)};
			scoreText = String.format(locale, "%.1fm", Arrays.copyOf(args, 1));
			Intrinsics.checkNotNullExpressionValue(scoreText, "java.lang.String.format(locale, format, *args)");
		} else if (score < 1000) {
			scoreText = String.valueOf(score);
		} else {
			Locale locale = Locale.ROOT;
			Object[] args = new Object[]{Float.valueOf(score / 1000.0F)};
			scoreText = String.format(locale, "%.1fk", Arrays.copyOf(args, 1));
			Intrinsics.checkNotNullExpressionValue(scoreText, "java.lang.String.format(locale, format, *args)");
		}

		scoreView.setText(scoreText);
		// title
		itemHolder.titleView.setText(itemHolder.getLinkItem().getTitle());
		// author
		TextView authorView = itemHolder.authorView;
		// The relative time comes first, then the author, for example "<time> ago by someone ".
		String authorText = String.format("%s ago by %s ", Arrays.copyOf(new Object[]{
			FormatUtils.formatTimeAgo(itemHolder.getLinkItem().getCreated_utc()),
			itemHolder.getLinkItem().getAuthor()}, 2));
		Intrinsics.checkNotNullExpressionValue(authorText, "java.lang.String.format(format, *args)");
		authorView.setText(authorText);
		// domain
		itemHolder.domainView.setText(itemHolder.getLinkItem().getDomain());
		// comments count
		itemHolder.commentsView.setText(String.valueOf(itemHolder.getLinkItem().getNum_comments()));
		// flag
		// Links played as video get the video icon first, as ClickListener opens them: imgur gifv,
		// mp4 files and known video hosts.
		Link item = itemHolder.getLinkItem();
		boolean isVideo = (StringsKt.contains(item.getDomain(), "imgur.com", false)
			&& StringsKt.contains(item.getUrl(), ".gifv", false))
			|| StringsKt.contains(item.getUrl(), "mp4", false)
			|| Intrinsics.areEqual(item.getDomain(), "gfycat.com")
			|| Intrinsics.areEqual(item.getDomain(), "redgifs.com")
			|| Intrinsics.areEqual(item.getDomain(), "v.redd.it");
		// Order matters: the video test runs first, so an imgur ".gifv" URL, which also contains
		// "gif", keeps the video icon. The checks that follow are plain substring tests on the
		// URL.
		if (isVideo) {
			itemHolder.extraFlagView.setImageResource(R.drawable.ic_video_small);
		} else if (StringsKt.contains(itemHolder.getLinkItem().getUrl(), "gif", false)) {
			itemHolder.extraFlagView.setImageResource(R.drawable.ic_gif_small);
		} else if (StringsKt.contains(itemHolder.getLinkItem().getUrl(), "png", false) ||
			StringsKt.contains(itemHolder.getLinkItem().getUrl(), "jpg", false)) {
			itemHolder.extraFlagView.setImageResource(R.drawable.ic_image);
		} else {
			// Other links are opened externally.
			itemHolder.extraFlagView.setImageResource(R.drawable.ic_open_in_new);
		}
		// load thumbnail
		RequestBuilder request = Glide.with(requireContext()).asBitmap().
		load(itemHolder.getLinkItem().getThumbnail()).centerInside();
		// Glide loads the thumbnail as a bitmap scaled with centerInside into the row's image
		// view.
		request.into(itemHolder.thumbnailView);
	}

	/**
	 * Every post row has the same view type, so all rows share one holder layout.
	 */
	public int getItemViewType2(int position) {
		return 0;
	}

	/**
	 * Holds the views of one post row. link is replaced on every bind, so a recycled holder always
	 * refers to the post it currently shows.
	 */
	public final class ListItemHolder extends RecyclerView.ViewHolder {
		public final TextView scoreView;
		public final ImageView thumbnailView;
		public final TextView titleView;
		public final TextView authorView;
		public final TextView domainView;
		public final ImageView extraFlagView;
		public final TextView commentsView;
		/**
		 * Set by bindRedditItem. getLinkItem throws if it is read before the first bind.
		 */
		public Link link;
		public final RedditBrowseFragment browseFragment = RedditBrowseFragment.this;

		public ListItemHolder(View view) {
			super(view);
			View child = view.findViewById(R.id.reddit_list_item_score_val);
			Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.…ddit_list_item_score_val)");
			scoreView = (TextView) child;
			child = view.findViewById(R.id.reddit_list_item_thumbnail);
			Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.…ddit_list_item_thumbnail)");
			thumbnailView = (ImageView) child;
			child = view.findViewById(R.id.reddit_list_item_content_title);
			Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.…_list_item_content_title)");
			titleView = (TextView) child;
			child = view.findViewById(R.id.reddit_list_item_content_author);
			Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.…list_item_content_author)");
			authorView = (TextView) child;
			child = view.findViewById(R.id.reddit_list_item_domain);
			Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.….reddit_list_item_domain)");
			domainView = (TextView) child;
			child = view.findViewById(R.id.reddit_list_item_extra_flag);
			Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.…dit_list_item_extra_flag)");
			extraFlagView = (ImageView) child;
			child = view.findViewById(R.id.reddit_list_item_content_comments);
			Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.…st_item_content_comments)");
			commentsView = (TextView) child;

			// The whole row and the comments count get separate listeners, told apart by the
			// second argument.
			view.setOnClickListener(new ClickListener(this, 0));
			commentsView.setOnClickListener(new ClickListener(this, 1));
			// Flag 8 is Paint.UNDERLINE_TEXT_FLAG. OR-ing it in underlines the comments count and
			// keeps the existing paint flags.
			commentsView.setPaintFlags(commentsView.getPaintFlags() | 8);
		}

		public final Link getLinkItem() {
			Link linkItem = link;
			if (linkItem == null) {
				Intrinsics.throwUninitializedPropertyAccessException("linkItem");
			}
			return linkItem;
		}
	}

	/**
	 * Supplies exactly one row, the sort header. Each bind reapplies the sort tint.
	 */
	public final class HeaderAdapter extends RecyclerView.Adapter {
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			Intrinsics.checkNotNullParameter(parent, "parent");
			View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.reddit_list_header, parent, false);
			Intrinsics.checkNotNullExpressionValue(view, "view");
			return new HeaderHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			HeaderHolder headerHolder = (HeaderHolder) holder;
			Intrinsics.checkNotNullParameter(headerHolder, "holder");
			headerHolder.updateSortTint();
		}

		@Override
		public int getItemCount() {
			return 1;
		}
	}

	/**
	 * Delegates creation and binding to the fragment. The item count is read live from the view
	 * model, so a change to links only shows up after a notify call.
	 */
	public final class RedditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			Intrinsics.checkNotNullParameter(parent, "parent");
			return createRedditItemHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			Intrinsics.checkNotNullParameter(holder, "holder");
			bindRedditItem(holder, position);
		}

		@Override
		public int getItemViewType(int position) {
			return getItemViewType2(position);
		}

		@Override
		public int getItemCount() {
			return getViewModel().getLinkCount();
		}
	}

	/**
	 * Holds the three sort buttons and maps each one to its sort key: "hot", "new" or "top".
	 * Clicks on the buttons go to a ClickDispatcher built around this holder.
	 */
	public final class HeaderHolder extends RecyclerView.ViewHolder {
		public final ImageView sortHotView;
		public final ImageView sortNewView;
		public final ImageView sortTopView;
		public ImageView selectedSortView;
		public final Map<View, String> sortViewKeys;
		public final RedditBrowseFragment fragment = RedditBrowseFragment.this;

		public HeaderHolder(View view) {
			super(view);
			View child = view.findViewById(R.id.listHeaderSortByHot);
			Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.id.listHeaderSortByHot)");
			sortHotView = (ImageView) child;
			child = view.findViewById(R.id.listHeaderSortByNew);
			Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.id.listHeaderSortByNew)");
			sortNewView = (ImageView) child;
			child = view.findViewById(R.id.listHeaderSortByTop);
			Intrinsics.checkNotNullExpressionValue(child, "itemView.findViewById(R.id.listHeaderSortByTop)");
			sortTopView = (ImageView) child;
			// Hot starts highlighted, matching the "hot" sort requested in onCreate.
			selectedSortView = sortHotView;
			Pair<ImageView, String>[] pairs = new Pair[]{
				new Pair<>(sortHotView, "hot"),
				new Pair<>(sortNewView, "new"),
				new Pair<>(sortTopView, "top")};
			// mapCapacity(3) sizes the map so three entries fit without resizing, and
			// LinkedHashMap keeps the hot, new, top order.
			Map<View, String> keys = new LinkedHashMap<>(kotlin.collections.MapsKt.mapCapacity(3));
			for (int i = 0; i < 3; i++) {
				Pair<ImageView, String> pair = pairs[i];
				keys.put(pair.getFirst(), pair.getSecond());
			}
			sortViewKeys = keys;

			Iterable sortViews = CollectionsKt.listOfNotNull(
				new ImageView[]{sortHotView, sortNewView, sortTopView});
			for (Iterator iterator = sortViews.iterator(); iterator.hasNext(); ) {
				((ImageView) iterator.next()).setOnClickListener(new ClickDispatcher(this));
			}

			// Tinting in the constructor means the highlight shows before the first bind.
			updateSortTint();
		}

		/**
		 * Grays all three buttons, then gives the selected one the primary colour. The selected
		 * button is tinted last so the gray pass does not overwrite it.
		 */
		public final void updateSortTint() {
			ColorStateList defaultColor = ColorStateList.valueOf(Color.GRAY);
			Intrinsics.checkNotNullExpressionValue(defaultColor, "valueOf(Color.GRAY)");
			Iterable sortViews = CollectionsKt.listOfNotNull(
				new ImageView[]{sortHotView, sortNewView, sortTopView});
			for (Iterator iterator = sortViews.iterator(); iterator.hasNext(); ) {
				((ImageView) iterator.next()).setImageTintList(defaultColor);
			}

			int primaryColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary);
			selectedSortView.setImageTintList(ColorStateList.valueOf(primaryColor));
		}
	}
}
