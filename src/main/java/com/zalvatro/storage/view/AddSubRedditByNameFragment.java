/*
 * Shows a form with a subreddit name field and a verify-and-add button. onCreateView inflates the
 * layout and builds the binding by hand. onViewCreated then attaches a ClickDispatcher to the
 * button, and addSubRedditByName runs VerifySubRedditContinuation for the given name.
 */
package com.zalvatro.storage.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.dalvenor.huangwei.gifviewerfree.R;

import databinding.FragmentAddSubredditByNameBinding;

import kotlin.jvm.internal.Intrinsics;

import app.ui.ClickDispatcher;

import app.viewer.BaseFragment;
import app.viewer.VerifySubRedditContinuation;

public final class AddSubRedditByNameFragment extends BaseFragment {
    /**
     * Assigned in onCreateView; onViewCreated throws if it is still unset, so the view must be
     * created through onCreateView first.
     */
    public FragmentAddSubredditByNameBinding binding;
    public static final int defaultIndex = 0;

    /**
     * Looks the name up on Reddit and adds it when it exists. Blocks on the network, so it is
     * called off the main thread; the result is shown on the main thread.
     */
    public final void addSubRedditByName(String name) {
        new VerifySubRedditContinuation(name, this).invokeSuspend();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FragmentAddSubredditByNameBinding currentBinding = this.binding;
        if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

        // A single ClickDispatcher built with this fragment handles the button's clicks.
        currentBinding.btnVerifyAndAdd.setOnClickListener(new ClickDispatcher(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated without a parent, so no layout params come from container.
        View view = inflater.inflate(R.layout.fragment_add_subreddit_by_name, (ViewGroup)null, false);

        // id always holds the view being looked up, so the exception below names the first
        // required view that was missing.
        int id = R.id.btnVerifyAndAdd;
        Button button = (Button)ViewBindings.findChildViewById(view, R.id.btnVerifyAndAdd);
        if (button != null) {
            id = R.id.editTextSubRedditName;
            EditText editText = (EditText)ViewBindings.findChildViewById(view, R.id.editTextSubRedditName);
            if (editText != null) {
                // The layout root is cast to LinearLayout; a different root type would fail the
                // cast.
                LinearLayout root = (LinearLayout)view;
                this.binding = new FragmentAddSubredditByNameBinding(root, button, editText);
                Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                return root;
            }
        }

        String resourceName = view.getResources().getResourceName(id);
        // Reached only when a required child view is absent from the inflated layout.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
