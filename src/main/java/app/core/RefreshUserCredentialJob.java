package app.core;

import com.zalvatro.reddit.RedditOauthApi;
import com.zalvatro.storage.RedditOauthActivity;

import app.function.p;
import util.collections.q_2;
import s2.g0_2;
import s2.z_2;

@d2.e_2(c = "com.zalvatro.storage.RedditOauthActivity$refreshRedditUserCredentialOauth$1", f = "RedditOauthActivity.kt", l = {}, m = "invokeSuspend")
public final class RefreshUserCredentialJob extends d2.i_2 implements p {
   public final String authCode;
   public final RedditOauthActivity activity;

   public RefreshUserCredentialJob(String authCode, RedditOauthActivity activity, b2.d_2<? super RefreshUserCredentialJob> continuation) {
      super(2, (b2.d_2)continuation);
      this.authCode = authCode;
      this.activity = activity;
   }

   @Override
   public Object invoke(Object scope, Object continuation) {
      RefreshUserCredentialJob job = new RefreshUserCredentialJob(this.authCode, this.activity, (b2.d_2)continuation);
      z1.m_2 unit = z1.m_2.a;
      job.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      s1.a_2.u(result);
      q_2 errorMessage = new q_2<>();
      q_2 oauth = new q_2<>();
      RedditOauthApi.Companion companion = RedditOauthApi.Companion;
      // Starting from the current OAuth means the completion step still has an object to check if
      // the exchange throws.
      oauth.d = companion.getOauth();

      try {
         oauth.d = companion.getUserCredentialOauthBlocked(this.authCode);
      } catch (Exception e) {
         // Only the message is kept. It may be null and then appears as the text "null" in the
         // error.
         errorMessage.d = e.getMessage();
      }

      z_2 dispatcher = g0_2.a;
      // The completion step receives the holders themselves and reads the values they contain at
      // this point.
      r2.a_2.s(r2.a_2.d(w2.m_2.a), null, 0, new RefreshUserCredentialJob$Complete(this.activity, oauth, errorMessage, null), 3, null);
      return z1.m_2.a;
   }

   @Override
   public final b2.d_2<z1.m_2> create(Object value, b2.d_2<?> continuation) {
      return (b2.d_2<z1.m_2>)(b2.d_2)new RefreshUserCredentialJob(this.authCode, this.activity, (b2.d_2)continuation);
   }
}
