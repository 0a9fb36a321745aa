/*
 * Logs how many ids are being added, hands the whole id list to the view model's repository in one
 * call, then reloads the repository.
 */
package app.explore;

import androidx.util.State;

import com.zalvatro.storage.viewmodel.ContentViewModel;

import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class AddFavoritesAction extends Lambda<Unit> implements Function0<Unit> {
	public final List<Long> $favoriteIds;
	public final ContentViewModel $viewModel;

	public AddFavoritesAction(ContentViewModel $receiver, List<Long> $favoriteIds) {
		super(0);
		this.$viewModel = $receiver;
		this.$favoriteIds = $favoriteIds;
	}

	@Override
	public Unit invoke() {
		// An empty list still logs "add 0 items" and still triggers the reload.
		State.INSTANCE.log(this.$viewModel.getClass().getSimpleName() + " add " + this.$favoriteIds.size() + " items to favorite");
		this.$viewModel.repository.addFavouriteContent(this.$favoriteIds);
		this.$viewModel.loadRepository();
		return Unit.INSTANCE;
	}
}
