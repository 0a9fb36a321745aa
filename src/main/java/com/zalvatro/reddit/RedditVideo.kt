/*
 * Holds a video's playback details, including fallback, scrubber, DASH and HLS addresses, size,
 * duration, GIF flag and transcoding status, all required.
 */
package com.zalvatro.reddit

data class RedditVideo(var fallback_url: String,
                       var height: Int,
                       var width: Int,
                       var scrubber_media_url:String,
                       var dash_url: String,
                       var duration: Long,
                       var hls_url: String,
                       var is_gif: Boolean,
                       var transcoding_status: String,
)
