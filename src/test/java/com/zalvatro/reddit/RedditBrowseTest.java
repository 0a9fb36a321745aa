/*
 * Drives the free build from its main activity to the first web source, r/gifs, and checks
 * subreddit browsing against a local RedditServer. Before each test, pointAt sends the app's
 * Reddit addresses to that server and the Room table of web sources is emptied on a background
 * thread. The first page must then be loaded with no call in flight, so every test starts from the
 * same listing. Rows are found through the view model's links and laid out by hand, so that bound
 * view holders exist to click. The adapter position is the link index plus one for the header row.
 * realLinks leaves ad rows out when posts are counted.
 */
package com.zalvatro.reddit;

import static com.zalvatro.reddit.WebTestSupport.offMain;
import static com.zalvatro.reddit.WebTestSupport.pointAt;
import static com.zalvatro.reddit.WebTestSupport.shown;
import static com.zalvatro.reddit.WebTestSupport.texts;
import static com.zalvatro.reddit.WebTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenor.huangwei.gifviewerfree.R;
import com.zalvatro.omnigif.free.NaviActivityFree;
import com.zalvatro.omnigif.free.viewmodel.RedditListViewModelFree;
import com.zalvatro.storage.WebViewActivity;
import com.zalvatro.storage.data.WebSource;
import com.zalvatro.storage.view.WebSourceFragment;
import com.zalvatro.storage.viewmodel.RedditListViewModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.core.AppConfig;
import app.viewer.RedditBrowseFragment;
import reddit.RedditServer;

/**
 * Reddit browsing from the program's start, against the Reddit stand-in: browse a subreddit page by
 * page, follow the link filter, open a post (download or video address) and the comments.
 */
