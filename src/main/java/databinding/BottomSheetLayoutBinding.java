/*
 * Holds the LinearLayout root of the bottom sheet and its two option TextViews; there is no
 * inflate or bind here, so an instance comes only from the constructor.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the bottom sheet of fragment_web_list: the two ways to add a subreddit.
 */
public final class BottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView optionAddSubRedditByName;

  @NonNull
  public final TextView optionSearchSubReddit;

  /**
   * The fields are final, so the binding never points at other views after construction.
   */
  public BottomSheetLayoutBinding(@NonNull LinearLayout root,
      @NonNull TextView optionAddSubRedditByName, @NonNull TextView optionSearchSubReddit) {
    this.root = root;
    this.optionAddSubRedditByName = optionAddSubRedditByName;
    this.optionSearchSubReddit = optionSearchSubReddit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }
}
