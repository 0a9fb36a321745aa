package com.zalvatro.reddit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvenor.huangwei.gifviewerfree.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AppConfig;
import reddit.RedditServer;

/** Shared steps of the web tests: the stand-in server, the settings that point at it, waiting. */
public final class WebTestSupport {
    private WebTestSupport() {
    }

    /** Points the app's Reddit addresses at the stand-in and forgets any token from an earlier test. */
    public static void pointAt(RedditServer server) {
        Context app = RuntimeEnvironment.getApplication();
        AppConfig.prefs.edit()
                .putString(app.getString(R.string.key_reddit_api_url), server.baseUrl())
                .putString(app.getString(R.string.key_reddit_www_url), server.baseUrl())
                .commit();
        RedditOauthApi.Companion.setOauth(new Oauth());
    }

    /** Runs work on a background thread, as Room asks, and returns its result. */
    public static <T> T offMain(java.util.concurrent.Callable<T> work) {
        java.util.concurrent.ExecutorService ex = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return ex.submit(work).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            ex.shutdown();
        }
    }

    /** Runs the main looper until cond holds, letting background threads work in between. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The fragment the navigation host shows. */
    public static Fragment shown(FragmentActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Every text shown by the activity and by its latest dialog, snackbars included. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
