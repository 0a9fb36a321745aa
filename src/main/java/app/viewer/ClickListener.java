/*
 * Handles clicks on a list item of the Reddit browse screen, and type chooses what a click does.
 * Type 0 treats the item's link as a video, an image or a web page. Any other type opens the
 * post's comments page in the fragment's web view. For images and videos, it posts a starting
 * DownloadState to the view model, launches an IO coroutine stored in downloadJob that downloads
 * or resolves the media, and fills the fragment's download panel with the title and thumbnail.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zalvatro.reddit.Link;
import com.zalvatro.reddit.RedditOauthApi;
import com.zalvatro.storage.viewmodel.RedditListViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import app.binding.ViewBinding2;
import kotlinx.coroutines.Dispatchers;
import app.explore.DownloadFileContinuation;
import app.explore.ResolveMediaUrlContinuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlin.text.StringsKt;

public final class ClickListener implements View.OnClickListener {
    public final RedditBrowseFragment.ListItemHolder item;
    /**
     * 0 selects the item-click path; any other value selects the comments path.
     */
    public final int type;

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0: {
                RedditBrowseFragment.ListItemHolder listItemHolder = this.item;
                Intrinsics.checkNotNullParameter(v, "v");
                Log.d("XXX", Intrinsics.stringPlus("Click on item ", listItemHolder.getLinkItem().getUrl()));
                RedditBrowseFragment redditBrowseFragment = listItemHolder.browseFragment;
                Link link = listItemHolder.getLinkItem();
                int i = RedditBrowseFragment.DEFAULT_VALUE;
                RedditListViewModel model = redditBrowseFragment.getViewModel();
                boolean isImage;
                // A link that meets the video conditions is a video; any other link counts as an
                // image when its url contains "gif", "png" or "jpg" anywhere.
                boolean isVideo = (StringsKt.contains(link.getDomain(), "imgur.com", false) && StringsKt.contains(link.getUrl(), ".gifv", false)) || StringsKt.contains(link.getUrl(), "mp4", false) || Intrinsics.areEqual(link.getDomain(), "gfycat.com") || Intrinsics.areEqual(link.getDomain(), "redgifs.com") || Intrinsics.areEqual(link.getDomain(), "v.redd.it");
                // A video is never also an image. For example, a .png url on an unlisted domain is
                // an image, while a .gifv url on a domain that does not contain imgur.com also
                // contains gif and so becomes an image.
                if (isVideo || ((!StringsKt.contains(link.getUrl(), "gif", false)) && (!StringsKt.contains(link.getUrl(), "png", false)) && (!StringsKt.contains(link.getUrl(), "jpg", false)))) {
                    isImage = false;
                } else {
                    isImage = true;
                }
                if (isImage) {
                    MutableLiveData<RedditListViewModel.DownloadState> mutableLiveData = model.downloadState;
                    String message = model.application.getString(R.string.prepare_downloading);
                    Intrinsics.checkNotNullExpressionValue(message, "app.getString(R.string.prepare_downloading)");
                    // State 1 with the preparing message is posted before the job starts, so the
                    // UI can show progress at once; postValue works from any thread.
                    mutableLiveData.postValue(new RedditListViewModel.DownloadState(1, message, null));
                    // The running job is kept in downloadJob on the view model.
                    model.downloadJob = BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new DownloadFileContinuation(model, link, null));
                }
                if (isVideo) {
                    MutableLiveData<RedditListViewModel.DownloadState> mutableLiveData2 = model.downloadState;
                    String message2 = model.application.getString(R.string.parsing_video_url);
                    Intrinsics.checkNotNullExpressionValue(message2, "app.getString(R.string.parsing_video_url)");
                    mutableLiveData2.postValue(new RedditListViewModel.DownloadState(1, message2, null));
                    // Video links go through URL resolution instead of a direct download, and this
                    // job also replaces downloadJob.
                    model.downloadJob = BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ResolveMediaUrlContinuation(model, link, null));
                }
                if (isImage || isVideo) {
                    // Both media kinds reveal the download panel; 0 is View.VISIBLE. A null
                    // binding below throws UninitializedPropertyAccessException.
                    redditBrowseFragment.getDownloadRoot().setVisibility(0);
                    ViewBinding2 viewBinding = redditBrowseFragment.binding;
                    if (viewBinding != null) {
                        viewBinding.webItemDownload.downloadTitle.setText(link.getTitle());
                        RequestBuilder<Bitmap> request = Glide.with(redditBrowseFragment.requireContext()).asBitmap().load(link.getThumbnail()).centerInside();
                        ViewBinding2 viewBinding2 = redditBrowseFragment.binding;
                        if (viewBinding2 != null) {
                            request.into(viewBinding2.webItemDownload.downloadThumbnail);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                } else {
                    // Links that are neither video nor image open in the fragment's web view.
                    redditBrowseFragment.openWebView(link.getTitle(), link.getUrl());
                }
                return;
            }
            default: {
                RedditBrowseFragment.ListItemHolder listItemHolder = this.item;
                Intrinsics.checkNotNullParameter(v, "v");
                RedditListViewModel viewModel = listItemHolder.browseFragment.getViewModel();
                Link link = listItemHolder.getLinkItem();
                Objects.requireNonNull(viewModel);
                // The post page is built from the base, r/, the subreddit, /comments/ and the link
                // id. For example, base B, subreddit pics and id abc give Br/pics/comments/abc, so
                // the base must end with a slash. Locale.ROOT keeps the formatting independent of
                // the device locale.
                String url = String.format(Locale.ROOT, "%sr/%s/comments/%s", Arrays.copyOf(new Object[]{RedditOauthApi.Companion.serverUrl(R.string.key_reddit_www_url, R.string.reddit_www_url), viewModel.subreddit, link.getId()}, 3));
                Intrinsics.checkNotNullExpressionValue(url, "java.lang.String.format(locale, format, *args)");
                Log.d("XXX", Intrinsics.stringPlus("Click on comment ", url));
                // Only the comments page opens here, not the item's own link.
                listItemHolder.browseFragment.openWebView(listItemHolder.getLinkItem().getTitle(), url);
                return;
            }
        }
    }

    public ClickListener(RedditBrowseFragment.ListItemHolder listItemHolder, int i) {
        type = i;
        item = listItemHolder;
    }
}
