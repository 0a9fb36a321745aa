/*
 * Checks the sign-in activity from start to finish against a local RedditServer that is started
 * once for the class. Each test first calls pointAt, so the app's Reddit addresses go to that
 * server and any token left by an earlier test is dropped. The activity loads the authorize page
 * in its WebView. The test then hands the redirect address to the WebView client, as a browser
 * following the page would. A code the server issued must end with a valid user credential and the
 * activity finishing. An unknown code must leave the activity open, show an error text and give no
 * user credential.
 */
package com.zalvatro.reddit;

import static com.zalvatro.reddit.WebTestSupport.pointAt;
import static com.zalvatro.reddit.WebTestSupport.texts;
import static com.zalvatro.reddit.WebTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalvatro.storage.RedditOauthActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import reddit.RedditServer;

/**
 * The Reddit sign-in screen trades the code that comes back from the sign-in page for
 * the user's token; a code the server did not issue shows the error.
 */
@RunWith(RobolectricTestRunner.class)
public class OauthTest {
    /**
     * Shared by both tests: set in startServer before any test runs and stopped once after the
     * last one.
     */
    private static RedditServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RedditServer(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void point() {
        pointAt(server);
    }

    /** What the browser does with the sign-in page: follow it to the redirect with the code. */
    private static String signIn(String authorizeUrl) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        // Redirects are not followed, so the Location header of the authorize response, which
        // carries the code, can be read instead of loading the page it points to.
        c.setInstanceFollowRedirects(false);
        try {
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void issuedCodeGivesUserToken() throws Exception {
        RedditOauthActivity activity = Robolectric.buildActivity(RedditOauthActivity.class).setup().get();
        WebView web = activity.webView;
        // Under Robolectric the WebView loads nothing itself, so the shadow's last loaded URL
        // tells which sign-in page the activity asked for.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.baseUrl() + "api/v1/authorize.compact?"));
        String redirect = signIn(page);
        assertTrue(redirect, redirect.startsWith("http://localhost/reddit_oauth?"));
        // Calling shouldOverrideUrlLoading directly plays the part of the WebView navigating to
        // the redirect; true means the client took the URL over instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        // The exchange of code for token ends asynchronously, so waitFor idles the main looper for
        // up to 20 seconds until the activity has called finish.
        waitFor("the sign-in to finish", activity::isFinishing);
        assertTrue(RedditOauthApi.Companion.getOauth().isUserCredential());
        assertTrue(RedditOauthApi.Companion.getOauth().isValid());
    }

    @Test
    public void wrongCodeShowsError() {
        RedditOauthActivity activity = Robolectric.buildActivity(RedditOauthActivity.class).setup().get();
        WebView web = activity.webView;
        // notissued is a code the server never handed out, so the exchange must fail.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/reddit_oauth?state=x&code=notissued");
        waitFor("the error", () -> texts(activity).toString().contains("Cannot get user credential oauth."));
        // The activity stays open on failure so the error remains visible.
        assertFalse(activity.isFinishing());
        assertFalse(RedditOauthApi.Companion.getOauth().isUserCredential());
    }
}
