package app.storage.document;

import base.Unit;

import continuations.Continuation;

import coroutines.DebugMetadata;
import coroutines.SuspendLambda;

import app.function.Function1;
import functions.Function2;

import media.MediaItem;

import refs.ObjectRef;

/**
 * Delivers the copy outcome to the callback on the main dispatcher, where CopyStreamJob launches
 * it. The callback receives null when the copy failed.
 */
@DebugMetadata(
      c = "com.zalvatro.storage.utils.DocumentUtils$copyStream$1$2",
      f = "DocumentUtils.kt",
      l = {},
      m = "invokeSuspend"
)
public final class CopyStreamCompletion extends SuspendLambda implements Function2 {
   public final Function1<MediaItem, Unit> $callback;
   public final ObjectRef<MediaItem> $result;

   @Override
   public final Object invokeSuspend(Object $result) {
      // The element is read only now, after CopyStreamJob has finished, so it holds the item or
      // stays null.
      this.$callback.invoke(this.$result.element);
      return Unit.INSTANCE;
   }

   @Override
   public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
      return (Continuation<Unit>) (Continuation) new CopyStreamCompletion($callback, $result, (Continuation) $completion);
   }

   @Override
   public Object invoke(Object p1, Object p2) {
      return ((CopyStreamCompletion) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }

   public CopyStreamCompletion(
         Function1<? super MediaItem, Unit> $callback,
         ObjectRef<MediaItem> $result,
         Continuation<? super CopyStreamCompletion> $completion
   ) {
      super(2, (Continuation) $completion);
      this.$callback = (Function1<MediaItem, Unit>) $callback;
      this.$result = $result;
   }
}
