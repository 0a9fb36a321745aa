/*
 * Holds the two views of the subreddit search screen, a RelativeLayout root and its single
 * RecyclerView, as passed to the constructor.
 */
package app.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Binds fragment_search_subreddit: one list holding the header, the results and the footer.
 */
public final class FragmentSearchSubredditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Both views are stored as given, with no lookup or check.
   */
  public FragmentSearchSubredditBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
