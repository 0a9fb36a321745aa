/*
 * Turns a function that yields a ViewModelStoreOwner into a zero-argument function that returns
 * the owner's ViewModelStore. The wrapped producer is called again on every invoke, so the owner
 * is looked up lazily.
 */
package app.viewer;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProducer extends Lambda implements Function0 {
	public final Function0 producer;

	@Override
	public Object invoke() {
		ViewModelStore viewModelStore = ((ViewModelStoreOwner) producer.invoke()).getViewModelStore();
		Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
		return viewModelStore;
	}

	public ViewModelStoreProducer(Function0 producer) {
		super(0);
		this.producer = producer;
	}
}
