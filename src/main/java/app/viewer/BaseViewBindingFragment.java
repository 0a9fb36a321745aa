/*
 * Base fragment that owns two result launchers: one requests the storage permissions and one
 * starts the media pager activity. The permission flow runs from onCreate, when
 * shouldRequestPermission allows it, through requestStoragePermissions to ActivityResultHandler2
 * and back to onPermissionsConditionChanged. Playback runs from playItems, which parks the item
 * list in ArgsStore, to launchPlayer, which builds the pager intent and launches it, with a
 * shared-element transition when a thumbnail is given.
 */
package app.viewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.util.State;

import app.core.ArgsStore;
import app.core.BaseNavigationActivity;
import media.MediaItem2;

import java.util.ArrayList;

public abstract class BaseViewBindingFragment extends BaseFragment {
    /**
     * Set when the launched activity returns result code 999 and cleared in every onStop, so it
     * only holds while the fragment stays started after that return.
     */
    public boolean returnedFromSettings;
    public final ActivityResultLauncher<String[]> permissionRequestLauncher;
    public final ActivityResultLauncher<Intent> viewImageHelper;

    /**
     * Both launchers are registered during construction because the Activity Result API requires
     * registration before the fragment is created.
     */
    public BaseViewBindingFragment() {
        ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultHandler2(this, 0));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(permissionLauncher, "registerForActivityResul\u2026sConditionChanged()\n    }");
        permissionRequestLauncher = permissionLauncher;
        ActivityResultLauncher<Intent> viewerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler2(this, 1));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewerLauncher, "registerForActivityResul\u2026ty = true\n        }\n    }");
        viewImageHelper = viewerLauncher;
    }

    /**
     * Fills in defaults from the bit mask: bit 2 sets index 0, bit 4 drops the view, bit 8 drops
     * the uri and bit 16 turns the slideshow off. For example, mask 12 keeps the index and
     * slideshow but passes a null view and uri, so launchPlayer skips the transition.
     */
    public static void playItemsWithDefaults(BaseViewBindingFragment viewBindingFragment, ArrayList items, int index, View view, Uri uri, boolean slideshow, int defaultsMask, Object unused) {
        int startIndex = index;
        View startView = view;
        Uri startUri = null;
        if ((defaultsMask & 2) != 0) {
            startIndex = 0;
        }
        if ((defaultsMask & 4) != 0) {
            startView = null;
        }
        if ((defaultsMask & 8) == 0) {
            startUri = uri;
        }
        boolean startSlideshow = slideshow;
        if ((defaultsMask & 16) != 0) {
            startSlideshow = false;
        }
        viewBindingFragment.playItems(items, startIndex, startView, startUri, startSlideshow);
    }

    public final void setDrawerLocked(boolean locked) {
        FragmentActivity requireActivity = requireActivity();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        // Only a BaseNavigationActivity host has a drawer; mode 1 locks it closed and 0 unlocks
        // it, following DrawerLayout's lock-mode constants.
        if (requireActivity instanceof BaseNavigationActivity) {
            ((BaseNavigationActivity) requireActivity).getDrawerLayout().setDrawerLockMode(locked ? 1 : 0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (shouldRequestPermission()) {
            requestStoragePermissions();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        returnedFromSettings = false;
    }

    public boolean shouldRequestPermission() {
        return false;
    }

    /**
     * The index, slideshow flag and items go into the ArgsStore singleton rather than into the
     * intent that launchPlayer builds.
     */
    public void playItems(ArrayList<MediaItem2> items, int index, View view, Uri uri, boolean slideshow) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(items, "items");
        Context requireContext = requireContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        ArgsStore store = ArgsStore.getInstance(requireContext);
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putBoolean("slideshow", slideshow);
        bundle.putParcelableArrayList("items", items);
        store.putArgs(bundle);
        StringBuilder message = new StringBuilder("PreparePlayItems: num=");
        message.append(items.size());
        message.append(" start=");
        message.append(index);
        message.append(" slideshow=");
        message.append(slideshow);
        State.INSTANCE.log(message.toString());
        launchPlayer(view, uri);
    }

    public final void launchPlayer(View view, Uri uri) {
        Context requireContext = requireContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        Intent intent = ArgsStore.getInstance(requireContext).pagerIntent();
        // The thumbnail transition needs both the view and its uri; with either one missing the
        // pager opens with a plain launch.
        if (view != null && uri != null) {
            intent.putExtra("start_thumbnail", uri.toString());
            view.setTransitionName("start_thumbnail");
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), view, "start_thumbnail");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(options, "makeSceneTransitionAnima\u2026ARGUMENT_KEY_START_THUMB)");
            viewImageHelper.launch(intent, options);
            return;
        }
        viewImageHelper.launch(intent);
    }

    public final void requestStoragePermissions() {
        // A result of 0 is PackageManager.PERMISSION_GRANTED, so the request is skipped only when
        // both read and write are already granted.
        if (ContextCompat.checkSelfPermission(requireActivity(), "android.permission.READ_EXTERNAL_STORAGE") == 0 && ContextCompat.checkSelfPermission(requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            return;
        }
        permissionRequestLauncher.launch(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    public void onPermissionsConditionChanged() {
    }
}
