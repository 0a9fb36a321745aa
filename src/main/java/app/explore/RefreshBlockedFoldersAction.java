/*
 * Reloads the blocked-folder list for a BlockedFoldersViewModel. Invoking it creates a new
 * instance tied to the continuation and runs invokeSuspend directly. That step waits for any
 * registered migration handler, reads every BlockedFolder row from the shared database, keeps only
 * their paths, and posts the list to the view model's blockedFolders.
 */
package app.explore;

import com.zalvatro.storage.data.BlockedFolder;
import com.zalvatro.storage.db.AppDatabase;
import com.zalvatro.storage.viewmodel.BlockedFoldersViewModel;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import app.core.AppConfig;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

import kotlin.Unit;

@DebugMetadata(c = "com.zalvatro.storage.viewmodel.BlockedFoldersViewModel$refreshBlockedFolders$1", f = "BlockedFoldersViewModel.kt", l = {}, m = "invokeSuspend")
public final class RefreshBlockedFoldersAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
	public final BlockedFoldersViewModel this$0;

	public RefreshBlockedFoldersAction(BlockedFoldersViewModel $receiver, Continuation<? super RefreshBlockedFoldersAction> $completion) {
		super(2, (Continuation) $completion);
		this.this$0 = $receiver;
	}

	@Override
	public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
		RefreshBlockedFoldersAction refreshBlockedFoldersAction = new RefreshBlockedFoldersAction(this.this$0, (Continuation) continuation);
		return (Continuation<Unit>) (Continuation) refreshBlockedFoldersAction;
	}

	@Override
	public Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
		return ((RefreshBlockedFoldersAction) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		ResultKt.throwOnFailure($result);
		// Only a registered handler is asked to complete its migration; with none, the read goes
		// straight ahead.
		AppConfig.MigrationHandler migration = AppConfig.migrationListener;
		if (migration != null) {
			migration.ensureMigrationComplete();
		}
		AppDatabase db = AppConfig.database;
		// An unset database throws UninitializedPropertyAccessException here; the throw null after
		// it is never reached.
		if (db == null) {
			Intrinsics.throwUninitializedProperty("db");
			throw null;
		}
		Iterable blockedFolders = db.blockedFolderDao().getBlockedFolders();
		// Initial capacity is the row count when the DAO returns a Collection, else 10; for
		// example, 3 rows give capacity 3.
		ArrayList<String> paths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(blockedFolders, 10));
		for (BlockedFolder folder : (Iterable<BlockedFolder>) blockedFolders) {
			paths.add(folder.getPath());
		}
		// postValue hands the list to the main thread, so observers see it later; if several posts
		// land before then, only the last is delivered.
		this.this$0.blockedFolders.postValue(paths);
		return Unit.INSTANCE;
	}
}
