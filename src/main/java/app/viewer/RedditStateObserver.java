/*
 * Reacts to three observed values of a RedditBrowseFragment, one kind per instance. Kind 0 gets a
 * loading flag and drives the list footer. Kind 1 gets a RedditListViewModel.DownloadState and
 * either shows progress text or, once the item is prepared, hands it to the player. Any other kind
 * gets an error string and shows it in a snackbar on the list. Each branch throws if a fragment
 * field it reads is not yet set, so values must only arrive after the footer, binding and
 * subreddit name exist.
 */
package app.viewer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.util.State;

import com.zalvatro.storage.viewmodel.RedditListViewModel;

import app.binding.ViewBinding2;
import app.core.ArgsStore;
import app.storage.document.DialogUtils;
import media.MediaItem2;
import kotlin.jvm.internal.Intrinsics;

public final class RedditStateObserver implements Observer {

    /**
     * Picks the branch and so the type of each value: Boolean for 0, DownloadState for 1, String
     * otherwise.
     */
    public final int kind;
    public final RedditBrowseFragment owner;

    public final void onChanged(Object var1) {
        switch (this.kind) {
            case 0: {
                RedditBrowseFragment var10000 = this.owner;
                Boolean var2 = (Boolean) var1;
                int var5 = RedditBrowseFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(var10000, "this$0");

                LoadFooter var3;
                if (null == var10000.loadingFooter) {
                    Intrinsics.throwUninitializedPropertyAccessException("loadingFooter");
                    throw null;
                }

                var3 = var10000.loadingFooter;
                Intrinsics.checkNotNullExpressionValue(var2, "loading");
                boolean var4 = var2.booleanValue();
                // The footer follows every value, but the adapter is rebound in full only when
                // loading turns false.
                var3.setLoading(var4);
                if (!var4) {
                    var10000.redditAdapter.notifyDataSetChanged();
                }
                return;
            }
            case 1: {
                RedditBrowseFragment var10000 = this.owner;
                RedditListViewModel.DownloadState state = (RedditListViewModel.DownloadState) var1;
                int var5 = RedditBrowseFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(var10000, "this$0");
                int status = state.state;
                String message = state.progressStr;
                MediaItem2 item = state.preparedItem;
                ViewBinding2 binding;
                // Statuses -1 and 1 only write progressStr into the progress text, 2 finishes the
                // download, and any other status is ignored.
                if (status != -1) {
                    if (status != 1) {
                        if (status != 2) {
                            return;
                        }
                        // A null preparedItem at status 2 still hides the download panel but
                        // launches nothing.
                        if (item != null) {
                            ViewBinding2 itemBinding = var10000.binding;
                            if (itemBinding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            // The transition name is the thumbnail Uri string, the same Uri later
                            // passed to launchPlayer along with this view.
                            itemBinding.webItemDownload.downloadThumbnail.setTransitionName(item.thumbnailUri().toString());
                            String subReddit = var10000.subRedditName;
                            if (subReddit == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("subRedditName");
                                throw null;
                            }
                            // Example: subRedditName pics gives the relative path Reddit.com/pics.
                            String relativePath = Intrinsics.stringPlus("Reddit.com/", subReddit);
                            ViewBinding2 thumbBinding = var10000.binding;
                            if (thumbBinding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            ImageView thumbnail = thumbBinding.webItemDownload.downloadThumbnail;
                            Intrinsics.checkNotNullExpressionValue(thumbnail, "binding.webItemDownload.downloadThumbnail");
                            Uri thumbUri = item.thumbnailUri();
                            Intrinsics.checkNotNullParameter(relativePath, "relativePath");
                            Intrinsics.checkNotNullParameter(thumbUri, "thumbUri");
                            Context context = var10000.requireContext();
                            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                            // The player arguments go into the shared ArgsStore instance rather
                            // than an intent: a one-item items list and the relative path, set
                            // before launchPlayer is called.
                            ArgsStore store = ArgsStore.getInstance(context);
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("items", kotlin.collections.CollectionsKt.arrayListOf(new MediaItem2[]{item}));
                            bundle.putString("relative_path", relativePath);
                            store.args = bundle;
                            State.INSTANCE.log("PreparePlayWebItem: uri=" + item.getUri() + " path=" + relativePath
                                    + " thumb=" + thumbUri);
                            var10000.launchPlayer(thumbnail, thumbUri);
                        }
                        // The panel is hidden 400 ms later by a task posted on the view itself,
                        // whether or not an item was launched.
                        var10000.getDownloadRoot().postDelayed(() -> var10000.getDownloadRoot().setVisibility(android.view.View.GONE), 400L);
                        return;
                    }
                    binding = var10000.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                } else {
                    binding = var10000.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                // Reached only for statuses -1 and 1, both of which need the binding.
                binding.webItemDownload.downloadProgress.setText(message);
                return;
            }
            default: {
                RedditBrowseFragment var10000 = this.owner;
                String err = (String) var1;
                int var5 = RedditBrowseFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(var10000, "this$0");
                DialogUtils helper = DialogUtils.INSTANCE;
                RecyclerView view = var10000.getRecyclerView();
                Intrinsics.checkNotNullExpressionValue(err, "err");
                // A null err fails the non-null check above and throws before any snackbar is
                // shown.
                DialogUtils.showSnackbarDefault(helper, view, err, 0, null, null, 28);
                return;
            }
        }
    }

    public RedditStateObserver(RedditBrowseFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
