/*
 * Runs as a no-argument callback that, for each path in $paths, logs it and stores it as a
 * BlockedFolder row through the shared database's DAO. After the loop it asks $viewModel to reload
 * its repository once.
 */
package app.explore;

import androidx.util.State;

import com.zalvatro.storage.data.BlockedFolder;
import com.zalvatro.storage.db.AppDatabase;
import com.zalvatro.storage.viewmodel.ContentViewModel;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.core.AppConfig;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class AddBlockedPathsAction extends Lambda<Unit> implements Function0<Unit> {
	public final List<String> $paths;
	public final ContentViewModel $viewModel;

	public AddBlockedPathsAction(List<String> $paths, ContentViewModel $receiver) {
		super(0);
		this.$paths = $paths;
		this.$viewModel = $receiver;
	}

	@Override
	public Unit invoke() {
		Iterable<String> this_$iv = this.$paths;
		ContentViewModel $receiver$iv = this.$viewModel;
		// A null entry is logged and then throws at the check. Rows already inserted for earlier
		// paths stay, later paths are skipped, and no reload happens.
		for (String it : this_$iv) {
			State.INSTANCE.log($receiver$iv.getClass().getSimpleName() + " add blocked path: '" + it + '\'');
			Intrinsics.checkNotNull(it, "path");
			AppDatabase db = AppConfig.database;
			if (db == null) {
				Intrinsics.throwUninitializedProperty("db");
				throw null;
			}
			db.blockedFolderDao().insert(new BlockedFolder(it));
		}
		this.$viewModel.loadRepository();
		return Unit.INSTANCE;
	}
}
