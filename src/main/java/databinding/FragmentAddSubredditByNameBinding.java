/*
 * Plain holder of the LinearLayout root, the name EditText and the verify button of the
 * add-by-name screen; built only through its constructor, which stores the views unchecked.
 */
package databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds fragment_add_subreddit_by_name: the name field and its verify button.
 */
public final class FragmentAddSubredditByNameBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final Button btnVerifyAndAdd;

  @NonNull
  public final EditText editTextSubRedditName;

  public FragmentAddSubredditByNameBinding(@NonNull LinearLayout root,
      @NonNull Button btnVerifyAndAdd, @NonNull EditText editTextSubRedditName) {
    this.root = root;
    this.btnVerifyAndAdd = btnVerifyAndAdd;
    this.editTextSubRedditName = editTextSubRedditName;
  }

  /**
   * getRoot is the ViewBinding entry point and returns the stored root itself.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }
}
