/*
 * Coroutine body that saves a MediaItem2 under a sub-folder of the home directory. It resolves or
 * creates the folder path with getOrCreateDirectory. It then hands the item to
 * copyToHomeDirectory, which starts the byte copy in the background and reports later through the
 * callback. If setup throws, the callback is called with null directly on the thread running this
 * job.
 */
package app.storage.document;

import android.content.Context;

import androidx.documentfile.providerX.DocumentFile;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import media.MediaItem2;

/*
 * save item in a directory as a child, create it if non-existed
 */
@DebugMetadata(
      c = "com.zalvatro.storage.utils.DocumentUtils$saveInHomeDirectory$1",
      f = "DocumentUtils.kt",
      l = {},
      m = "invokeSuspend"
)
public final class SaveInHomeDirectoryJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Context $context;
   public final String $subDirectory;
   public final MediaItem2 $item;
   public final Function1<MediaItem2, Unit> $callback;

   @Override
   public final Object invokeSuspend(Object $result) {
      try {
         DocumentUtils utils = DocumentUtils.INSTANCE;
         DocumentFile directory = DocumentUtils.getOrCreateDirectory(utils, $context, $subDirectory);
         // Returning from this call only means the copy has been started. On that path the
         // callback runs later on the main dispatcher, from CopyStreamCompletion.
         DocumentUtils.copyToHomeDirectory(utils, $context, $item, directory, $callback);
      } catch (Exception e) {
         // Failures before the copy starts end up here: a null home directory, a folder that
         // cannot be created, or a source or target that cannot be opened.
         e.printStackTrace();
         $callback.invoke(null);
      }

      return Unit.INSTANCE;
   }

   @Override
   public final Continuation<Unit> create(Object value, Continuation<?> $completion) {
      // The value argument is ignored; the captured context, sub-directory, item and callback
      // carry over to the new instance.
      return (Continuation<Unit>) (Continuation) new SaveInHomeDirectoryJob($context, $subDirectory, $item, $callback, (Continuation) $completion);
   }

   @Override
   public Object invoke(Object p1, Object p2) {
      return ((SaveInHomeDirectoryJob) (Continuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }

   public SaveInHomeDirectoryJob(
         Context $context,
         String $subDirectory,
         MediaItem2 $item,
         Function1<? super MediaItem2, Unit> $callback,
         Continuation<? super SaveInHomeDirectoryJob> $completion
   ) {
      // Arity 2 matches the Function2 that this lambda implements.
      super(2, (Continuation) $completion);
      this.$context = $context;
      this.$subDirectory = $subDirectory;
      this.$item = $item;
      this.$callback = (Function1<MediaItem2, Unit>) $callback;
   }
}
