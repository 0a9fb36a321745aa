/*
 * Downloads a link's file in a suspend flow. It runs the CleanWebCacheDirCoroutine block on the IO
 * dispatcher, then suspends on downloadMedia, then posts DownloadState 2 with a FileItem, or -1
 * with the error.
 */
package app.explore

import android.net.Uri
import com.zalvatro.reddit.Link
import com.zalvatro.storage.data.FileItem
import com.zalvatro.storage.viewmodel.RedditListViewModel
import java.io.File
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

// Downloads the file behind the link and posts the result (or the error) to the view model.
internal suspend fun downloadLinkFile(viewModel: RedditListViewModel, link: Link)
{
	try {
		withContext(Dispatchers.IO, CleanWebCacheDirCoroutine(null) as suspend CoroutineScope.() -> Any?)
		// The lambda either returns the File directly or suspends until downloadMedia resumes the
		// continuation it was given.
		val file = suspendCoroutineUninterceptedOrReturn<File?> { RedditListViewModel.downloadMedia(viewModel, link, it) }
		val item = if (file != null) FileItem(file, Uri.parse(link.thumbnail), link.getTitle()) else null
		viewModel.downloadState.postValue(RedditListViewModel.DownloadState(2, "OK", item))
	} catch (e: CancellationException) {
		// Cancellation skips the final clear, so downloadJob is reset here before the exception is
		// rethrown.
		viewModel.downloadJob = null
		throw e
	} catch (e: Exception) {
		// Any other failure goes to both errorMessage and downloadState, using the exception's
		// full string form.
		viewModel.errorMessage.postValue("Failed to download item: $e")
		viewModel.downloadState.postValue(RedditListViewModel.DownloadState(-1, "Error: $e", null))
	}
	viewModel.downloadJob = null
}
