/*
 * Shows Reddit's authorization page in a WebView built in code, with a centred spinner over it. A
 * WebViewClient watches for navigation to the redirect uri. If the reply carries a code and the
 * state generated for this instance, it starts the token exchange on the IO dispatcher. Otherwise
 * it shows the returned error in a dialog.
 */
package com.zalvatro.storage;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvatro.reddit.RedditOauthApi;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.UUID;

import app.core.RefreshUserCredentialJob;
import app.edit.ActionClickListener;

/**
 * Reddit sign-in: shows Reddit's authorization page and, when the page sends the authorization
 * code back to the redirect uri, trades it for the user's token (RefreshUserCredentialJob). The
 * screen closes on success and shows the error otherwise.
 */
public final class RedditOauthActivity extends AppCompatActivity {
    public static final int oauthFlag = 0;

    public WebView webView;
    public ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // The spinner stays hidden while Reddit's pages load; it appears only once a code is being
        // exchanged.
        setLoading(false);

        final String redirectUri = getString(R.string.reddit_oauth_redirect_uri);
        // A fresh random state per onCreate. A reply is accepted only if it echoes this exact
        // value, so a recreated activity ignores replies meant for an earlier page.
        final String oauthState = UUID.randomUUID().toString();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(redirectUri)) {
                    // Returning false lets the WebView load every page other than the redirect uri
                    // itself.
                    return false;
                }
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                // A reply such as redirectUri?state=<this state>&code=abc starts the exchange with
                // "abc". A missing code or a different state goes to the error dialog instead.
                if (code != null && oauthState.equals(uri.getQueryParameter("state"))) {
                    refreshRedditUserCredentialOauth(code);
                } else {
                    showError("Cannot get user credential oauth.\n" + uri.getQueryParameter("error"));
                }
                // The redirect is handled here and never loaded in the WebView.
                return true;
            }
        });
        webView.loadUrl(RedditOauthApi.Companion.authorizeUrl(oauthState));
    }

    public final void refreshRedditUserCredentialOauth(String authCode) {
        setLoading(true);
        // Runs RefreshUserCredentialJob with the code and this activity in a new scope on the IO
        // dispatcher. That scope is not tied to the activity's lifecycle, so the job keeps running
        // after the activity goes away.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new RefreshUserCredentialJob(authCode, this, null));
    }

    public final void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Any button of the dialog closes the screen.
     */
    public final void showError(String message) {
        // Not cancelable, so back cannot dismiss the dialog; only its button can.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new ActionClickListener(this))
                .show();
    }
}
