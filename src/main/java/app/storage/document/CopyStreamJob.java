/*
 * Coroutine body that copies an InputStream into an OutputStream; DocumentUtils.copyStream
 * launches it on the IO dispatcher. The loop stores the item in a local ObjectRef only when the
 * input ends cleanly. The finally block then launches a CopyStreamCompletion on the main
 * dispatcher with that ref. As a result the callback runs on the main dispatcher with either the
 * item or null, even when the copy threw.
 */
package app.storage.document;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.BuildersKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.MainDispatcherLoader;

import media.MediaItem2;

import kotlin.jvm.internal.Ref.ObjectRef;

import java.io.InputStream;
import java.io.OutputStream;

/*
 * Copies an input stream into an output stream, then reports the result on the main thread.
 */
@DebugMetadata(
   c = "com.zalvatro.storage.utils.DocumentUtils$copyStream$1",
   f = "DocumentUtils.kt",
   l = {},
   m = "invokeSuspend"
)
public final class CopyStreamJob extends SuspendLambda implements Function2<Object, Object, Object> {
   // This job owns both streams and closes them on the success path as well as the failure path.
   public final InputStream $inputStream;
   public final OutputStream $outputStream;
   public final MediaItem2 $item;
   public final Function1<MediaItem2, Unit> $callback;

   // Copies in 64 KiB chunks. Both streams are always closed; result is set to the item only at end of
   // input. Any exception leaves result null and is printed.
   @Override
   public final Object invokeSuspend(Object $result) {
      // The element starts as null, and the completion reads it only after this method's finally
      // block. A failure at any step therefore leaves the callback receiving null.
      ObjectRef<MediaItem2> result = new ObjectRef<>();

      try {
         try {
            byte[] buffer = new byte[65536];

            while (true) {
               int bytesRead = $inputStream.read(buffer);
               // read returns -1 only at end of stream; a read of 0 bytes simply loops again.
               if (bytesRead == -1) {
                  // If either close throws, the result is never set and the catch below handles
                  // the exception, so the callback gets null even though every byte was written.
                  $inputStream.close();
                  $outputStream.close();
                  result.element = $item;
                  break;
               }

               // Only the bytesRead bytes filled by this read are written, not the whole 64 KiB
               // buffer.
               $outputStream.write(buffer, 0, bytesRead);
            }
         } catch (Exception e) {
            e.printStackTrace();
            FileUtil.closeQuietly($inputStream);
            FileUtil.closeQuietly($outputStream);
         }
      } finally {
         // report the result on the main thread, whether the copy succeeded or not
         BuildersKt.launch(
               kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(MainDispatcherLoader.dispatcher),
               kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
               kotlinx.coroutines.CoroutineStart.DEFAULT,
               new CopyStreamCompletion($callback, result, null)
         );
      }

      return Unit.INSTANCE;
   }

   @Override
   public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
      // The value argument is ignored because this lambda uses no receiver; only the captured
      // streams, item and callback are carried over.
      return (Continuation<Unit>) (Continuation) new CopyStreamJob($inputStream, $outputStream, $item, $callback, (Continuation) $completion);
   }

   @Override
   public Object invoke(Object p1, Object p2) {
      // The whole copy runs inside this call, because the body has no suspension points.
      return ((CopyStreamJob) (Continuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }

   public CopyStreamJob(
         InputStream inputStream,
         OutputStream outputStream,
         MediaItem2 item,
         Function1<? super MediaItem2, Unit> callback,
         Continuation<? super CopyStreamJob> $completion
   ) {
      super(2, (Continuation) $completion);
      this.$inputStream = inputStream;
      this.$outputStream = outputStream;
      this.$item = item;
      // The cast only narrows the wildcard callback type to the field's type.
      this.$callback = (Function1<MediaItem2, Unit>) callback;
   }
}
