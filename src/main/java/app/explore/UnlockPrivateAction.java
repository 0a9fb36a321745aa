/*
 * Moves the given media items back out of private storage through ContentViewModel.restoreItems
 * after logging their count. An Exception from either step is caught and recorded as a
 * RuntimeException with the count and the caught exception's text, and the callback still returns
 * Unit.
 */
package app.explore;

import androidx.util.State;

import com.zalvatro.storage.viewmodel.ContentViewModel;

import java.util.Collection;

import media.MediaItem2;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class UnlockPrivateAction extends Lambda<Unit> implements Function0<Unit> {
	public final Collection<MediaItem2> $items;
	public final ContentViewModel $viewModel;

	public UnlockPrivateAction(ContentViewModel $receiver, Collection<? extends MediaItem2> collection) {
		super(0);
		this.$viewModel = $receiver;
		// Only the wildcard is narrowed; the caller's collection itself is held.
		this.$items = (Collection<MediaItem2>) collection;
	}

	@Override
	public Unit invoke() {
		try {
			State.INSTANCE.log(this.$viewModel.getClass().getSimpleName() + " unlock " + this.$items.size() + " private items");
			ContentViewModel.restoreItems(this.$viewModel, this.$items);
		} catch (Exception e) {
			State.INSTANCE.recordException(new RuntimeException("Failed to revert " + this.$items.size() + " items out private: " + e));
		}
		return Unit.INSTANCE;
	}
}
