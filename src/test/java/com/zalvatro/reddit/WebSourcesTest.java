/*
 * Checks the free build's web source screens against a local RedditServer. Each test empties the
 * Room web source table, inserts one user source for r/doggifs and points the app at the server.
 * It then builds the main activity and opens the internet item from the drawer, so the list always
 * starts with that one user source followed by the built-in ones. names() reads what the adapter
 * shows and roomNames() reads what Room stores. Tests check both to see that an action reached the
 * screen and the database.
 */
package com.zalvatro.reddit;

import static com.zalvatro.reddit.WebTestSupport.offMain;
import static com.zalvatro.reddit.WebTestSupport.pointAt;
import static com.zalvatro.reddit.WebTestSupport.shown;
import static com.zalvatro.reddit.WebTestSupport.texts;
import static com.zalvatro.reddit.WebTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;

import androidx.navigation.ActivityKt;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenor.huangwei.gifviewerfree.R;
import com.zalvatro.omnigif.free.NaviActivityFree;
import com.zalvatro.storage.data.WebSource;
import com.zalvatro.storage.view.AddSubRedditByNameFragment;
import com.zalvatro.storage.view.SearchSubRedditFragment;
import com.zalvatro.storage.view.WebSourceFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.AppConfig;
import app.viewer.RedditBrowseFragment;
import reddit.RedditServer;

