/*
 * Asks for confirmation before a web source is deleted. Given a list position, it looks up that
 * entry in the fragment's adapter and builds a prompt from the entry's name. It then shows a
 * bottom-sheet alert whose action is a WebSourceRefreshAction bound to the same fragment and
 * position.
 */
package com.zalvatro.storage.view;

import com.zalvatro.storage.data.WebSource;
import com.zalvatro.storage.widget.BottomSheetAlert;
import com.dalvenor.huangwei.gifviewerfree.R;

import app.viewer.WebSourceRefreshAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DeleteWebSourceHandler extends Lambda implements Function1 {
    public final WebSourceFragment fragment;

    public DeleteWebSourceHandler(WebSourceFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object position) {
        // The boxed Number must be a valid index into adapter.webSources, or get() throws
        // IndexOutOfBoundsException before any alert appears.
        final int index = ((Number) position).intValue();
        WebSourceFragment fragment = this.fragment;
        Object[] args = new Object[1];
        WebSource source = fragment.adapter.webSources.get(index);
        args[0] = source.getName();
        String message = fragment.getString(R.string.delete_web_source, args);

        BottomSheetAlert.Companion.showMessage(fragment.requireContext(),
                message, 
                new WebSourceRefreshAction(fragment, index));
        return Unit.INSTANCE;
    }
}
