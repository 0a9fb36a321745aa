/*
 * Exchanges an authorization code for a user-credential oauth, then hands the outcome to the UI.
 * invokeSuspend seeds a holder with the current oauth and replaces it with the result of the
 * blocking exchange. On an exception it keeps the old value and records the message. It then
 * launches RefreshUserCredentialJob$Complete on the main dispatcher with both holders, so the
 * activity is updated from the main thread.
 */
package app.core;

import com.zalvatro.reddit.RedditOauthApi;
import com.zalvatro.storage.RedditOauthActivity;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.zalvatro.storage.RedditOauthActivity$refreshRedditUserCredentialOauth$1", f = "RedditOauthActivity.kt", l = {}, m = "invokeSuspend")
public final class RefreshUserCredentialJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
   public final String authCode;
   public final RedditOauthActivity activity;

   public RefreshUserCredentialJob(String authCode, RedditOauthActivity activity, kotlin.coroutines.Continuation<? super RefreshUserCredentialJob> continuation) {
      super(2, (kotlin.coroutines.Continuation)continuation);
      this.authCode = authCode;
      this.activity = activity;
   }

   @Override
   public Object invoke(Object scope, Object continuation) {
      RefreshUserCredentialJob job = new RefreshUserCredentialJob(this.authCode, this.activity, (kotlin.coroutines.Continuation)continuation);
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      // Ref holders let the follow-up job read the values set here after this body returns.
      Ref.ObjectRef errorMessage = new Ref.ObjectRef<>();
      Ref.ObjectRef oauth = new Ref.ObjectRef<>();
      RedditOauthApi.Companion companion = RedditOauthApi.Companion;
      // Seeded first so a failed exchange leaves the previous oauth for the follow-up validity
      // check.
      oauth.element = companion.getOauth();

      try {
         oauth.element = companion.getUserCredentialOauthBlocked(this.authCode);
      } catch (Exception e) {
         errorMessage.element = e.getMessage();
      }

      CoroutineDispatcher dispatcher = Dispatchers.getDefault();
      // A new scope on the main dispatcher is created and the launched job is not awaited, so this
      // body returns at once.
      kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.internal.MainDispatcherLoader.dispatcher), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new RefreshUserCredentialJob$Complete(this.activity, oauth, errorMessage, null));
      return kotlin.Unit.INSTANCE;
   }

   @Override
   public final kotlin.coroutines.Continuation<kotlin.Unit> create(Object value, kotlin.coroutines.Continuation<?> continuation) {
      return (kotlin.coroutines.Continuation<kotlin.Unit>)(kotlin.coroutines.Continuation)new RefreshUserCredentialJob(this.authCode, this.activity, (kotlin.coroutines.Continuation)continuation);
   }
}
