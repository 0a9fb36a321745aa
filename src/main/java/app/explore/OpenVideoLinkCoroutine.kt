/*
 * Resolves a link to a media URL and posts it as an MP4 OrdinaryItem with the link's title and
 * thumbnail. On failure it posts DownloadState -1 instead. It mirrors downloadLinkFile: the same
 * cache-dir block on IO first, downloadJob cleared on every exit, and cancellation rethrown.
 */
package app.explore

import android.net.Uri
import media.FileType
import com.zalvatro.reddit.Link
import com.zalvatro.storage.data.OrdinaryItem
import com.zalvatro.storage.viewmodel.RedditListViewModel
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

// Resolves the video url of the link and posts a playable item (or the error) to the view model.
internal suspend fun openVideoLink(viewModel: RedditListViewModel, link: Link)
{
	try {
		withContext(Dispatchers.IO, CleanWebCacheDirCoroutine(null) as suspend CoroutineScope.() -> Any?)
		// Suspends until resolveMediaUrl resumes with a non-null String, unless the lambda returns
		// the URL directly.
		val url = suspendCoroutineUninterceptedOrReturn<String> { RedditListViewModel.resolveMediaUrl(viewModel, link, it) }
		val uri = Uri.parse(url)
		val item = OrdinaryItem(link.getTitle(), FileType.MP4, uri, "", 0, 0, Uri.parse(link.thumbnail))
		viewModel.downloadState.postValue(RedditListViewModel.DownloadState(2, "OK", item))
	} catch (e: CancellationException) {
		viewModel.downloadJob = null
		throw e
	} catch (e: Exception) {
		// Only e.message is shown here, so an exception without a message prints as "null".
		viewModel.errorMessage.postValue("Failed to parse video url: ${e.message}")
		viewModel.downloadState.postValue(RedditListViewModel.DownloadState(-1, "Error: ${e.message}", null))
	}
	viewModel.downloadJob = null
}
