/*
 * Replaces one blocked folder path with another for a BlockedFoldersViewModel. invoke creates a
 * new instance for the continuation and runs invokeSuspend directly. That step rethrows a failed
 * result and otherwise works through AppConfig's blocked-folder helpers rather than the DAO.
 */
package app.explore;

import com.zalvatro.storage.viewmodel.BlockedFoldersViewModel;

import kotlinx.coroutines.CoroutineScope;

import app.core.AppConfig;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

import kotlin.Unit;

@DebugMetadata(c = "com.zalvatro.storage.viewmodel.BlockedFoldersViewModel$updateBlockedFolderPath$1", f = "BlockedFoldersViewModel.kt", l = {}, m = "invokeSuspend")
public final class UpdateBlockedFolderPathAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
	public final String $path;
	public final String $newPath;
	public final BlockedFoldersViewModel this$0;

	public UpdateBlockedFolderPathAction(String $path, String $newPath, BlockedFoldersViewModel $receiver, Continuation<? super UpdateBlockedFolderPathAction> $completion) {
		super(2, (Continuation) $completion);
		this.$path = $path;
		this.$newPath = $newPath;
		this.this$0 = $receiver;
	}

	@Override
	public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
		UpdateBlockedFolderPathAction updateBlockedFolderPathAction = new UpdateBlockedFolderPathAction(this.$path, this.$newPath, this.this$0, (Continuation) continuation);
		return (Continuation<Unit>) (Continuation) updateBlockedFolderPathAction;
	}

	@Override
	public Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
		return ((UpdateBlockedFolderPathAction) (Continuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object $result) {
		ResultKt.throwOnFailure($result);
		// Removal comes first, then the addition. An exception from the removal stops the step
		// before the add and the post.
		AppConfig.removeBlockedFolder(this.$path);
		AppConfig.addBlockedFolder(this.$newPath);
		// The posted list is whatever AppConfig returns after both changes, so observers get the
		// full set, not just the new path.
		this.this$0.blockedFolders.postValue(AppConfig.getBlockedFolders());
		return Unit.INSTANCE;
	}
}
