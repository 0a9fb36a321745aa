/*
 * Deletes one blocked path from the shared database, then republishes the full remaining list.
 * invoke makes a fresh instance for the continuation and runs invokeSuspend right away. That step
 * deletes a BlockedFolder built from $path, waits for any registered migration handler, rereads
 * all rows, maps them to paths and posts them to the view model's blockedFolders.
 */
package app.explore;

import androidx.lifecycle.MutableLiveData;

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

@DebugMetadata(c = "com.zalvatro.storage.viewmodel.BlockedFoldersViewModel$removeBlockedFolderPath$1", f = "BlockedFoldersViewModel.kt", l = {}, m = "invokeSuspend")
public final class RemoveBlockedFolderPathAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
	public final String $path;
	public final BlockedFoldersViewModel this$0;

	public RemoveBlockedFolderPathAction(String $path, BlockedFoldersViewModel $receiver, Continuation<? super RemoveBlockedFolderPathAction> $completion) {
		super(2, (Continuation) $completion);
		this.$path = $path;
		this.this$0 = $receiver;
	}

	@Override
	public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
		RemoveBlockedFolderPathAction removeBlockedFolderPathAction = new RemoveBlockedFolderPathAction(this.$path, this.this$0, (Continuation) continuation);
		return (Continuation<Unit>) (Continuation) removeBlockedFolderPathAction;
	}

	@Override
	public Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
		return ((RemoveBlockedFolderPathAction) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		ResultKt.throwOnFailure($result);
		String path = this.$path;
		// A null path throws here, before any database access.
		Intrinsics.checkNotNull(path, "path");
		AppDatabase db = AppConfig.database;
		if (db == null) {
			Intrinsics.throwUninitializedProperty("db");
			throw null;
		}
		// The delete uses a freshly built BlockedFolder holding only the path; no existing row is
		// fetched first.
		db.blockedFolderDao().delete(new BlockedFolder(path));
		MutableLiveData liveData = this.this$0.blockedFolders;
		AppConfig.MigrationHandler migration = AppConfig.migrationListener;
		if (migration != null) {
			migration.ensureMigrationComplete();
		}
		// The database field is read and checked again; either check throws
		// UninitializedPropertyAccessException when it is unset.
		AppDatabase db2 = AppConfig.database;
		if (db2 == null) {
			Intrinsics.throwUninitializedProperty("db");
			throw null;
		}
		Iterable blockedFolders = db2.blockedFolderDao().getBlockedFolders();
		// Capacity follows the row count when the DAO returns a Collection, else 10.
		Collection<String> paths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(blockedFolders, 10));
		for (BlockedFolder folder : (Iterable<BlockedFolder>) blockedFolders) {
			paths.add(folder.getPath());
		}
		// The list is read after the delete call returns, so it reflects the database at that
		// point rather than an edit of the previous list.
		liveData.postValue(paths);
		return Unit.INSTANCE;
	}
}
