/*
 * Hands the outcome of a stream copy to the caller's callback. CopyStreamJob launches it on the
 * main dispatcher with the ObjectRef that it filled in. invokeSuspend then passes the ref's
 * element to the callback: the copied item, or null after a failure.
 */
package app.storage.document;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import media.MediaItem2;

import kotlin.jvm.internal.Ref.ObjectRef;

@DebugMetadata(
      c = "com.zalvatro.storage.utils.DocumentUtils$copyStream$1$2",
      f = "DocumentUtils.kt",
      l = {},
      m = "invokeSuspend"
)
public final class CopyStreamCompletion extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Function1<MediaItem2, Unit> $callback;
   // Shared with the CopyStreamJob that created it, and read only when this lambda runs, so it
   // sees whatever the copy stored before the launch.
   public final ObjectRef<MediaItem2> $result;

   @Override
   public final Object invokeSuspend(Object $result) {
      this.$callback.invoke(this.$result.element);
      return Unit.INSTANCE;
   }

   @Override
   public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
      // The new instance keeps the same callback and ref, so it reports the same result as this
      // one.
      return (Continuation<Unit>) (Continuation) new CopyStreamCompletion($callback, $result, (Continuation) $completion);
   }

   @Override
   public Object invoke(Object p1, Object p2) {
      return ((CopyStreamCompletion) (Continuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }

   public CopyStreamCompletion(
         Function1<? super MediaItem2, Unit> $callback,
         ObjectRef<MediaItem2> $result,
         Continuation<? super CopyStreamCompletion> $completion
   ) {
      // Arity 2 matches the Function2 that this lambda implements.
      super(2, (Continuation) $completion);
      this.$callback = (Function1<MediaItem2, Unit>) $callback;
      this.$result = $result;
   }
}
