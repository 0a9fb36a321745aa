package com.zalvatro.reddit

import android.util.Log
import com.dalvenor.huangwei.gifviewerfree.R
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface RedditApi {
    /**
     * Unlike getSubRedditInfo, this template adds no "r/" prefix; Retrofit leaves a null after out
     * of the query.
     */
    @Headers("User-Agent: RetrofitReddit-Test-App")
    @GET("{subreddit}/{sort}/.json")

    fun listSubReddit(@Path("subreddit") subreddit:String,
    @Path("sort") sort: String = "hot",
                      @Query("limit") limit: Int = 100,
                      @Query("after") after: String? = null
    ) : Call<SubRedditLinkList>

    @Headers("User-Agent: RetrofitReddit-Test-App")
    @GET("r/{subreddit}/about")
   fun getSubRedditInfo(@Path("subreddit") subreddit:String) : Call<SubRedditInfoPack>

    @Headers("User-Agent: RetrofitReddit-Test-App")
    @GET("subreddits/search.json")
    fun searchSubReddit(@Query("q") q: String,
                        @Query("limit") limit: Int = 100,
                        @Query("after") after: String? = null,
                        @Query("include_over_18") includeOver18: String = "on")
    : Call<SubRedditSearchResult>

    companion object {

        fun create(): RedditApi {

            // define an interceptor that gets the auth object from the oauth component
            // and adds it to the header
            val authorizationInterceptor = Interceptor { chain ->
                // get the original request and build a new one from it after adding the oauth object as an
                // authorization header
                val originalRequest = chain.request()
                // Read on every request, so each call sends whatever token the oauth object holds
                // at that moment.
                val oauth = RedditOauthApi.appOnlyOauthBlocked
                // For example, type "bearer" and token "abc" give the header value "bearer abc".
                val token = oauth.tokenType + " " + oauth.accessToken
                Log.d("XXX", "Got Authorization from Reddit oauth object")
                val updatedRequest = originalRequest.newBuilder()
                    .addHeader("Authorization", token)
                    .build()
                // proceed with request chain adding in our new builder
                chain.proceed(updatedRequest)
            }

            val httpBuilder = OkHttpClient.Builder()
            // add a debug interceptor and then our authorization interceptor
            val loggingInterceptor = HttpLoggingInterceptor()
            // Logging runs first and records the request before the Authorization header is added,
            // so the token stays out of the log; BODY level still logs whole responses.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            httpBuilder.addInterceptor(loggingInterceptor)
            // add my interceptor after the debug one
            httpBuilder.addInterceptor(authorizationInterceptor)


            val client = httpBuilder.build()
            val retrofit =  Retrofit.Builder()
                .baseUrl(RedditOauthApi.serverUrl(R.string.key_reddit_api_url, R.string.reddit_api_url))
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .client(client)
                .build()
            return retrofit.create(RedditApi::class.java)
        }

        // blocking network call
        fun getSubRedditInfoBlocked(subReddit:String):SubRedditInfo?
        {
            // execute() runs on the calling thread, so call this off the main thread; a non-2xx
            // response has a null body, so this returns null.
            return create().getSubRedditInfo(subReddit).execute().body()?.data
        }
    }
}