@RunWith(RobolectricTestRunner.class)
public class RedditBrowseTest {
    /**
     * Started once per class; every test reads the same posts from it.
     */
    private static RedditServer server;
    private NaviActivityFree activity;
    private RedditBrowseFragment browse;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RedditServer(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openGifs() {
        // Must run before the activity is built, so that its first requests already go to the
        // local server.
        pointAt(server);
        // Room's database object outlives each test's application here: no user source from an earlier test
        offMain(() -> {
            // Room refuses queries on the main thread, hence offMain; each stored source is
            // deleted one by one.
            for (WebSource s : AppConfig.database.webSourceDao().getWebSources()) {
                AppConfig.database.webSourceDao().delete(s);
            }
            return null;
        });
        activity = Robolectric.buildActivity(NaviActivityFree.class).setup().get();
        // The drawer is opened first, as the user does; performIdentifierAction with flag 0 then
        // runs the internet item's handler.
        activity.getDrawerLayout().openDrawer(Gravity.START);
        activity.getNavView().getMenu().performIdentifierAction(R.id.nav_internet, 0);
        // The fragment can show before its adapter is filled, so the wait also asks for a nonzero
        // item count.
        waitFor("the web source list", () -> shown(activity) instanceof WebSourceFragment
                && ((WebSourceFragment) shown(activity)).adapter.getItemCount() > 0);
        // tap the first source, r/gifs
        RecyclerView rows = layout(activity.findViewById(R.id.recyclerView));
        // Position 0 is the first source; the holder exists only because layout bound it just
        // above.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // activeCall == null makes sure the first page's request has ended, not just that some
        // links have arrived.
        waitFor("the first page", () -> shown(activity) instanceof RedditBrowseFragment
                && ((RedditBrowseFragment) shown(activity)).getViewModel().getLinkCount() > 0
                && ((RedditBrowseFragment) shown(activity)).getViewModel().activeCall == null);
        browse = (RedditBrowseFragment) shown(activity);
    }

    /**
     * Measures exactly 1080 wide and up to 100000 tall, so that the rows of the loaded pages fit
     * in one layout and findViewHolderForAdapterPosition finds a bound holder for them.
     */
    private static RecyclerView layout(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        return rows;
    }

    /**
     * Counts links other than the ad link. Entries are compared by reference with the object from
     * getAdLink, so ad rows are skipped however many there are.
     */
    private int realLinks() {
        RedditListViewModel vm = browse.getViewModel();
        int n = 0;
        for (Link l : vm.links) {
            if (l != ((RedditListViewModelFree) vm).getAdLink()) {
                n++;
            }
        }
        return n;
    }

    /** The adapter row of the first link whose url ends so, in the list (after the header row). */
    private RedditBrowseFragment.ListItemHolder rowOf(String urlEnd) {
        RecyclerView rows = layout(browse.getRecyclerView());
        for (int i = 0; i < browse.getViewModel().links.size(); i++) {
            if (browse.getViewModel().links.get(i).getUrl().endsWith(urlEnd)) {
                // Adapter row 0 is the header, so link i sits at row i + 1.
                return (RedditBrowseFragment.ListItemHolder) rows.findViewHolderForAdapterPosition(i + 1);
            }
        }
        throw new AssertionError("no link ending in " + urlEnd);
    }

    @Test
    public void pagesAndLinkFilter() {
        assertEquals("gifs", browse.subRedditName);
        // the first page holds 25 posts; the stickied one is left out; ad rows come between
        assertEquals(24, realLinks());
        // The ad link object must be in the list, which is why realLinks is needed rather than the
        // plain link count.
        assertTrue(browse.getViewModel().links.contains(((RedditListViewModelFree) browse.getViewModel()).getAdLink()));
        browse.loadingFooter.loadButton.performClick();
        // The second page raises the count from 24 to 39, so it holds 15 posts. after being null
        // means the server sent no further cursor, so this was the last page.
        waitFor("the next page", () -> realLinks() == 39 && browse.getViewModel().activeCall == null);
        assertEquals(null, browse.getViewModel().after);
        // past the last page nothing more is fetched
        browse.loadingFooter.loadButton.performClick();
        // With after null the click starts no call, so activeCall stays null and the count stays
        // at 39.
        waitFor("no request", () -> browse.getViewModel().activeCall == null);
        assertEquals(39, realLinks());

        // the filter keeps gifs, imgur gifv, v.redd.it, gfycat and redgifs posts
        browse.onOptionsItemSelected(new RoboMenuItem(R.id.menu_reddit_link_filter));
        // The positive button of the filter dialog turns the filter on and reloads from the first
        // page.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_alert_positive_btn).performClick();
        waitFor("the filtered first page", () -> browse.getViewModel().getLinkCount() > 0
                && browse.getViewModel().activeCall == null);
        assertTrue(browse.getViewModel().linkFilterEnabled);
        // The choice is also stored in preferences, not only in the view model.
        assertTrue(AppConfig.prefs.getBoolean(AppConfig.KEY_REDDIT_LINK_FILTER, false));
        // Each remaining link is checked, so no png file and no self post may be left.
        for (Link l : browse.getViewModel().links) {
            assertFalse(l.getUrl(), l.getUrl().endsWith(".png") || l.getDomain().startsWith("self."));
        }
        // 24 posts of the first page without the png and self posts (3 of each)
        assertEquals(24 - 6, realLinks());
    }

    @Test
    public void openGifDownloadsIntoTheWebCache() {
        // rowOf picks the first link whose URL ends in .gif.
        rowOf(".gif").itemView.performClick();
        View panel = browse.getDownloadRoot();
        // The download panel is visible while the file is fetched.
        assertEquals(View.VISIBLE, panel.getVisibility());
        // the job clears itself from the view model once the result is posted
        waitFor("the download to end", () -> browse.getViewModel().downloadJob == null
                && shadowOf(activity).peekNextStartedActivity() != null);
        File[] files = new File(AppConfig.webCacheDir).listFiles();
        assertNotNull(files);
        // Exactly one file assumes the web cache held no other download when the test began.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".gif"));
        // More than 100 bytes rules out an empty or cut-off file.
        assertTrue(files[0].length() > 100);
        // the viewer is started with the downloaded item
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
    }

    @Test
    public void videoPageResolvesToItsMp4() {
        // Finds the first link on the gfycat.com domain; row stays null if there is none.
        RedditBrowseFragment.ListItemHolder row = null;
        RecyclerView rows = layout(browse.getRecyclerView());
        for (int i = 0; i < browse.getViewModel().links.size(); i++) {
            if (browse.getViewModel().links.get(i).getDomain().equals("gfycat.com")) {
                row = (RedditBrowseFragment.ListItemHolder) rows.findViewHolderForAdapterPosition(i + 1);
                break;
            }
        }
        row.itemView.performClick();
        waitFor("the viewer", () -> browse.getViewModel().downloadJob == null
                && shadowOf(activity).peekNextStartedActivity() != null);
        // The viewer's arguments are read from ArgsStore, not from the intent; "items" holds the
        // media to play.
        java.util.ArrayList<media.MediaItem2> items = app.core.ArgsStore.getInstance(activity).args.getParcelableArrayList("items");
        assertEquals(1, items.size());
        // The expected address is the server's media path plus the post id and .mp4: for id abc it
        // is baseUrl + "media/abc.mp4".
        assertEquals(server.baseUrl() + "media/" + row.getLinkItem().getId() + ".mp4", items.get(0).getUri().toString());
    }

    @Test
    public void gifvAndRedgifsPostsResolveToTheirMp4() throws Exception {
        // tap a redgifs page and a gifv on imgur.com: each opens the viewer on its mp4
        RedditBrowseFragment.ListItemHolder[] taps = {rowOf("_redgifs"), rowOfImgurGifv()};
        for (RedditBrowseFragment.ListItemHolder row : taps) {
            row.itemView.performClick();
            // getNextStartedActivity, unlike peek, takes each intent off the queue, so the second
            // tap's wait sees only its own start.
            waitFor("the viewer", () -> browse.getViewModel().downloadJob == null
                    && shadowOf(activity).getNextStartedActivity() != null);
            java.util.ArrayList<media.MediaItem2> items = app.core.ArgsStore.getInstance(activity).args.getParcelableArrayList("items");
            // For imgur.com the mp4 is the same URL with .gifv turned into .mp4, so x.gifv becomes
            // x.mp4. For the other link it is the server's media path with the id and
            // "_redgifs.mp4".
            String mp4 = row.getLinkItem().getDomain().equals("imgur.com")
                    ? row.getLinkItem().getUrl().replace(".gifv", ".mp4")
                    : server.baseUrl() + "media/" + row.getLinkItem().getId() + "_redgifs.mp4";
            assertEquals(mp4, items.get(0).getUri().toString());
            // the served file is an mp4: its first box is "ftyp"
            try (java.io.InputStream in = new java.net.URL(mp4).openStream()) {
                // In an MP4, bytes 4 to 7 hold the type of the first box, so decoding offset 4 and
                // length 4 as US-ASCII must give "ftyp".
                assertEquals("ftyp", new String(in.readAllBytes(), 4, 4, java.nio.charset.StandardCharsets.US_ASCII));
            }
        }
    }

    /** The adapter row of the first .gifv link on the imgur.com domain itself. */
    private RedditBrowseFragment.ListItemHolder rowOfImgurGifv() {
        RecyclerView rows = layout(browse.getRecyclerView());
        for (int i = 0; i < browse.getViewModel().links.size(); i++) {
            Link l = browse.getViewModel().links.get(i);
            // The domain must equal imgur.com exactly, so links on its subdomains are not chosen.
            if (l.getDomain().equals("imgur.com") && l.getUrl().endsWith(".gifv")) {
                return (RedditBrowseFragment.ListItemHolder) rows.findViewHolderForAdapterPosition(i + 1);
            }
        }
        throw new AssertionError("no .gifv link on imgur.com");
    }

    @Test
    public void unresolvableVideoGivesTheMessage() {
        // The link whose URL ends in _gone cannot be resolved, so the message must be shown
        // instead of the viewer.
        rowOf("_gone").itemView.performClick();
        waitFor("the error", () -> texts(activity).toString().contains("Failed to parse video url: "));
    }

    @Test
    public void commentsOpenInTheWebView() {
        RedditBrowseFragment.ListItemHolder row = rowOf(".gif");
        // The started intent is read right after the click with no waiting, so the start has to
        // happen inside the click handler.
        row.commentsView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // base_url must point at the post's comments page under r/gifs on the local server.
        assertTrue(started.getStringExtra("base_url").startsWith(server.baseUrl() + "r/gifs/comments/"));
    }
}
