/*
 * Pages through a subreddit listing with Retrofit and keeps the accepted posts in links, then, for
 * a chosen post, works out a playable media URL and streams it to a file in the web cache.
 * loadNextPage enqueues one request at a time and stores it in activeCall, and onResponse or
 * onFailure act only while that call is still current, clearing activeCall and the loading flag
 * when done. changeSubreddit cancels any pending call and resets links and the after cursor, so
 * the next page starts from the top. resolveMediaUrl and downloadMedia are blocking static helpers
 * for a worker thread; download progress goes out through downloadState and errors through
 * errorMessage.
 */
package com.zalvatro.storage.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.AndroidViewModel;

import app.core.AppConfig;

import app.explore.SingleLiveEvent;

import app.format.FormatUtils;

import app.storage.document.MainThreadLiveData;

import com.zalvatro.reddit.Link;
import com.zalvatro.reddit.LinkList;
import com.zalvatro.reddit.LinkPack;
import com.zalvatro.reddit.RedditApi;
import com.zalvatro.reddit.SubRedditLinkList;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.JobKt;

import media.MediaItem2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;

public class RedditListViewModel extends AndroidViewModel implements Callback<SubRedditLinkList> {
    public final Application application;
    public final ArrayList<Link> links;

    /**
     * Posted true when a page request starts and false when it ends, fails or is cancelled.
     */
    public final MainThreadLiveData<Boolean> loading;
    public String subreddit;
    public String sort;
    /**
     * Paging cursor from the last response; null before the first page and whenever a response
     * gives none.
     */
    public String after;
    public kotlinx.coroutines.Job downloadJob;

    /**
     * The single request in flight, or null; both callbacks compare against it to drop answers
     * from cancelled or replaced calls.
     */
    public Call<SubRedditLinkList> activeCall;
    public final SingleLiveEvent<DownloadState> downloadState;
    public final SingleLiveEvent<String> errorMessage;

    /**
     * Read once at construction; when true, onResponse keeps only links that look like direct
     * media.
     */
    public boolean linkFilterEnabled;

    public RedditListViewModel(Application application) {
        super(application);
        this.application = application;
        loading = new MainThreadLiveData<>();
        downloadState = new SingleLiveEvent<>();
        errorMessage = new SingleLiveEvent<>();
        // Defaults to false when the preference has never been set.
        linkFilterEnabled = AppConfig.prefs.getBoolean(AppConfig.KEY_REDDIT_LINK_FILTER, false);
        links = new ArrayList<>();
        subreddit = "gifs";
        sort = "hot";
    }

    public final void changeSubreddit(String subreddit, String sort) {
        // Cancelling alone would leave loading at true, so it is reset here; any callback the
        // cancelled call still receives no longer matches activeCall and is ignored.
        if (activeCall != null) {
            activeCall.cancel();
            activeCall = null;
            loading.postValue(false);
        }
        this.subreddit = subreddit;
        this.sort = sort;
        links.clear();
        // Clearing the cursor together with links lets loadNextPage pass its end-of-list check and
        // request the first page of the new subreddit.
        after = null;
    }

    //Number of loaded links
    public final int getLinkCount() {
        return links.size();
    }



    //add link from call api;
    public void addLink(Link link) {
        links.add(link);
    }

    @Override
    public void onResponse(Call<SubRedditLinkList> call, retrofit2.Response<SubRedditLinkList> response) {
        // Identity check: a response from a call that was cancelled or replaced must not add links
        // to the current list.
        if (call != activeCall) {
            return;
        }

        SubRedditLinkList body = response.body();
        if (body != null) {
            LinkList linkList = body.getData();
            if (linkList != null) {
                Log.d("RedditViewModel", "Load " + linkList.getChildren().length + " more links and after = " + linkList.getAfter());
                // The cursor is advanced before filtering, so the next page continues past this
                // one even if every child was filtered out.
                this.after = linkList.getAfter();

                for (LinkPack link : linkList.getChildren()) {
                    // Stickied posts are skipped whether or not the filter is on.
                    if (!link.getData().getStickied()) {
                        Link linkData = link.getData();
                        //filter not MP4 link
                        if (linkFilterEnabled) {
                            // Kept: URLs ending in gif or mp4, .gifv URLs on imgur hosts, and the
                            // three listed domains; every other link is dropped.
                            if (linkData.getUrl().endsWith("gif")
                                    || linkData.getUrl().endsWith("mp4")
                                    || (linkData.getDomain().endsWith("imgur.com") && linkData.getUrl().endsWith(".gifv"))
                                    || linkData.getDomain().equals("gfycat.com")
                                    || linkData.getDomain().equals("redgifs.com")
                                    || linkData.getDomain().equals("v.redd.it") ) {
                                addLink(link.getData());
                            }
                        } else {
                            addLink(link.getData());
                        }
                    }
                }
            }
        }

     // Also runs when the body or its data is null, so loading always ends after a response for
     // the current call.
     loading.postValue(false);
        activeCall = null;
    }

