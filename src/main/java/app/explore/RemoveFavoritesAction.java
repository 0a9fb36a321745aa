/*
 * Logs how many ids are being removed, passes the whole list to the repository's
 * removeFavouriteContent in one call, then reloads the repository.
 */
package app.explore;

import androidx.util.State;

import com.zalvatro.storage.viewmodel.ContentViewModel;

import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class RemoveFavoritesAction extends Lambda<Unit> implements Function0<Unit> {
	public final List<Long> $favoriteIds;
	public final ContentViewModel $viewModel;

	public RemoveFavoritesAction(ContentViewModel $receiver, List<Long> $favoriteIds) {
		super(0);
		this.$viewModel = $receiver;
		this.$favoriteIds = $favoriteIds;
	}

	@Override
	public Unit invoke() {
		State.INSTANCE.log(this.$viewModel.getClass().getSimpleName() + " remove " + this.$favoriteIds.size() + " items from favorite");
		this.$viewModel.repository.removeFavouriteContent(this.$favoriteIds);
		// The reload follows the removal even for an empty list, which logs "remove 0 items".
		this.$viewModel.loadRepository();
		return Unit.INSTANCE;
	}
}