/**
 * Web sources from the program's start, against the Reddit stand-in: the list of web sources,
 * adding a subreddit by name, searching, previewing and adding, deleting a user source.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSourcesTest {
    private static RedditServer server;
    private NaviActivityFree activity;
    /**
     * Read by searchPreviewAndAdd for the current destination id.
     */
    private NavController nav;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RedditServer(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void start() {
        pointAt(server);
        // one source a user added earlier, in Room
        offMain(() -> {
            // Room's database object outlives each test's application here: start from an empty table
            for (WebSource s : AppConfig.database.webSourceDao().getWebSources()) {
                AppConfig.database.webSourceDao().delete(s);
            }
            // "Reddit.com/r/doggifs" is what names() reads back through getName, and "doggifs" is
            // what roomNames() reads through getBaseUrl.
            AppConfig.database.webSourceDao().insert(new WebSource("Reddit.com/r/doggifs", "doggifs",
                    RedditBrowseFragment.class.getName(), 1000L, false));
            return null;
        });
        activity = Robolectric.buildActivity(NaviActivityFree.class).setup().get();
        // Can only be looked up once the activity is built, since the controller belongs to its
        // nav host.
        nav = ActivityKt.findNavController(activity, R.id.navHostFragment);
        // open the drawer and choose the internet item
        activity.getDrawerLayout().openDrawer(Gravity.START);
        activity.getNavView().getMenu().performIdentifierAction(R.id.nav_internet, 0);
        // The adapter can be empty when the fragment first shows, so the wait also asks for rows.
        waitFor("the web source list", () -> shown(activity) instanceof WebSourceFragment
                && ((WebSourceFragment) shown(activity)).adapter.getItemCount() > 0);
    }

    private WebSourceFragment list() {
        return (WebSourceFragment) shown(activity);
    }

    /**
     * Reads the adapter's webSources, so the result is what the user sees, not what Room holds.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (WebSource s : list().adapter.webSources) {
            names.add(s.getName());
        }
        return names;
    }

    /**
     * Despite the name, collects getBaseUrl values such as "catgifs", not the shown names; the
     * query runs through offMain because Room needs a background thread.
     */
    private List<String> roomNames() {
        List<String> names = new ArrayList<>();
        for (WebSource s : offMain(() -> AppConfig.database.webSourceDao().getWebSources())) {
            names.add(s.getBaseUrl());
        }
        return names;
    }

    @Test
    public void listShowsUserSourcesThenBuiltIns() {
        List<String> names = names();
        // 10 is the 1 user source plus 9 built-ins: the user source comes first, r/Gifs is the
        // first built-in and r/CinemaGraphs the last.
        assertEquals(10, names.size());
        assertEquals("Reddit.com/r/doggifs", names.get(0));
        assertEquals("Reddit.com/r/Gifs", names.get(1));
        assertEquals("Reddit.com/r/CinemaGraphs", names.get(9));
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        assertEquals(10, rows.getAdapter().getItemCount());
    }

    private AddSubRedditByNameFragment openAddByName() {
        // The FAB opens the add options; the option view is looked up only after that click.
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.optionAddSubRedditByName).performClick();
        waitFor("the add screen", () -> shown(activity) instanceof AddSubRedditByNameFragment);
        return (AddSubRedditByNameFragment) shown(activity);
    }

    @Test
    public void addSubredditByName() {
        AddSubRedditByNameFragment add = openAddByName();
        add.binding.editTextSubRedditName.setText("catgifs");
        add.binding.btnVerifyAndAdd.performClick();
        waitFor("the list again", () -> shown(activity) instanceof WebSourceFragment
                && names().contains("Reddit.com/r/catgifs"));
        assertTrue(roomNames().contains("catgifs"));
    }

    @Test
    public void unknownAndEmptyNamesGiveTheMessage() {
        AddSubRedditByNameFragment add = openAddByName();
        // The first click is made with the name field still empty.
        add.binding.btnVerifyAndAdd.performClick();
        // texts returns a list, so contains here needs the whole text to match exactly, unlike the
        // toString().contains checks elsewhere.
        waitFor("the empty-name message", () -> texts(activity).contains("Enter a subreddit name"));

        add.binding.editTextSubRedditName.setText("nosuchsub");
        add.binding.btnVerifyAndAdd.performClick();
        waitFor("the unknown-name message", () -> texts(activity)
                .contains("Cannot verify or sub reddit 'nosuchsub' : does not exist"));
        // After a failed check the add screen stays open and nothing is stored.
        assertTrue(shown(activity) instanceof AddSubRedditByNameFragment);
        assertFalse(roomNames().contains("nosuchsub"));
    }

    @Test
    public void searchPreviewAndAdd() {
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.optionSearchSubReddit).performClick();
        waitFor("the search screen", () -> shown(activity) instanceof SearchSubRedditFragment
                && ((SearchSubRedditFragment) shown(activity)).getSearchHelper() != null);
        SearchSubRedditFragment search = (SearchSubRedditFragment) shown(activity);
        // true submits the query at once, as pressing search would.
        search.getSearchHelper().searchView.setQuery("cats", true);
        waitFor("search results", () -> search.getViewModel().getResultCount() > 0);
        List<String> found = new ArrayList<>();
        for (SubRedditInfo info : search.getViewModel().getResults()) {
            found.add(info.getDisplay_name());
        }
        // On this server the query "cats" finds only catgifs.
        assertEquals(List.of("catgifs"), found);

        RecyclerView rows = search.getRecyclerView();
        // Measured and laid out at 1080 by 1920 so that the holder at position 1 is bound.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // the one page is in, so the footer fetches nothing more
        search.loadingFooter.loadButton.performClick();
        // With every result already loaded, the click must leave getSearchCall null and the count
        // at 1.
        waitFor("no request", () -> search.getViewModel().getSearchCall() == null);
        assertEquals(1, search.getViewModel().getResultCount());
        // row 0 is the header, row 1 the first result
        SearchSubRedditFragment.SubredditHolder holder =
                (SearchSubRedditFragment.SubredditHolder) rows.findViewHolderForAdapterPosition(1);
        // isAdded is checked without waiting, so the subscribe control marks r/catgifs at once;
        // the Room row is written later, hence the wait after it.
        holder.getSubscribeState().performClick();
        assertTrue(WebSource.Companion.isAdded("r/catgifs"));
        waitFor("the new row in Room", () -> roomNames().contains("catgifs"));

        // A tap on the row body, not on the subscribe control, opens the preview destination.
        holder.itemView.performClick();
        waitFor("the preview", () -> nav.getCurrentDestination().getId() == R.id.nav_subreddit_preview);
        RedditBrowseFragment preview = (RedditBrowseFragment) shown(activity);
        assertEquals("catgifs", preview.subRedditName);
        waitFor("the preview's posts", () -> preview.getViewModel().getLinkCount() > 0);
    }

    @Test
    public void deleteUserSourceAfterConfirmation() {
        RecyclerView rows = list().requireView().findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Position 0 is the doggifs user source, since user sources are listed before the
        // built-ins.
        app.viewer.ItemViewHolder row = (app.viewer.ItemViewHolder) rows.findViewHolderForAdapterPosition(0);
        // The control asks for confirmation first; the question's text is checked before it is
        // answered.
        row.controlView.performClick();
        assertTrue(texts(activity).contains("Delete Reddit.com/r/doggifs?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_alert_positive_btn).performClick();
        waitFor("the row to go", () -> !names().contains("Reddit.com/r/doggifs"));
        assertFalse(roomNames().contains("doggifs"));
        // One of the 10 rows is gone, leaving 9.
        assertEquals(9, names().size());
    }
}
