package app.storage.document;

import base.Unit;

import continuations.Continuation;

import coroutines.DebugMetadata;
import coroutines.SuspendLambda;

import extensions.CoroutineBuilders;

import app.function.Function1;
import functions.Function2;

import mainloop.MainDispatcherLoader;

import media.MediaItem;

import refs.ObjectRef;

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
public final class CopyStreamJob extends SuspendLambda implements Function2 {
   public final InputStream $inputStream;
   public final OutputStream $outputStream;
   public final MediaItem $item;
   public final Function1<MediaItem, Unit> $callback;

   // Copies in 64 KiB chunks. Both streams are closed and result is set to the item only at end of
   // input. Any exception leaves result null and is only printed.
   @Override
   public final Object invokeSuspend(Object $result) {
      // Shared by reference with CopyStreamCompletion, which reads it on the main thread after
      // this job has finished writing it.
      ObjectRef<MediaItem> result = new ObjectRef<>();

      try {
         try {
            byte[] buffer = new byte[65536];

            while (true) {
               int bytesRead = $inputStream.read(buffer);
               if (bytesRead == -1) {
                  $inputStream.close();
                  $outputStream.close();
                  result.element = $item;
                  break;
               }

               $outputStream.write(buffer, 0, bytesRead);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } finally {
         // report the result on the main thread, whether the copy succeeded or not
         CoroutineBuilders.launch(
               CoroutineBuilders.scopeOf(MainDispatcherLoader.dispatcher),
               null,
               0,
               new CopyStreamCompletion($callback, result, null),
               3,
               null
         );
      }

      return Unit.INSTANCE;
   }

   @Override
   public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
      // Each launch gets a fresh instance carrying the same streams, item and callback.
      return (Continuation<Unit>) (Continuation) new CopyStreamJob($inputStream, $outputStream, $item, $callback, (Continuation) $completion);
   }

   @Override
   public Object invoke(Object p1, Object p2) {
      return ((CopyStreamJob) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }

   public CopyStreamJob(
         InputStream inputStream,
         OutputStream outputStream,
         MediaItem item,
         Function1<? super MediaItem, Unit> callback,
         Continuation<? super CopyStreamJob> $completion
   ) {
      super(2, (Continuation) $completion);
      this.$inputStream = inputStream;
      this.$outputStream = outputStream;
      this.$item = item;
      this.$callback = (Function1<MediaItem, Unit>) callback;
   }
}