    @Override
    public void onFailure(Call<SubRedditLinkList> call, Throwable t) {
        if (call != activeCall) {
            return;
        }

        loading.postValue(false);
        activeCall = null;

        // Uses the subreddit field as it is now, which is still the requested one because a
        // subreddit change would have cleared activeCall.
        errorMessage.postValue("Failed to load more GIFs from " + subreddit + ": " + t.getMessage());


    }

    public final void loadNextPage() {
        //Only one request at a time
        if (activeCall != null) {
            // A second request is refused with a message instead of being queued.
            errorMessage.postValue(application.getString(R.string.loading_in_progress_try_later));
            return;
        }

        // After the last page the cursor is null again, and a request would repeat the first page.
        if (after == null && !links.isEmpty()) {
            return;
        }

        loading.postValue(true);

        // Requests path "r/<subreddit>" with the current sort, 25 links per page and the stored
        // cursor.
        Call<SubRedditLinkList> call = RedditApi.Companion.create().listSubReddit(
                "r/" + subreddit,
                sort,
                25,
                after
        );
        // Stored before enqueue so that whichever thread delivers the callback finds activeCall
        // already set to this call.
        activeCall = call;
        call.enqueue(this);
    }




    //Download the media of the link into the web cache directory and report the progress
    @WorkerThread
    public static final Object downloadMedia(RedditListViewModel viewModel, Link link, Continuation<? super File> continuation) throws IOException {
        Request buildRequest = new Request.Builder()
                .url(link.getUrl())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // Runs synchronously on the calling thread with a fresh client; the outer finally closes
        // the response whether or not the body was read.
        Response response = okHttpClient.newCall(buildRequest).execute();
        // Stays null when the status is not successful, so the caller gets null and no file is
        // written.
        File file = null;
        try {
            if (response.isSuccessful()) {
                // Text after the last dot of the URL, e.g. ".../abc.mp4" gives "mp4"; a URL with
                // no dot falls back to "image/gif".
                String extension = kotlin.text.StringsKt.substringAfterLast(link.getUrl(), ".", "image/gif");
                String fileName = FormatUtils.buildFileName(link.getUrl(), link.getTitle(), extension);
                file = new File(AppConfig.webCacheDir + '/' + fileName);
                ResponseBody body = response.body();
                long contentLength = body.contentLength();
                BufferedSource source = body.source();
                BufferedSink sink = Okio.buffer(Okio.sink(new FileOutputStream(file)));
                try {
                long totalRead = 0L;
                while (true) {
                    // Reads up to 64 KiB straight into the sink's buffer; -1 means the body is
                    // exhausted.
                    long read = source.read(sink.buffer(), 65536);
                    if (read == -1L) {
                        break;
                    }
                    // Throws CancellationException once the coroutine's job is cancelled, ending
                    // the loop; the finally blocks still close both streams and the response.
                    JobKt.ensureActive(continuation.getContext());
                    // Writes each chunk to the file right away so the buffer does not grow with
                    // the body.
                    sink.emit();
                    totalRead += read;
                    String progress;
                    if (contentLength > 0) {
                        // Worked example: 32768 of 131072 bytes gives 100*32768/131072 = 25; the
                        // product is computed in long before the cast. An unknown length (-1)
                        // takes the else branch and shows bytes so far.
                        int percent = (int) (100 * totalRead / contentLength);
                        progress = percent + "% of " + FormatUtils.formatFileSize(contentLength);
                    } else {
                        progress = FormatUtils.formatFileSize(totalRead);
                    }
                    // A new state-1 event is posted after every chunk.
                    viewModel.downloadState.postValue(new DownloadState(1, progress, null));
                }
                sink.flush();
                } finally {
                    sink.close();
                    source.close();
                }
            }
        } finally {
            response.close();
        }
        return file;
    }

