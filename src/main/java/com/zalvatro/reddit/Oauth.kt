/*
 * Holds an OAuth token parsed by Gson, with defaults for missing fields. It stamps its creation
 * time so that isValid() can compare elapsed time with expires_in.
 */
package com.zalvatro.reddit

import com.google.gson.annotations.SerializedName

data class Oauth(
    @SerializedName("access_token") val accessToken: String = "",
    @SerializedName("token_type") val tokenType: String = "",
    @SerializedName("expires_in") val validDuration: Long = -1
) {
    val updatedTime = System.currentTimeMillis()
    var scope: String = "read"
    @SerializedName("refresh_token")
    var refreshToken: String = ""
    var isUserCredential = false
        private set

    /**
     * Returns the same instance, so it can be chained right after parsing.
     */
    fun markAsUserCredentialOauth(): Oauth {
        isUserCredential = true
        return this
    }

    /**
     * expires_in is in seconds, so 3600 stays valid for one hour after updatedTime, while the
     * default -1 is never valid.
     */
    fun isValid() =
        accessToken.isNotEmpty() && System.currentTimeMillis() < updatedTime + validDuration * 1000

}
