/*
 * Routes LiveData updates to several unrelated receivers through one Observer. Each constructor
 * stores the receiver with a type code, and onChanged casts both the receiver and the emitted
 * value to the types that code expects. An instance must therefore observe only LiveData of the
 * matching kind: a Rect, a Boolean, a PlaybackState, a list of folder strings or a list of web
 * sources. Code 5 falls into the else branch. The longest branch, code 4, drives slideshow timing
 * in ViewerItemFragment: it works out a loop target on the first READY state, then advances the
 * pager once the player's loop count reaches it.
 */
package app.ui

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import app.core.AppConfig
import player.PlaybackState
import app.viewer.ViewerItemFragment
import com.zalvatro.mediaeditor.view.CropSettingsFragment
import com.zalvatro.omnigif.free.view.SubscriptionFragment
import com.zalvatro.storage.view.SettingsBlockedFoldersFragment
import com.zalvatro.storage.view.WebSourceFragment
import com.zalvatro.storage.widget.BottomSheetAlert
import com.google.android.material.snackbar.Snackbar
import com.dalvenor.huangwei.gifviewerfree.R

class LiveDataObserver : Observer<Any?> {
    constructor(dialogFragment: CropSettingsFragment) {
        this.type = 0
        this.dialogFragment = dialogFragment
    }

