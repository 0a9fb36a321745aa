package app.core;

import com.zalvatro.reddit.Oauth;
import com.zalvatro.storage.RedditOauthActivity;

import app.function.p;
import util.collections.q_2;

@d2.e_2(c = "com.zalvatro.storage.RedditOauthActivity$refreshRedditUserCredentialOauth$1$1", f = "RedditOauthActivity.kt", l = {}, m = "invokeSuspend")
public final class RefreshUserCredentialJob$Complete extends d2.i_2 implements p {
   public final RedditOauthActivity activity;
   public final q_2<Oauth> oauth;
   public final q_2<String> errorMessage;

   @Override
   public Object invoke(Object scope, Object continuation) {
      RefreshUserCredentialJob$Complete job = new RefreshUserCredentialJob$Complete(this.activity, this.oauth, this.errorMessage, (b2.d_2)continuation);
      z1.m_2 unit = z1.m_2.a;
      job.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      s1.a_2.u(result);
      // The loading state is cleared before either outcome is handled.
      this.activity.setLoading(false);
      // Success needs a token that is both valid and a user credential. A valid token of another
      // kind still shows the error.
      if (((Oauth)this.oauth.d).isValid() && ((Oauth)this.oauth.d).isUserCredential()) {
         this.activity.finish();
      } else {
         // If the exchange succeeded but the token is not a user credential, the message holder is
         // empty, so the text ends in "null".
         this.activity.showError("Cannot get user credential oauth.\n" + this.errorMessage.d);
      }

      return z1.m_2.a;
   }

   @Override
   public final b2.d_2<z1.m_2> create(Object value, b2.d_2<?> continuation) {
      return (b2.d_2<z1.m_2>)(b2.d_2)new RefreshUserCredentialJob$Complete(this.activity, this.oauth, this.errorMessage, (b2.d_2)continuation);
   }

   public RefreshUserCredentialJob$Complete(RedditOauthActivity activity, q_2<Oauth> oauth, q_2<String> errorMessage, b2.d_2<? super RefreshUserCredentialJob$Complete> continuation) {
      super(2, (b2.d_2)continuation);
      this.activity = activity;
      this.oauth = oauth;
      this.errorMessage = errorMessage;
   }
}
