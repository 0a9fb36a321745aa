/*
 * Runs the final step of the credential refresh on the main thread. RefreshUserCredentialJob fills
 * the shared oauth and errorMessage holders, then launches this job. invokeSuspend clears the
 * activity's loading state and finishes the activity when the stored oauth is valid and is a user
 * credential; otherwise it shows an error ending with the recorded message.
 */
package app.core;

import com.zalvatro.reddit.Oauth;
import com.zalvatro.storage.RedditOauthActivity;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.zalvatro.storage.RedditOauthActivity$refreshRedditUserCredentialOauth$1$1", f = "RedditOauthActivity.kt", l = {}, m = "invokeSuspend")
public final class RefreshUserCredentialJob$Complete extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
   public final RedditOauthActivity activity;
   public final Ref.ObjectRef<Oauth> oauth;
   public final Ref.ObjectRef<String> errorMessage;

   @Override
   public Object invoke(Object scope, Object continuation) {
      // Each invoke builds a new instance bound to the given continuation and runs its body
      // directly, returning Unit.
      RefreshUserCredentialJob$Complete job = new RefreshUserCredentialJob$Complete(this.activity, this.oauth, this.errorMessage, (kotlin.coroutines.Continuation)continuation);
      kotlin.Unit unit = kotlin.Unit.INSTANCE;
      job.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows if the job was resumed with a failure result.
      kotlin.ResultKt.throwOnFailure(result);
      this.activity.setLoading(false);
      // Both checks must pass; a valid oauth that is not a user credential still shows the error.
      if (((Oauth)this.oauth.element).isValid() && ((Oauth)this.oauth.element).isUserCredential()) {
         this.activity.finish();
      } else {
         this.activity.showError("Cannot get user credential oauth.\n" + this.errorMessage.element);
      }

      return kotlin.Unit.INSTANCE;
   }

   @Override
   public final kotlin.coroutines.Continuation<kotlin.Unit> create(Object value, kotlin.coroutines.Continuation<?> continuation) {
      return (kotlin.coroutines.Continuation<kotlin.Unit>)(kotlin.coroutines.Continuation)new RefreshUserCredentialJob$Complete(this.activity, this.oauth, this.errorMessage, (kotlin.coroutines.Continuation)continuation);
   }

   public RefreshUserCredentialJob$Complete(RedditOauthActivity activity, Ref.ObjectRef<Oauth> oauth, Ref.ObjectRef<String> errorMessage, kotlin.coroutines.Continuation<? super RefreshUserCredentialJob$Complete> continuation) {
      super(2, (kotlin.coroutines.Continuation)continuation);
      this.activity = activity;
      this.oauth = oauth;
      this.errorMessage = errorMessage;
   }
}