    /**
     * Each branch casts the value without a check, so a null or a value of another type throws.
     */
    override fun onChanged(`object`: Any?) {
        when (this.type) {
            0 -> {
                val fragment = this.dialogFragment as CropSettingsFragment
                val cropRect = `object` as Rect
                fragment.updateCropLabels(cropRect)
            }

            1 -> {
                val fragment = this.dialogFragment as SubscriptionFragment
                val loading = `object` as Boolean
                // The loading flag drives the refresh indicator; the rest runs only when loading
                // has finished (false).
                fragment.refreshHelper.setLoading(loading)
                if (!loading) {
                    fragment.skuAdapter.notifyDataSetChanged()
                    // With purchases present, an indefinite snackbar is shown whose Close action
                    // dismisses it through ClickDispatcher code 2.
                    if (fragment.getViewModel().hasPurchases()) {
                        val view = fragment.requireView()
                        val message = fragment.getString(R.string.subscription_available)
                        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                        snackbar.addCallback(null)
                        snackbar.setAction(view.context.getString(R.string.close), ClickDispatcher(snackbar))
                        snackbar.show()
                    }
                    val context: Context
                    val alertMessage: String
                    // Example: with 0 or 1 skuDetails the cannot-sync alert is shown even if
                    // purchases exist; with 3 and purchases the method returns without an alert;
                    // with 3 and no purchases the none-or-sync-error alert is shown.
                    if (fragment.getViewModel().skuDetails.size <= 1) {
                        context = fragment.requireContext()
                        alertMessage = fragment.getString(R.string.subscription_cannot_sync_from_googleplay)
                    } else {
                        if (fragment.getViewModel().hasPurchases()) {
                            return
                        }
                        context = fragment.requireContext()
                        alertMessage = fragment.getString(R.string.subscription_none_or_sync_error)
                    }
                    BottomSheetAlert.showMessage(context, alertMessage)
                }
            }

            2 -> {
                val progressDialog = this.dialogFragment as AlertDialog
                val playbackState = `object` as PlaybackState
                // The dialog is visible only while BUFFERING; every other state dismisses it.
                if (playbackState.state == PlaybackState.Status.BUFFERING) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }

            3 -> {
                val fragment = this.dialogFragment as SettingsBlockedFoldersFragment
                @Suppress("UNCHECKED_CAST")
                val folders = `object` as List<String>
                // The adapter's contents are replaced, not merged: it is cleared and then
                // refilled, so an empty list leaves it empty.
                fragment.listAdapter.clear()
                fragment.listAdapter.addAll(folders)
            }

            4 -> {
                val fragment = this.dialogFragment as ViewerItemFragment
                val playbackState = `object` as PlaybackState
                // On ERROR the spinner is swapped for the error view; in slideshow mode, and only
                // while the fragment is resumed, the pager skips ahead with true as its second
                // argument.
                if (playbackState.state == PlaybackState.Status.ERROR) {
                    fragment.binding.progressBar.visibility = View.GONE
                    fragment.binding.errorView.visibility = View.VISIBLE
                    if (fragment.pagerViewModel.infiniteScroll && fragment.isResumed) {
                        fragment.getPagerFragment().proceedToNextFrame(fragment.position, true)
                        Log.d(fragment.logTag(), "Player error during slideshow, skip to next page. ")
                    }
                } else {
                    // The play button is visible only while the player is not playing.
                    fragment.binding.playButton.visibility =
                        if (fragment.player.isPlaying) View.GONE else View.VISIBLE
                    val state = playbackState.state
                    // The spinner shows while buffering or idle unless the player is paused, so a
                    // paused video shows no spinner.
                    fragment.binding.progressBar.visibility =
                        if ((state == PlaybackState.Status.BUFFERING || state == PlaybackState.Status.IDLE) &&
                            !fragment.player.paused
                        ) View.VISIBLE else View.GONE
                    // The started flag makes the loop target be computed only on the first READY
                    // update for this fragment.
                    if (playbackState.state == PlaybackState.Status.READY && !fragment.started) {
                        // The preference is stored as a string with default "1"; text that is not
                        // a number makes toInt throw.
                        val loops = AppConfig.prefs.getString(AppConfig.KEY_SLIDESHOW_LOOPS, "1")!!.toInt()
                        val tag: String
                        val message: String
                        // Values below 1000 are used as the loop count directly, e.g. "3" gives
                        // pageState 3.
                        if (loops < 1000) {
                            fragment.pageState = loops
                            tag = fragment.logTag()
                            message = "Use configured slideshow loops = $loops"
                        } else {
                            // Values of 1000 and above are a total slideshow time in milliseconds
                            var duration = fragment.player.duration
                            // With no positive player duration, the static-image preference in
                            // seconds is turned into milliseconds, e.g. the default "5" gives
                            // 5000.
                            if (duration <= 0L) {
                                duration = AppConfig.prefs.getString(AppConfig.KEY_STATIC_IMAGE_DURATION, "5")!!
                                    .toLong() * 1000L
                            }
                            // Example: loops 10000 with duration 3000 gives ceil(3.33) = 4 loops;
                            // with the 5000 ms fallback it gives 2.
                            fragment.pageState = Math.ceil(loops.toDouble() / duration).toInt()
                            tag = fragment.logTag()
                            message = "Configured slideshow loops = " + loops + ", duration = " + duration +
                                ", final loop count = " + fragment.pageState
                        }
                        Log.d(tag, message)
                        fragment.started = true
                    }
                    if (fragment.started) {
                        if (fragment.pagerViewModel.infiniteScroll && fragment.isResumed) {
                            Log.d(
                                fragment.logTag(),
                                "Slideshow mode is on, current loop count = " + playbackState.currentLoopCount
                            )
                            // The check runs on every update after start, and the pager advances
                            // once currentLoopCount reaches pageState, with false as the second
                            // argument.
                            if (playbackState.currentLoopCount >= fragment.pageState) {
                                fragment.getPagerFragment().proceedToNextFrame(fragment.position, false)
                            }
                        }
                    }
                }
            }

            else -> {
                // Code 5 lands here: the adapter's webSources are replaced by the emitted list and
                // the adapter is told to redraw.
                val fragment = this.dialogFragment as WebSourceFragment
                @Suppress("UNCHECKED_CAST")
                val sources = `object` as ArrayList<Nothing>
                val adapter = fragment.adapter
                adapter.webSources.clear()
                adapter.webSources.addAll(sources)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The receiver; its real class is fixed by the constructor that also set type.
     */
    val dialogFragment: Any
    /**
     * Selects the onChanged branch and must match the receiver's class.
     */
    val type: Int

    constructor(dialogFragment: SubscriptionFragment) {
        this.type = 1
        this.dialogFragment = dialogFragment
    }

    constructor(dialogFragment: AlertDialog) {
        this.type = 2
        this.dialogFragment = dialogFragment
    }

    constructor(dialogFragment: SettingsBlockedFoldersFragment) {
        this.type = 3
        this.dialogFragment = dialogFragment
    }

    constructor(dialogFragment: WebSourceFragment) {
        this.type = 5
        this.dialogFragment = dialogFragment
    }

    constructor(dialogFragment: ViewerItemFragment) {
        this.type = 4
        this.dialogFragment = dialogFragment
    }
}
