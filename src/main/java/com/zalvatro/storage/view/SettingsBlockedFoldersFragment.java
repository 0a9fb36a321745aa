/*
 * Lists blocked folder paths from BlockedFoldersViewModel and opens a dialog for a tapped path.
 * The view model is created lazily in this fragment's own ViewModelStore, through FragmentProvider
 * and ViewModelStoreProvider. onViewCreated sets up the adapter and starts observing
 * blockedFolders with a LiveDataObserver bound to this fragment, and onListItemClick reads its
 * paths from that adapter.
 */
package com.zalvatro.storage.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.fragment.app.ListFragment;

import com.zalvatro.storage.viewmodel.BlockedFoldersViewModel;
import com.dalvenor.huangwei.gifviewerfree.R;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Ref;

import app.ui.LiveDataObserver;

import app.viewer.BlockedPathDialogShowListener;

public final class SettingsBlockedFoldersFragment extends ListFragment {
    /**
     * Lazy holder; the view model is created on the first getViewModel call, not at construction.
     */
    public final Lazy viewModel;
    /**
     * Set in onViewCreated; a click before that throws an uninitialized-property exception.
     */
    public ArrayAdapter<String> listAdapter;
    public static final int defaultIndex = 0;

    public final BlockedFoldersViewModel getViewModel() {
        return (BlockedFoldersViewModel)this.viewModel.getValue();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(listView, "listView");
        Intrinsics.checkNotNullParameter(view, "view");
        ArrayAdapter<String> adapter = this.listAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listAdapter");
            throw null;
        }
        Object item = adapter.getItem(position);
        Intrinsics.checkNotNull(item);
        String path = (String)item;
        // A Ref holder that starts with the tapped path and is shared with the show listener, so
        // the listener can read or replace the value after this method returns.
        final Ref.ObjectRef<String> skipNextDismissCallback = new Ref.ObjectRef<>();
        skipNextDismissCallback.element = path;
        // The buttons get null listeners here; BlockedPathDialogShowListener receives the dialog
        // once it is shown, along with the path and the Ref.
        AlertDialog dialog = (new AlertDialog.Builder(this.requireContext())).setTitle(R.string.block_folder_path).setMessage(path).setNegativeButton(R.string.block_parent_folder, null).setPositiveButton(R.string.remove_blocked_path, null).setNeutralButton(R.string.done, null).create();
        Intrinsics.checkNotNullExpressionValue(dialog, "Builder(requireContext()\u2026ll)\n            .create()");
        dialog.setOnShowListener(new BlockedPathDialogShowListener(dialog, this, path, skipNextDismissCallback));
        dialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.setEmptyText(this.getString(R.string.no_folder_blocked_notice));
        this.listAdapter = new ArrayAdapter<>(this.requireContext(), android.R.layout.simple_list_item_1);
        this.setListAdapter(this.listAdapter);
        // Observing with the view lifecycle owner ties the subscription to the view, so it ends
        // when the view is destroyed.
        this.getViewModel().blockedFolders.observe(this.getViewLifecycleOwner(), new LiveDataObserver(this));
    }

    public SettingsBlockedFoldersFragment() {
        Function0 ownerProducer = new FragmentProvider(this);
        // Passing this fragment through FragmentProvider scopes the view model to the fragment
        // itself; the extras come from the fragment's default creation extras.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(BlockedFoldersViewModel.class), new ViewModelStoreProvider(ownerProducer), () -> getDefaultViewModelCreationExtras(), null);
    }
}
