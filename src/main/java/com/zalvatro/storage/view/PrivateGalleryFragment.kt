/*
 * Shows private content from a PrivateRepository and keeps the window FLAG_SECURE while the view
 * exists. When the protection preference is on and the device has a screen lock or biometrics,
 * loading waits for a BiometricPrompt. onResume picks between asking for a home directory,
 * authenticating, reloading or re-showing. onPause hides the content unless an item is being
 * opened and records whether it was visible. The selection menu adds permanent delete and unlock
 * actions behind a confirmation sheet.
 */
package com.zalvatro.storage.view

import app.explore.UnlockPrivateAction
import android.app.KeyguardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ActionMode
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.storage.document.AuthHelper
import com.zalvatro.storage.repository.PrivateRepository
import com.zalvatro.storage.widget.BottomSheetAlert
import com.google.android.material.snackbar.Snackbar
import com.dalvenor.huangwei.gifviewerfree.R
import app.core.AppConfig
import app.core.ArgsStore
import app.viewer.PrivateGalleryClickListener
import media.MediaItem2
import java.util.Locale

class PrivateGalleryFragment : ContentGalleryFragment() {

	/**
	 * Only the success callback sets this, so once unlocked the content stays visible for this
	 * fragment instance.
	 */
	private var isAuthenticated = false
	/**
	 * Blocks overlapping prompts; the auth callback clears it on either outcome.
	 */
	private var isAuthInProgress = false
	/**
	 * Set by playItems so the pause caused by opening the viewer does not hide the content.
	 */
	private var isOpeningItem = false
	private var protectionSnackbar: Snackbar? = null

	override fun createViewModelFactory(): ViewModelProvider.Factory {
		val argsStore = ArgsStore.getInstance(requireActivity())
		return ArgsStore.ViewModelFactory(argsStore, PrivateRepository(argsStore))
	}

	override fun getActionMenuRes(): Int {
		return R.menu.action_private_gallery
	}

	override fun isEditEnabled(): Boolean {
		return false
	}

	private fun isDeviceSecure(): Boolean {
		val context = requireContext()
		val myKM = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
		val biometricManager = BiometricManager.from(context)
		// The device counts as secure with a keyguard lock or with biometrics ready to
		// authenticate.
		return myKM.isKeyguardSecure || biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
	}

	override val emptyMessage: String get() {
		return getString(R.string.no_private_content_msg)
	}

	private fun isContentProtected(): Boolean {
		return (AppConfig.prefs.getBoolean(AppConfig.KEY_CONTENT_PROTECTION, true) && isDeviceSecure())
	}

	/**
	 * Whether this fragment has loaded the items itself, unlocked where protection applies. It is
	 * set when the fragment pauses; the view model outlives the fragment, so a new one starts unloaded.
	 */
	private var isLoaded = false

	private fun isContentVisible(): Boolean {
		// Same as !isContentProtected() || isAuthenticated.
		return !isContentProtected() || (isContentProtected() && isAuthenticated)
	}

	override fun onUriAccessUpdated() {
		if (isContentVisible()) {
			galleryViewModel.reload()
		}
	}

	fun authenticate() {
		if (isAuthInProgress) {
			Log.d("NaviFragment", "Authentication already in progress...")
			return
		}
		isAuthInProgress = true
		// Removes a leftover protection snackbar before prompting again.
		protectionSnackbar?.dismiss()

		val context = requireContext()
		val biometricPrompt = BiometricPrompt(this, ContextCompat.getMainExecutor(context), (AuthHelper.AuthCallback { result ->
			if (result) {
				isAuthenticated = true
				// Success makes lockOverlay visible and loads the items.
				binding.lockOverlay.visibility = View.VISIBLE
				galleryViewModel.reload()
			} else {
				// Failure leaves content hidden and shows an indefinite snackbar whose action is
				// handled by PrivateGalleryClickListener.
				protectionSnackbar = Snackbar.make(
					binding.materialActionViewsContainer, getString(R.string.private_content_is_protected_desc), Snackbar.LENGTH_INDEFINITE
				).addCallback(null).setAction(
					getString(R.string.verify), PrivateGalleryClickListener(this@PrivateGalleryFragment, 1)
				).also { it.show() }
			}
			isAuthInProgress = false
		}))
		val promptInfo = BiometricPrompt.PromptInfo.Builder().setTitle(context.getString(R.string.private_content_is_protected).uppercase(Locale.ROOT)).setSubtitle(context.getString(R.string.private_content_is_protected_desc))
			.setDeviceCredentialAllowed(true).build()
		biometricPrompt.authenticate(promptInfo)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// FLAG_SECURE stays on until onDestroyView clears it.
		requireActivity().window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

		// Suggests setting a lock only when protection is wanted but the device has none.
		if (!isDeviceSecure()) {
			if (AppConfig.prefs.getBoolean(AppConfig.KEY_CONTENT_PROTECTION, true)) {
				Snackbar.make(binding.materialActionViewsContainer, getString(R.string.private_content_can_be_protected), Snackbar.LENGTH_SHORT).addCallback(null).setAction(
					getString(R.string.ok), PrivateGalleryClickListener(this@PrivateGalleryFragment, 0)
				).also { it.show() }
			}
		}
	}

	override fun onResume() {
		super.onResume()
		val context1 = requireContext()
		// Missing URI access comes first; an unloaded fragment then authenticates or reloads; a
		// loaded one only re-shows visible content.
		if (ArgsStore.getInstance(context1).uriAccess == null) {
			showHomeDirDialog()
		} else if (!isLoaded) {
			if (isContentProtected()) {
				binding.lockOverlay.visibility = View.INVISIBLE
				authenticate()
			} else {
				binding.lockOverlay.visibility = View.VISIBLE
				galleryViewModel.reload()
			}
		} else if (isContentVisible()) {
			binding.lockOverlay.visibility = View.VISIBLE
		}
	}

	override fun onPause() {
		super.onPause()
		if (!isOpeningItem && isContentProtected()) {
			binding.lockOverlay.visibility = View.INVISIBLE
		}
		isOpeningItem = false
		// If the user left before unlocking, the next resume finds isLoaded false and prompts
		// again.
		isLoaded = isContentVisible()
	}

	override fun playItems(
		items: ArrayList<MediaItem2>, index: Int, selected: View?, sharedViewTag: Uri?, autoPlay: Boolean
	) {
		isOpeningItem = true
		super.playItems(items, index, selected, sharedViewTag, autoPlay)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
	}

	override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
		// The selection is captured before the confirm sheet, so the actions run on this copy even
		// if the selection changes.
		val clone = getSelectedItems()
		if (clone.isEmpty()) {
			Log.w("NaviFragment", "Selection is empty, user has cleared selection already, abort.")
			return true
		}

		val idActionDelete = menuItem.itemId
		if (idActionDelete == R.id.action_delete) {
			val context1 = requireContext()
			BottomSheetAlert.showForActionMode(context1, mode, getString(R.string.delete_item_permanently)) {
				galleryViewModel.deleteItems(clone)
			}
			return true
		} else if (idActionDelete == R.id.action_unlock_private) {
			val context2 = requireContext()
			BottomSheetAlert.showForActionMode(context2, mode, getString(R.string.private_item_unlock_confirm)) {
				val model = galleryViewModel
				// Launching the unlock task holds the view model's lock.
				synchronized(model) {
					model.launchTask(UnlockPrivateAction(model, clone))
				}
			}
			return true
		}
		// Other menu items go to the superclass, but the result is always true.
		super.onActionItemClicked(mode, menuItem)
		return true
	}

	companion object {
		const val DEFAULT_INDEX2 = 0
	}
}
