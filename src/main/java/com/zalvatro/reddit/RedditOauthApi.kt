package com.zalvatro.reddit

import app.core.AppConfig
import com.zalvatro.omnigif.OmniApp
import com.dalvenor.huangwei.gifviewerfree.R
import com.google.gson.Gson
import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import java.io.IOException
import java.util.UUID

/**
 * Reddit's token endpoint. An installed app gets an app-only token for its device id, and a user
 * token for the authorization code that the sign-in page sends back.
 */
interface RedditOauthApi {
    @Headers("User-Agent: RetrofitReddit-Test-App")
    @FormUrlEncoded
    @POST("api/v1/access_token")
    fun getAppOnlyOauth(@Header("Authorization") authorization: String,
                        @Field("device_id") deviceId: String,
                        @Field("grant_type") grantType: String = "https://oauth.reddit.com/grants/installed_client"
    ) : Call<Oauth>

    @Headers("User-Agent: RetrofitReddit-Test-App")
    @FormUrlEncoded
    @POST("api/v1/access_token")
    fun getUserCredentialOauth(@Header("Authorization") authorization: String,
                               @Field("code") code: String,
                               @Field("redirect_uri") redirectUri: String,
                               @Field("grant_type") grantType: String = "authorization_code"
    ) : Call<Oauth>

    companion object {
        /**
         * The token the API requests carry: app-only at first, the user's once signed in.
         */
        @Volatile
        var oauth = Oauth()

        // blocking network call: the current token while it is valid, else a new app-only one
        val appOnlyOauthBlocked: Oauth
            @Synchronized get() {
                if (!oauth.isValid()) {
                    val response = create().getAppOnlyOauth(clientAuthorization(), deviceId()).execute()
                    oauth = response.body() ?: throw IOException("HTTP ${response.code()} ${response.message()}")
                }
                return oauth
            }

        // blocking network call: trades the authorization code for the user's token
        @Synchronized
        fun getUserCredentialOauthBlocked(code: String): Oauth {
            val response = create().getUserCredentialOauth(clientAuthorization(), code,
                OmniApp.INSTANCE.getString(R.string.reddit_oauth_redirect_uri)).execute()
            val body = response.body() ?: throw IOException("HTTP ${response.code()} ${response.message()}")
            val userOauth = body.markAsUserCredentialOauth()
            if (userOauth.isValid()) {
                oauth = userOauth
            }
            return userOauth
        }

        /**
         * Address of a Reddit server: the preference under keyRes, else the real one in defaultRes.
         */
        fun serverUrl(keyRes: Int, defaultRes: Int): String {
            val app = OmniApp.INSTANCE
            return AppConfig.prefs.getString(app.getString(keyRes), null) ?: app.getString(defaultRes)
        }

        /**
         * The page where the user signs in and allows the app to read; it sends the code to the
         * redirect uri along with state.
         */
        fun authorizeUrl(state: String): String {
            val app = OmniApp.INSTANCE
            return (serverUrl(R.string.key_reddit_www_url, R.string.reddit_www_url) + "api/v1/authorize.compact")
                .toHttpUrl().newBuilder()
                .addQueryParameter("client_id", app.getString(R.string.reddit_oauth_client_id))
                .addQueryParameter("response_type", "code")
                .addQueryParameter("state", state)
                .addQueryParameter("redirect_uri", app.getString(R.string.reddit_oauth_redirect_uri))
                .addQueryParameter("duration", "temporary")
                .addQueryParameter("scope", Oauth().scope)
                .build().toString()
        }

        private fun clientAuthorization(): String =
            Credentials.basic(OmniApp.INSTANCE.getString(R.string.reddit_oauth_client_id), "")

        // Reddit asks installed apps for a stable id of 20 to 30 characters per device.
        private fun deviceId(): String {
            AppConfig.prefs.getString(AppConfig.keyDevUuid, null)?.let { return it }
            val id = UUID.randomUUID().toString().replace("-", "").substring(0, 30)
            AppConfig.prefs.edit().putString(AppConfig.keyDevUuid, id).apply()
            return id
        }

        private fun create(): RedditOauthApi {
            val retrofit = Retrofit.Builder()
                .baseUrl(serverUrl(R.string.key_reddit_www_url, R.string.reddit_www_url))
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .client(OkHttpClient())
                .build()
            return retrofit.create(RedditOauthApi::class.java)
        }
    }
}
