/*
 * Looks up a subreddit name through the Reddit API and checks it against the known sources on the
 * calling thread. It adds the name when the lookup gives both an id and a url, then moves to the
 * main dispatcher. There the nested result class hides the progress indicator and either navigates
 * back or shows a snackbar with the error.
 */
package app.viewer

import androidx.navigation.fragment.findNavController
import app.storage.document.DialogUtils
import com.dalvenor.huangwei.gifviewerfree.R
import com.zalvatro.reddit.RedditApi
import com.zalvatro.reddit.SubRedditInfo
import com.zalvatro.storage.data.WebSource
import com.zalvatro.storage.view.AddSubRedditByNameFragment
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VerifySubRedditContinuation(
    private val subRedditName: String,
    private val fragment: AddSubRedditByNameFragment
) {

    fun invokeSuspend() {
        var errorMessage: String? = null
        var info: SubRedditInfo?
        try {
            info = RedditApi.getSubRedditInfoBlocked(subRedditName)
            val names = mutableListOf<String>()
            names.addAll(WebSource.DEFAULTS.map { it.baseUrl.lowercase() })
            names.addAll(WebSource.userAddedSources.map { it.baseUrl.lowercase() })
            // The match is case-insensitive against the base URLs of both default and user-added
            // sources, so a duplicate lands in the catch block, which sets the message and clears
            // info.
            if (subRedditName.lowercase() in names) {
                throw RuntimeException("already exists in the list")
            }
        } catch (e: Exception) {
            errorMessage = e.message ?: e.toString()
            info = null
        }
        // A null info from any failure skips adding, as does a result missing its id or url.
        if (info?.id != null && info?.url != null) {
            WebSource.addNewSubReddit(subRedditName)
        }
        // A new scope on Dispatchers.Main runs the UI step, since fragment views must be touched
        // on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            VerifyResultContinuation(fragment, info, subRedditName, errorMessage).invokeSuspend()
        }
    }

    private class VerifyResultContinuation(
        private val fragment: AddSubRedditByNameFragment,
        private val info: SubRedditInfo?,
        private val subRedditName: String,
        private val errorMessage: String?
    ) {

        suspend fun invokeSuspend() {
            fragment.showProgress(false, R.string.loading, null, null)
            if (info?.id != null && info?.url != null) {
                fragment.findNavController().navigateUp()
            } else {
                // A null errorMessage means the lookup succeeded but lacked an id or url, so it is
                // reported as "does not exist".
                DialogUtils.showSnackbarDefault(DialogUtils.INSTANCE,
                    fragment.requireView(),
                    String.format(
                        Locale.ROOT,
                        "Cannot verify or sub reddit '%s' : %s",
                        subRedditName,
                        if (errorMessage != null) errorMessage else "does not exist"
                    ),
                    0, null, null, 8
                )
            }
        }
    }
}
