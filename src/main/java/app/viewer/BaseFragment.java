/*
 * Provides a fragment base that reacts to a short back press, asks the system for document-tree
 * access and for MediaStore trash, favorite and delete confirmations, persists or releases URI
 * grants, builds RecyclerView selection trackers, and shows a reusable progress dialog. The three
 * result launchers are registered as fields when the fragment is constructed, and each passes its
 * result to an ActivityResultHandler built with a different index. Confirmation requests store
 * their ActionCallback in pendingCallback before launching, so only one request is tracked at a
 * time. Subclasses override handleBack to consume the back key, and onUriAccessUpdated to react
 * after grants are taken or released.
 */
package app.viewer;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.RecyclerView;
import androidx.util.State;

import com.dalvenor.huangwei.gifviewerfree.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import app.storage.document.DialogRunnable;
import app.storage.document.DialogUtils;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends Fragment {
    /**
     * Callback that launchUserConfirmation keeps in pendingCallback while a MediaStore
     * confirmation is on screen.
     */
    public interface ActionCallback {
        void onResult(final boolean success);
    }

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Maps selection keys to positions and back for the tracker built in createSelectionTracker.
     * With SCOPE_CACHED, the selection library asks only for keys of items that are bound or
     * cached, not for the whole list.
     */
    public static final class AdapterKeyProvider extends ItemKeyProvider {
        private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

        public AdapterKeyProvider(@NotNull final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
            super(SCOPE_CACHED);
            this.adapter = adapter;
        }

        @Override
        public int getPosition(@NonNull Object key) {
            // The Long key is narrowed straight to an int position. This matches getKey only while
            // each adapter item id equals its position, and an id above Integer.MAX_VALUE would
            // wrap.
            return (int) ((Long) key).longValue();
        }

        @NonNull
        @Override
        public Object getKey(int position) {
            // Keys are adapter item ids, boxed to Long to match the long storage strategy used by
            // the tracker.
            return adapter.getItemId(position);
        }
    }

    public static final class RecyclerItemLookup extends ItemDetailsLookup<Long> {
        private final RecyclerView recyclerView;

        private final class RecyclerItemDetails extends ItemDetails<Long> {
            private final RecyclerView.ViewHolder holder;

            @Override
            public int getPosition() {
                // The position comes from the holder's item id while the key comes from its
                // binding adapter position, so the two agree only when ids equal positions.
                return (int) holder.getItemId();
            }

            @NonNull
            @Override
            public Long getSelectionKey() {
                return Long.valueOf(holder.getBindingAdapterPosition());
            }

            public RecyclerItemDetails(@NotNull RecyclerView.ViewHolder holder) {
                this.holder = holder;
            }
        }

        @Nullable
        @Override
        public ItemDetails<Long> getItemDetails(@NotNull MotionEvent e) {
            Intrinsics.checkNotNullParameter(e, "e");
            // With no child under the touch point this returns null, which the selection library
            // reads as a touch outside any item, for example on the padding between rows.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            RecyclerItemDetails details = null;
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                Intrinsics.checkNotNullExpressionValue(holder, "recyclerView.getChildViewHolder(view)");
                details = new RecyclerItemDetails(holder);
            }
            return details;
        }

        public RecyclerItemLookup(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Lets every key and position change state and allows multi-select. Key checks go through
     * canSetStateAtPosition, so a subclass can restrict both with one override.
     */
    public static class DefaultSelectionPredicate extends SelectionTracker.SelectionPredicate<Long> {
        @Override
        public boolean canSetStateForKey(@NotNull Long key, boolean nextState) {
            return canSetStateAtPosition((int) key.longValue(), nextState);
        }

        @Override
        public boolean canSetStateAtPosition(int position, boolean nextState) {
            return true;
        }

        @Override
        public boolean canSelectMultiple() {
            return true;
        }
    }


    // Only a short press of the back key is handled
    public final View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The event counts only on key release. For example, down at 1000 ms and up at 1200 ms
            // gives 200 ≤ 250 and passes, while a 300 ms hold fails. The event is consumed only
            // when handleBack returns true, so the default false leaves back to normal handling.
            return event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
                    (event.getEventTime() - event.getDownTime()) <= 250L && handleBack();
        }
    };
    /**
     * Launchers are created in field initializers because registerForActivityResult must be called
     * before the fragment is created, and a later call throws IllegalStateException.
     */
    public final ActivityResultLauncher<Uri> openTreeLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocumentTree(),
            new ActivityResultHandler(this, 0)
    );
    public final ActivityResultLauncher<Uri> homeTreeLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocumentTree(),
            new ActivityResultHandler(this, 1));

    /**
     * Created lazily by showProgress and reused by later calls; dismissing the dialog does not
     * clear this field.
     */
    public AlertDialog progressDialog;

    public final ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            new ActivityResultHandler(this, 2));
    /**
     * Set by launchUserConfirmation; each new request overwrites the previous callback.
     */
    public ActionCallback pendingCallback;

    /**
     * Override and return true to consume a short back press.
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * Hook run after persistUriPermission or releaseUnusedPermissions; empty by default.
     */
    public void onUriAccessUpdated() {
    }


    public final void launchTreeAccess(final int requestCode) {
        // The picker opens at the primary external storage root as its starting location.
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/root/primary");
        try {
            switch (requestCode) {
                // Only the two request codes below launch a picker; any other code does nothing
                // and reports no error.
                case 36114:
                    homeTreeLauncher.launch(uri);
                    break;
                case 61726:
                    openTreeLauncher.launch(uri);
                    break;
                default:
            }
        } catch (final Exception ae) {
            State.INSTANCE.recordException(new RuntimeException("Cannot request document tree access " + ae + " on device " + Build.FINGERPRINT));
            DialogUtils dialogs = DialogUtils.INSTANCE;
            Context c = requireContext();
            Intrinsics.checkNotNullExpressionValue(c, "requireContext()");
            dialogs.showAlertRes(c, R.string.warning, R.string.cannot_request_document_tree_access, null);
        }
    }

    public final void persistUriPermission(@NonNull Uri uri) {
        Log.d("BaseFragment", "Persisted permission for newly granted accessing uri: " + uri);
        // Both read and write are taken. The resolver throws SecurityException if the grant was
        // not offered as persistable with these flags, and onUriAccessUpdated then does not run.
        requireActivity().getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        onUriAccessUpdated();
    }

    public final SelectionTracker<Long> createSelectionTracker(@NotNull RecyclerView recyclerView, @NotNull String selectQualifier, @NotNull SelectionTracker.SelectionPredicate<Long> prediction, @NotNull SelectionTracker.SelectionObserver<Long> observer) {
        Intrinsics.checkNotNullParameter(prediction, "prediction");
        Intrinsics.checkNotNullParameter(observer, "observer");
        // The RecyclerView must already have an adapter, otherwise checkNotNull throws.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recyclerView.getAdapter();
        Intrinsics.checkNotNull(adapter);
        AdapterKeyProvider keyProvider = new AdapterKeyProvider(adapter);
        RecyclerItemLookup detailsLookup = new RecyclerItemLookup(recyclerView);
        // Long storage matches the Long keys from AdapterKeyProvider, so the selection can be
        // saved and restored with the fragment state.
        StorageStrategy strategy = StorageStrategy.createLongStorage();
        SelectionTracker<Long> tracker = new SelectionTracker.Builder<Long>(
                selectQualifier,
                recyclerView,
                keyProvider,
                detailsLookup,
                strategy).withSelectionPredicate(prediction).build();
        Intrinsics.checkNotNullExpressionValue(tracker, "Builder(\n            sel…ion)\n            .build()");
        // The observer is attached after build and receives every later selection change.
        tracker.addObserver(observer);
        return tracker;
    }

    // Releases the persisted grants whose tree matches one of the given uris, or all grants when null
    public final void releaseUnusedPermissions(@Nullable final Collection<? extends Uri> selectedUris) {
        ContentResolver contentResolver = requireContext().getContentResolver();
        List<UriPermission> persistedUriPermissions = contentResolver.getPersistedUriPermissions();
        Intrinsics.checkNotNullExpressionValue(persistedUriPermissions, "contentResolver.persistedUriPermissions");
        // The grant uris are copied into a plain list first, so the loop below does not walk the
        // resolver's list while grants are released.
        ArrayList<Uri> uriPermissions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(persistedUriPermissions, 10));
        for (UriPermission uriPermission : persistedUriPermissions) {
            uriPermissions.add(uriPermission.getUri());
        }
        for (Uri uri : uriPermissions) {
            Uri matchedUri = uri;
            // When selectedUris is given, a grant is released only if the tree document built from
            // it has a uri equal to one of them. A null collection releases every grant, and an
            // empty one releases none.
            if (selectedUris != null) {
                matchedUri = null;
                for (Uri testUri : selectedUris) {
                    DocumentFile file = DocumentFile.fromTreeUri(requireContext(), uri);
                    if (Intrinsics.areEqual(testUri, file == null ? null : file.getUri())) {
                        matchedUri = testUri;
                        break;
                    }
                }
            }
            if (matchedUri != null) {
                contentResolver.releasePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        // Runs even when nothing was released.
        onUriAccessUpdated();
    }

    public final void showHomeDirDialog() {
        final Context c = requireContext();
        DialogRunnable d = new DialogRunnable(
                c
                , getString(R.string.warning)
                , getString(R.string.request_app_home_dir)
                , new DialogClickListener(this, 0)
                , true
                , c.getString(R.string.cancel)
                , c.getString(R.string.ok)
                , getString(R.string.help)
                , new DialogClickListener(this, 1)
        );
        // Dialogs must be shown on the main thread, so the runnable runs at once when already
        // there and is otherwise posted to the main looper.
        if (Intrinsics.areEqual(c.getMainLooper(), Looper.myLooper()))
            d.run();
        else {
            new Handler(c.getMainLooper()).post(d);
        }
    }

    public final void requestTrash(Collection<? extends Uri> paramsUrisToTrash, final boolean willTrash
            , @NotNull ActionCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "actionCallback");
        // Below Android 11 (API 30) the MediaStore request APIs do not exist, so nothing is
        // launched and the callback is not stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent intentSender = MediaStore.createTrashRequest(requireContext().getContentResolver()
                    , (Collection<Uri>) paramsUrisToTrash
                    , willTrash);
            Intrinsics.checkNotNullExpressionValue(intentSender, "createTrashRequest(requi…entResolver, uris, trash)");
            launchUserConfirmation(intentSender, callback);
        }
    }

    public final void requestFavorite(@NotNull Collection<? extends Uri> uris, boolean favorite
            , @NotNull ActionCallback actionCallback) {
        Intrinsics.checkNotNullParameter(uris, "uris");
        Intrinsics.checkNotNullParameter(actionCallback, "actionCallback");
        // Same API 30 gate as requestTrash. After the user confirms, favorite true marks the items
        // and false unmarks them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent pendingIntent = MediaStore.createFavoriteRequest(requireContext().getContentResolver()
                    , (Collection<Uri>) uris, favorite);
            Intrinsics.checkNotNullExpressionValue(pendingIntent, "createFavoriteRequest(re…Resolver, uris, favorite)");
            launchUserConfirmation(pendingIntent, actionCallback);
        }
    }

    public final void requestDelete(@NotNull Collection<? extends Uri> uris
            , @NotNull ActionCallback actionCallback) {
        Intrinsics.checkNotNullParameter(uris, "uris");
        Intrinsics.checkNotNullParameter(actionCallback, "actionCallback");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The system shows its own confirmation, and nothing is deleted until the user
            // accepts.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(requireContext().getContentResolver()
                    , (Collection<Uri>) uris);
            Intrinsics.checkNotNullExpressionValue(pendingIntent, "createDeleteRequest(requ…().contentResolver, uris)");
            launchUserConfirmation(pendingIntent, actionCallback);
        }
    }

    public final void openTutorialVideo() {
        final String LINK_HELP = "https://www.youtube.com/watch?v=XXXXXXXXXXX&ab_channel=SampleChannel";
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(LINK_HELP));
        // startActivity throws ActivityNotFoundException if no app handles ACTION_VIEW for this
        // address.
        startActivity(myIntent);
    }


    // Remembers the callback and asks the user to confirm the given MediaStore request
    public final void launchUserConfirmation(PendingIntent intent, @NotNull ActionCallback callback) {
        pendingCallback = callback;

        // The PendingIntent is wrapped in an IntentSenderRequest, so the system confirmation
        // reports back through intentSenderLauncher.
        IntentSenderRequest senderRequest = new IntentSenderRequest.Builder(intent).build();
        intentSenderLauncher.launch(senderRequest);
    }

    public final void showProgress(final boolean visible
            , final int msgResource
            , final String buttonText
            , final DialogInterface.OnClickListener clickListener) {
        if (visible) {
            // The dialog is built only once. Its title, spinner and optional button come from this
            // first call, and later calls update only the message.
            if (progressDialog == null) {
                Context c = requireActivity();
                String title = getString(msgResource);
                ProgressBar progressBar = new ProgressBar(c);
                // 24dp padding around the spinner
                int padding = (int) (c.getResources().getDisplayMetrics().densityDpi / 160.0F * 24.0F);
                progressBar.setPadding(padding, padding, padding, padding);
                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setTitle(title);
                builder.setView(progressBar);
                builder.setCancelable(false);
                // The button is added only when both the text and the listener are given.
                if (buttonText != null && clickListener != null) {
                    builder.setPositiveButton(buttonText, clickListener);
                }
                AlertDialog dialog = builder.create();
                dialog.show();
                progressDialog = dialog;
            }
            if (progressDialog != null) {
                // The message is refreshed on every visible call. A later call with another
                // resource keeps the first title but shows the new text.
                progressDialog.setMessage(getString(msgResource));
            }
            if (progressDialog != null) {
                progressDialog.show();
            }
        } else {
            // Dismissing keeps the instance in progressDialog, so the next visible call shows the
            // same dialog again.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Default-argument helper. When mask has the 2 bit set, R.string.loading replaces the message.
     * Button text and listener are always passed as null, so mask 2 gives a plain loading dialog.
     */
    public static void showProgress$default(BaseFragment fragment, boolean visible, int msgResource, String buttonText, DialogInterface.OnClickListener clickListener, int mask, Object marker) {
        if ((mask & 2) != 0) {
            msgResource = R.string.loading;
        }
        fragment.showProgress(visible, msgResource, null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the Enter entry written in onResume.
        State.INSTANCE.log("Leave " + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = requireView();
        // Key listeners receive events only for the focused view, so the root is made focusable in
        // touch mode and focused; without this, backKeyListener would never fire.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(backKeyListener);
        State.INSTANCE.log("Enter " + this.getClass().getSimpleName());
    }

}