    //Resolve the final download link for the link from reddit
    @WorkerThread
    public static final Object resolveMediaUrl(RedditListViewModel viewModel, Link link, Continuation<? super String> continuation) throws Exception {

        // First, check for cases with sufficient info available
        @Nullable String url = null;
        if (link.getUrl().endsWith("mp4")) {
            url = link.getUrl(); // happy case :)
        } else if (link.getDomain().endsWith("imgur.com") && link.getUrl().endsWith(".gifv")) {
            String s = link.getUrl()
                    .replace("http://imgur.com", "https://i.imgur.com")
                    .replace("https://m.imgur.com", "https://i.imgur.com");
            url = s.substring(0, s.length()-4) + "mp4";
        } else if (link.getDomain().equals("v.redd.it") && link.getMedia() != null) {
            // A v.redd.it link without media skips this branch and, not being one of the scraped
            // domains, returns its original URL.
            url = link.getMedia().getReddit_video().getFallback_url();
        } else if (link.getDomain().endsWith("giphy.com")) {
            url = link.getUrl().replace("https://media.giphy.com", "https://i.giphy.com");
        }

        if (url != null) {
            Thread.sleep(100);
        }
        else if (link.getDomain().equals("gfycat.com") || link.getDomain().equals("redgifs.com")) {
            // Scrape the web page to get the mp4 URL
            Request buildRequest = new Request.Builder()
                    .url(link.getUrl())
                    .build();
            // Remains null unless the response succeeded with a body.
            String responseBody = null;
            OkHttpClient okHttpClient = new OkHttpClient();
            Response response = okHttpClient.newCall(buildRequest).execute();
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        responseBody = body.string();
                    }
                }
            } finally {
                response.close();
            }
            // Cancellation is checked after the network call and again after parsing, the two slow
            // steps.
            JobKt.ensureActive(continuation.getContext());

            Document document = Jsoup.parse(responseBody);
            JobKt.ensureActive(continuation.getContext());

            // Prefers the first <source> whose src ends in .mp4; otherwise takes the first element
            // whose content attribute ends in .mp4, such as a meta tag.
            Elements elements = document.select("source[src$=.mp4]");
            if (elements.size() > 0) {
                url = elements.get(0).attr("src");
            } else {
                Elements contentMp4 = document.select("[content$=.mp4]");
                url = contentMp4.get(0).attr("content");
            }

        }
        else {
            // just return the original URL directly for direct gifs
            url = link.getUrl();
        }
        return url;
    }



    /**
     * Immutable progress report: a state code, the progress text and an optional prepared item,
     * compared by value over all three fields.
     */
    public static final class DownloadState {

        public final int state;
        @NonNull
        public final String progressStr;
        public final MediaItem2 preparedItem;

        public DownloadState(int state, @NonNull String progressStr, MediaItem2 preparedItem) {
            this.state = state;
            this.progressStr = progressStr;
            this.preparedItem = preparedItem;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof DownloadState))
                return false;
            DownloadState other = (DownloadState)o;
            if (this.state != other.state)
                return false;
            if (!Objects.equals(this.progressStr, other.progressStr))
                return false;
            if (!Objects.equals(this.preparedItem, other.preparedItem))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            int result = this.state;
            // progressStr is declared non-null, so its hash is used directly, while preparedItem
            // may be null and counts as 0.
            result = result * 31 + this.progressStr.hashCode();
            result = result * 31 + (this.preparedItem == null ? 0 : this.preparedItem.hashCode());
            return result;
        }

        @Override
        public String toString() {

            return "DownloadState(state=" + this.state + ", progressStr=" + this.progressStr + ", preparedItem=" + this.preparedItem + ')';
        }
    }


}
