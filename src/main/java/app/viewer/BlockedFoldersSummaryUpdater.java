/*
 * Refreshes the blocked-folders preferences on the settings screen once the number of blocked
 * folders is known. When the body runs, it looks up two preferences by keys held in AppConfig. The
 * blocked-path entry gets a summary built from the count and a click listener. The sub-directory
 * entry is enabled only when the count is positive. Both keys must be set before it runs, or it
 * throws.
 */
package app.viewer;

import androidx.preference.Preference;

import com.zalvatro.storage.view.SettingsFragment;

import com.dalvenor.huangwei.gifviewerfree.R;

import app.core.AppConfig;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.zalvatro.storage.view.SettingsFragment$updateBlockedFolders$1$1", f = "SettingsFragment.kt", l = {}, m = "invokeSuspend")
public final class BlockedFoldersSummaryUpdater extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SettingsFragment fragment;
    // Number of blocked folders, used both as the summary's format argument and as the enable
    // test.
    public final int count;

    public BlockedFoldersSummaryUpdater(SettingsFragment fragment, int count, Continuation<? super BlockedFoldersSummaryUpdater> cont) {
        super(2, (Continuation) cont);
        this.fragment = fragment;
        this.count = count;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        CoroutineScope coroutineScope = (CoroutineScope) p1;
        Continuation continuation = (Continuation) p2;
        // Builds a fresh instance bound to the given continuation and runs its body at once, so
        // the scope argument is not used.
        BlockedFoldersSummaryUpdater smartFolderUpdateState = new BlockedFoldersSummaryUpdater(fragment, count, continuation);
        Unit unit = Unit.INSTANCE;
        smartFolderUpdateState.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);

        String key;
        if (AppConfig.KEY_BLOCKED_PATH != null) {
            key = AppConfig.KEY_BLOCKED_PATH;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("KEY_BLOCKED_PATH");
            throw null;
        }

        // A missing preference is skipped, so the summary step and the enable step do not depend
        // on each other.
        Preference preference = fragment.findPreference(key);
        boolean z = false;
        if (preference != null) {
            SettingsFragment SettingsFragment = fragment;
            preference.setSummary(SettingsFragment.getString(R.string.pref_blocked_path_desc, new Integer(count)));
            // The listener is built from the same fragment with kind 2; its click behaviour lives
            // in SettingsPreferenceListener.
            preference.setOnPreferenceClickListener(new SettingsPreferenceListener(SettingsFragment, 2));
        }

        if (AppConfig.KEY_BLOCK_SUB_DIR != null) {
            key = AppConfig.KEY_BLOCK_SUB_DIR;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("KEY_BLOCK_SUB_DIR");
            throw null;
        }
        Preference preference2 = fragment.findPreference(key);
        if (preference2 != null) {
            // A count of 0 leaves the sub-directory option disabled, while 1 or more enables it;
            // for example, 3 folders gives true.
            if (count > 0) {
                z = true;
            }
            preference2.setEnabled(z);
        }

        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> cont) {
        // Gives the coroutine machinery a new instance carrying the same fragment and count for
        // the new continuation.
        return (Continuation<Unit>) (Continuation) new BlockedFoldersSummaryUpdater(fragment, count, (Continuation) cont);
    }

}
