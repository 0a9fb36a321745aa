/*
 * Loads the blocked folders from the database and passes their count to the main thread for the
 * settings screen. When run, the body first lets a registered migration handler finish. It then
 * reads every BlockedFolder from the DAO and collects their paths. Finally it launches
 * BlockedFoldersSummaryUpdater on a main-dispatcher scope with the list size. AppConfig.database
 * must be set before it runs, or it throws.
 */
package app.viewer;

import com.zalvatro.storage.data.BlockedFolder;
import com.zalvatro.storage.db.AppDatabase;
import com.zalvatro.storage.view.SettingsFragment;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.AppConfig;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.zalvatro.storage.view.SettingsFragment$updateBlockedFolders$1", f = "SettingsFragment.kt", l = {}, m = "invokeSuspend")
public final class BlockedFoldersUpdater extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SettingsFragment fragment;

    public BlockedFoldersUpdater(SettingsFragment fragment, Continuation<? super BlockedFoldersUpdater> cont) {
        super(2, (Continuation) cont);
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        CoroutineScope coroutineScope = (CoroutineScope) p1;
        Continuation continuation = (Continuation) p2;
        BlockedFoldersUpdater blockedFolderUpdateState = new BlockedFoldersUpdater(fragment, continuation);
        Unit unit = Unit.INSTANCE;
        blockedFolderUpdateState.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // ensureMigrationComplete is called before the database is touched; with no handler
        // registered, this step is skipped.
        AppConfig.MigrationHandler migrationHandler = AppConfig.migrationListener;
        if (migrationHandler != null) {
            migrationHandler.ensureMigrationComplete();
        }

        AppDatabase db;
        if (AppConfig.database != null) {
            db = AppConfig.database;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("db");
            throw null;
        }
        Iterable<BlockedFolder> blockedFolders = db.blockedFolderDao().getBlockedFolders();

        // Presizes the path list to the source's size when it is a Collection, and to 10
        // otherwise.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(blockedFolders, 10));
        Iterator<BlockedFolder> iterator = blockedFolders.iterator();
        while (iterator.hasNext()) {
            arrayList.add(iterator.next().getPath());
        }

        // Only the count reaches the UI. For example, three stored folders launch the summary
        // update with 3, and an empty table launches it with 0, which disables the sub-directory
        // option.
        int size = arrayList.size();
        kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
        // The preferences are changed on the main dispatcher; launch returns at once, so this body
        // finishes before the summary is applied.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                new BlockedFoldersSummaryUpdater(fragment, size, null));
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> cont) {
        return (Continuation<Unit>) (Continuation) new BlockedFoldersUpdater(fragment, (Continuation) cont);
    }
}
