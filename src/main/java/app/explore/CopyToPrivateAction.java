/*
 * Copies the given media items into private storage via ContentViewModel.copyItems, logging their
 * count first. An Exception from the log or the copy is caught and recorded as a RuntimeException
 * carrying the item count and the caught exception's text, so no Exception escapes the callback.
 */
package app.explore;

import android.content.Context;

import androidx.util.State;

import com.zalvatro.storage.viewmodel.ContentViewModel;

import java.util.Collection;

import media.MediaItem2;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

public final class CopyToPrivateAction extends Lambda<Unit> implements Function0<Unit> {
	public final Context $context;
	public final Collection<MediaItem2> $items;
	public final ContentViewModel $viewModel;

	public CopyToPrivateAction(ContentViewModel $receiver, Collection<? extends MediaItem2> collection, Context $context) {
		super(0);
		this.$viewModel = $receiver;
		// The unchecked cast only narrows the wildcard; the caller's collection reference itself
		// is kept.
		this.$items = (Collection<MediaItem2>) collection;
		this.$context = $context;
	}

	@Override
	public Unit invoke() {
		try {
			State.INSTANCE.log(this.$viewModel.getClass().getSimpleName() + " copy " + this.$items.size() + " items to private");
			ContentViewModel.copyItems(this.$viewModel, this.$context, this.$items);
		} catch (Exception e) {
			State.INSTANCE.recordException(new RuntimeException("Failed to move " + this.$items.size() + " items to private: " + e));
		}
		return Unit.INSTANCE;
	}
}
