/*
 * Opens a web source when its row is tapped. The position is resolved against the given adapter's
 * list, and the matching source is handed with the fragment's NavController to
 * ArgsStore.navigateToRedditBrowse.
 */
package com.zalvatro.storage.view;

import android.content.Context;

import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.zalvatro.storage.data.WebSource;

import app.core.ArgsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class OpenWebSourceHandler extends Lambda implements Function1 {
    public final com.zalvatro.storage.view.WebSourceFragment fragment;
    public final WebSourceFragment.WebSourceAdapter adapter;

    public OpenWebSourceHandler(WebSourceFragment fragment, WebSourceFragment.WebSourceAdapter adapter) {
        super(1);
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public Object invoke(Object position) {
        int pos = ((Number) position).intValue();
        // requireContext throws IllegalStateException if the fragment is not attached, and
        // findNavController throws if no NavController is found for the fragment.
        Context context = this.fragment.requireContext();

        ArgsStore store = ArgsStore.getInstance(context);
        NavController controller = FragmentKt.findNavController(this.fragment);
        // Reads the adapter passed to the constructor, and the position must lie within
        // webSources.
        WebSource source = this.adapter.webSources.get(pos);
        store.navigateToRedditBrowse(controller, source);
        return Unit.INSTANCE;
    }
}
