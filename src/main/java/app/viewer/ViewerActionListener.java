/*
 * Runs one viewer control per click, chosen by the integer action fixed at construction, against
 * the ViewerPagerFragment it holds. Many branches act on the page's player from getCurrentPlayer()
 * and skip that work when it is null. Others work on the view model's item at the pager position
 * (edit, save, share, delete) or on the on-screen display widgets under fragment.binding.osd.
 * Preferences are read from AppConfig.prefs at click time, so a changed setting applies from the
 * next click on. Speed and scale changes can be copied to every other page's player when the
 * unified playback settings include them.
 */
package app.viewer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.zalvatro.storage.data.ContentItem;
import com.zalvatro.storage.data.DocumentItem;
import com.zalvatro.storage.data.FileItem;
import com.zalvatro.storage.data.PrivateItem;
import com.zalvatro.storage.view.ViewerPagerFragment;
import com.zalvatro.storage.viewmodel.ViewerPagerViewModel;
import com.zalvatro.storage.widget.BottomSheetAlert;
import com.dalvenor.huangwei.gifviewerfree.R;
import app.core.AppConfig;
import app.core.ArgsStore;
import app.storage.document.DialogClickListener;
import app.storage.document.DialogUtils;
import app.storage.document.DocumentUtils;
import app.storage.document.SaveInHomeDirectoryJob;
import media.MediaItem2;
import kotlin.jvm.internal.Intrinsics;
import player.BasePlayer;
import player.PlaybackController;
import app.explore.ViewerCurrentItemSetter;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds no state besides its two final fields, so each click reruns the chosen branch against the
 * fragment's state at that moment.
 */
public final class ViewerActionListener implements View.OnClickListener {

  /**
   * Values 0 to 18 pick a specific control; any other value falls to the default branch, which
   * toggles the additional speed settings group.
   */
  public final int action;
  public final ViewerPagerFragment fragment;

  public ViewerActionListener(ViewerPagerFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {

    switch (action) {
      case 0: {
        // Opens the edit screen for the item at the pager's current position, not for the view
        // model's currentItem.
        ArgsStore store = ArgsStore.getInstance(fragment.requireContext());
        FragmentActivity parent = fragment.requireActivity();
        store.openEditActivity(parent, fragment.getViewModel().getItem(fragment.viewPager.getCurrentItem()));
        return;
      }
      case 1: {
        // An upper bound of 0 or less is treated as unset, so updateRangeSlider runs before the
        // range bar is shown.
        if (fragment.binding.osd.rangebarRepeat.getValueTo() <= 0.0f) {
          fragment.updateRangeSlider();
        }
        fragment.binding.osd.btnRangeRepeat.setVisibility(View.GONE);
        fragment.binding.osd.btnFullLoop.setVisibility(View.VISIBLE);
        fragment.binding.osd.seekBarOsdPlayProgress.setVisibility(View.INVISIBLE);
        // 8388611 is Gravity.START, so the bar slides in from the start edge; only the visibility
        // change after this call is animated, while the changes above count as already applied.
        TransitionManager.beginDelayedTransition(fragment.binding.osd.osd, new Slide(8388611));
        fragment.binding.osd.rangebarRepeat.setVisibility(View.VISIBLE);
        return;
      }
      case 2: {
        BasePlayer player = fragment.getCurrentPlayer();
        if (player != null) {
          // The position is read before reset() and restored by seekTo below, so leaving
          // range-repeat mode keeps the playback place.
          long currentDuration = player.getPosition();
          player.reset();
          // if the item has changed, the duration needs to be reset
          if (((long) fragment.binding.osd.rangebarRepeat.getValueTo()) != player.getDuration()) {
            fragment.updateRangeSlider();
          }
          fragment.binding.osd.rangebarRepeat.setVisibility(View.INVISIBLE);
          // The two thumbs are widened back to the whole media, e.g. a duration of 12000 gives
          // thumbs at 0 and 12000.
          fragment.binding.osd.rangebarRepeat.setValues(kotlin.collections.CollectionsKt.listOf(new Float[]{0.0f, (float) player.getDuration()}));
          player.seekTo(currentDuration);
        }

        fragment.binding.osd.btnRangeRepeat.setVisibility(View.VISIBLE);
        fragment.binding.osd.btnFullLoop.setVisibility(View.GONE);
        // The progress bar slides in toward the end edge while the hidden range bar stays
        // invisible.
        TransitionManager.beginDelayedTransition(fragment.binding.osd.osd, new Slide(GravityCompat.END));
        fragment.binding.osd.seekBarOsdPlayProgress.setVisibility(View.VISIBLE);
        return;
      }
      case 3: {
        // infiniteScroll doubles as the slideshow flag: false starts the slideshow, true stops it.
        if (!fragment.getViewModel().infiniteScroll) {
          fragment.startSlideshow();
        } else {
          fragment.stopSlideshow();
        }
        return;
      }
      case 4: {
        BasePlayer player = fragment.getCurrentPlayer();
        if (player != null) {
          // cycles through the three loop states
          if (player.looping) {
            player.looping = false;
            player.keepScreenOn = false;
          } else {
            if (!player.keepScreenOn) {
              player.keepScreenOn = true;
              player.looping = false;
            } else {
              player.looping = true;
              player.keepScreenOn = false;
            }
          }
          fragment.updateDirectionIcon();
        }
        return;
      }
      case 5: {
        BasePlayer player = fragment.getCurrentPlayer();
        if (player != null) {
          // first rate above the current one, or the first rate when none is higher
          int nextToggleIndex = 0;
          // E.g. rates [0.5, 1, 2] at speed 1 stop at index 2 and pick 2.0; at speed 2 no rate is
          // higher, the loop runs out with nextToggleIndex still 0, and 0.5 is picked. An empty
          // list skips the loop.
          int lastIndex = player.playbackRates.size() - 1;
          if (lastIndex >= 0) {
            int index = 0;
            while (true) {
              int nextIndex = index + 1;
              if (((Number) player.playbackRates.get(index)).floatValue() > player.playbackSpeed) {
                nextToggleIndex = index;
                break;
              }
              if (nextIndex > lastIndex) {
                break;
              }
              index = nextIndex;
            }
          }
          player.setPlaybackSpeed(((Number) player.playbackRates.get(nextToggleIndex)).floatValue());
          SharedPreferences pref = AppConfig.prefs;
          String[] defaultSettings = AppConfig.defaultUnifiedPlaybackSettings;
          // The defaults are copied into a HashSet sized by mapCapacity so getStringSet has a
          // fallback when the preference was never written.
          HashSet<String> defaults = new HashSet<>(kotlin.collections.MapsKt.mapCapacity(defaultSettings.length));
          kotlin.collections.ArraysKt.toCollection(defaultSettings, defaults);
          Set<String> unifiedSettings = pref.getStringSet(AppConfig.keyUnifyPlaybackSettings, defaults);
          // Speed is only shared when the unified set contains the speed entry; otherwise the new
          // speed stays on this page.
          boolean unifySpeed = unifiedSettings.contains(AppConfig.unifiedPlaybackSpeedSetting);
          SpeedStateSaver syncAction = new SpeedStateSaver(player);
          if (unifySpeed) {
            syncAction.invoke();
            // Other pages receive BasePlayer.sharedSpeed once syncAction has run, not the rate
            // picked here. The current page is skipped by comparing with currentHolder.
            for (ViewerItemFragment itemFragment : fragment.getViewModel().holders.values()) {
              if (!Intrinsics.areEqual(itemFragment, fragment.getViewModel().currentHolder)) {
                itemFragment.getPlayer().setPlaybackSpeed(BasePlayer.sharedSpeed);
              }
            }
          }
        }
        // Both labels are refreshed even with no player, so they reflect whatever speed the page
        // currently has.
        fragment.updateSpeedLabel();
        fragment.updateSpeedSlider();
        return;
      }
      case 6: {
        BasePlayer player = fragment.getCurrentPlayer();
        if (player != null) {
          // first scale above the current one, or the first scale when none is higher
          int nextToggleIndex = 0;
          // Same wrap rule as the rate list, compared against the controller's scaleX rather than
          // player.playbackSpeed.
          int lastIndex = player.toggleScales.size() - 1;
          if (lastIndex >= 0) {
            int index = 0;
            while (true) {
              int nextIndex = index + 1;
              // E.g. scales [1, 2, 4] with scaleX at 2 pick 4; with scaleX at 4 none is higher and
              // the list wraps to 1.
              if (((Number) player.toggleScales.get(index)).floatValue() > player.getDisplayController().scaleX) {
                nextToggleIndex = index;
                break;
              }
              if (nextIndex > lastIndex) {
                break;
              }
              index = nextIndex;
            }
          }
          PlaybackController controller = player.getDisplayController();
          // The picked scale is applied to the current page through its display controller before
          // any sharing.
          controller.zoomTo(((Number) player.toggleScales.get(nextToggleIndex)).floatValue());
          SharedPreferences pref = AppConfig.prefs;
          String[] defaultSettings = AppConfig.defaultUnifiedPlaybackSettings;
          HashSet<String> defaults = new HashSet<>(kotlin.collections.MapsKt.mapCapacity(defaultSettings.length));
          kotlin.collections.ArraysKt.toCollection(defaultSettings, defaults);
          Set<String> unifiedSettings = pref.getStringSet(AppConfig.keyUnifyPlaybackSettings, defaults);
          // Checked separately from the speed entry, so scale and speed can be unified
          // independently of each other.
          boolean unifyScale = unifiedSettings.contains(AppConfig.unifiedPlaybackScaleSetting);
          ScaleStateSaver syncAction = new ScaleStateSaver(player);
          if (unifyScale) {
            syncAction.invoke();
            for (ViewerItemFragment itemFragment : fragment.getViewModel().holders.values()) {
              if (!Intrinsics.areEqual(itemFragment, fragment.getViewModel().currentHolder)) {
                // Other pages receive BasePlayer.sharedScale. The current page keeps the scale
                // chosen above.
                itemFragment.getPlayer().getDisplayController().zoomTo(BasePlayer.sharedScale);
              }
            }
          }
        }
        return;
      }
      case 7: {
        SharedPreferences pref = AppConfig.prefs;
        // When the orientation is to be kept, or on API 26, the picture is rotated inside the
        // player instead of turning the activity.
        if (pref.getBoolean(AppConfig.KEY_KEEP_SCREEN_ORIENTATION, true) || Build.VERSION.SDK_INT == 26) {
          BasePlayer player = fragment.getCurrentPlayer();
          if (player != null) {
            float f = 0.0f;
            // Toggles between two angles: an unrotated view goes to 90 degrees and a rotated one
            // returns to 0.
            if (!player.getDisplayController().isRotated()) {
              f = 90.0f;
            }
            player.getDisplayController().setRotation(f);
            player.onReset();
          }
        } else {
          // Flips the requested orientation from the current configuration: portrait asks for
          // landscape, and any other value, landscape or undefined, asks for portrait.
          int newOrientation = fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          fragment.requireActivity().setRequestedOrientation(newOrientation);
          fragment.binding.osdLayout.hideContent();
        }
        return;
      }
      case 8: {
        BasePlayer player = fragment.getCurrentPlayer();
        if (player != null) {
          long currentDuration2 = player.getPosition();
          long duration = player.getDuration();
          SharedPreferences pref = AppConfig.prefs;
          // The step is stored as a string; the default "0" selects the duration-based table
          // below, and text that is not a decimal long makes parseLong throw
          // NumberFormatException.
          String configured = pref.getString(AppConfig.keyForwardOperationUsage, "0");
          long replayingForward = Long.parseLong(configured);

          // no configured step: derive it from the duration
          if (replayingForward <= 0) {
            // Steps grow with media length: e.g. a duration of 45000 passes the 30000 bound and
            // stops at 60000, giving 10000; above 90000 the step is 30000, and a duration of 0 or
            // less takes the first branch, 1000.
            if (duration <= 10000) {
              replayingForward = 1000;
            } else if (duration <= 20000) {
              replayingForward = 3000;
            } else if (duration <= 30000) {
              replayingForward = 5000;
            } else if (duration <= 60000) {
              replayingForward = 10000;
            } else if (duration <= 90000) {
              replayingForward = 15000;
            } else {
              replayingForward = 30000;
            }
          }
          // The target is capped at the duration, e.g. position 55000 plus 10000 on 60000 of media
          // seeks to 60000; play() then resumes even if playback was paused.
          player.seekTo(Math.min(currentDuration2 + replayingForward, player.getDuration()));
          player.play();
        }
        return;
      }
      case 9: {
        BasePlayer player = fragment.getCurrentPlayer();
        if (player != null) {
          long currentDuration3 = player.getPosition();
          long duration2 = player.getDuration();
          SharedPreferences pref = AppConfig.prefs;
          String configured = pref.getString(AppConfig.keyReplayOperationUsage, "0");
          // Same parsing and default as the forward step, but read from the replay key so the two
          // directions can differ.
          long replayingBackward = Long.parseLong(configured);

          // no configured step: derive it from the duration
          if (replayingBackward <= 0) {
            if (duration2 <= 10000) {
              replayingBackward = 1000;
            } else if (duration2 <= 20000) {
              replayingBackward = 3000;
            } else if (duration2 <= 30000) {
              replayingBackward = 5000;
            } else if (duration2 <= 60000) {
              replayingBackward = 10000;
            } else if (duration2 <= 90000) {
              replayingBackward = 15000;
            } else {
              replayingBackward = 30000;
            }
          }
          // The target is floored at 0, e.g. position 2000 minus a 3000 step seeks to 0 rather
          // than a negative time.
          player.seekTo(Math.max(currentDuration3 - replayingBackward, 0));

          player.play();
        }
        return;
      }

      case 10: {
        SharedPreferences pref = AppConfig.prefs;
        // The direct save runs only when choosing a path is off and a home directory exists; every
        // other case falls through to the document picker below.
        if (!pref.getBoolean(AppConfig.KEY_CHOOSE_SAVE_PATH, false)) {
          Context context = fragment.requireContext();
          if (ArgsStore.getInstance(context).getHomeDirectory() != null) {
            BaseFragment.showProgress$default(fragment, true, R.string.saving, null, null, 12, null);

            // Save a copy of the current file into the configured folder
            ViewerPagerViewModel model = fragment.getViewModel();
            ViewerSaveCallback callback = new ViewerSaveCallback(fragment);
            // This path, like the picker path, saves the pager's current item. Both require the
            // item to be a FileItem.
            FileItem selectedItem = new FileItem(((FileItem) model.getItem(fragment.viewPager.getCurrentItem())).getFile(), null, null, 6, null);
            Application application = model.app;
            String saveDirectory = model.relativePath;
            // Without a relative path the copy goes into a folder named Downloads.
            String folder = saveDirectory == null ? "Downloads" : saveDirectory;
            ViewerCurrentItemSetter handler = new ViewerCurrentItemSetter(model, callback);
            // The job runs on the IO dispatcher in a new scope, so onClick returns at once and the
            // outcome reaches the fragment through handler, which wraps the view model and
            // ViewerSaveCallback.
            kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new SaveInHomeDirectoryJob(application, folder, selectedItem, handler, null));
            return;
          }
        }
        DocumentUtils documentUtils = DocumentUtils.INSTANCE;
        FileItem selectedItem = (FileItem) fragment.getViewModel().getItem(fragment.viewPager.getCurrentItem());
        String saveDirectory = fragment.getViewModel().relativePath;
        // The picker is seeded with the file's name and the relative path, or an empty string when
        // none is set; the result returns through the fragment's save launcher.
        Intent intent = documentUtils.createSaveIntent(fragment.requireContext(), selectedItem.getFileName(), saveDirectory == null ? "" : saveDirectory);
        fragment.getSaveLauncher().launch(intent);

        return;
      }

      case 11: {
        BasePlayer player = fragment.getCurrentPlayer();
        if (player != null) {
          // canPlay() decides between pause() and play().
          if (player.canPlay()) {
            player.pause();
          } else {
            player.play();
          }
        }
        // The icon is refreshed even without a player so it matches the state canPlay() reported.
        fragment.updatePlayPauseIcon();
        return;
      }
      case 12: {
        // Frame steps in either direction are left to the player; with no player the click does
        // nothing.
        BasePlayer baseMediaPlayer = fragment.getCurrentPlayer();
        if (baseMediaPlayer != null) {
          baseMediaPlayer.stepForward();
        }
        return;
      }
      case 13: {
        BasePlayer baseMediaPlayer2 = fragment.getCurrentPlayer();
        if (baseMediaPlayer2 != null) {
          baseMediaPlayer2.stepBackward();
        }
        return;
      }
      case 14: {
        // Moves one page back; the forward button below passes 1 to the same method.
        fragment.skipPage(-1);
        return;
      }
      case 15: {
        fragment.skipPage(1);
        return;
      }
      case 16: {
        MediaItem2 item;
        // With a relative path the view model's currentItem is shared instead of the item at the
        // pager position.
        if (fragment.getViewModel().hasRelativePath()) {
          item = fragment.getViewModel().currentItem;
        } else {
          item = fragment.getViewModel().getItem(fragment.viewPager.getCurrentItem());
        }
        if (item != null) {
          Intent intent2 = new Intent("android.intent.action.SEND");
          // The MIME type comes from the item type, the URI goes in the stream extra, and the name
          // serves as both the text extra and the chooser title.
          intent2.setType(MediaItem2.CREATOR.mimeTypeOf(item.getType()));
          intent2.putExtra("android.intent.extra.STREAM", item.getUri());
          intent2.putExtra("android.intent.extra.TEXT", item.getName());
          try {
            fragment.startActivity(Intent.createChooser(intent2, item.getName()));
            return;
          } catch (Exception e3) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append("Cannot share this content: ");
            sb4.append(e3.getMessage());
            Log.d("XXX", sb4.toString());
            return;
          }
        } else {
          return;
        }
      }
      case 17: {
        // Details are toggled only while a player exists; otherwise the click does nothing.
        if (fragment.getCurrentPlayer() != null) {
          boolean z;
          // A visible toolbar passes false to setDetailsVisible, a hidden one passes true.
          if (fragment.binding.osd.txtOsdDetailedInfo.getVisibility() == View.VISIBLE) {
            z = false;
          } else {
            z = true;
          }
          fragment.setDetailsVisible(z);
        }
        return;
      }
      case 18: {
        MediaItem2 currentItem = fragment.getViewModel().getItem(fragment.viewPager.getCurrentItem());
        // DocumentItem and PrivateItem are confirmed through an alert whose listener holds the
        // item and fragment; ContentItem goes through requestDelete with a one-URI list on API 30
        // and up, and through a bottom sheet below that; other item types are ignored.
        if (currentItem instanceof DocumentItem || (currentItem instanceof PrivateItem)) {
          DialogUtils dialogUtils = DialogUtils.INSTANCE;
          Context requireContext = fragment.requireContext();
          dialogUtils.showAlertRes(requireContext, R.string.warning, R.string.delete_item_permanently, new DialogClickListener(currentItem, fragment));
        } else if (currentItem instanceof ContentItem) {
          if (Build.VERSION.SDK_INT >= 30) {
            fragment.requestDelete(kotlin.collections.CollectionsKt.listOf(currentItem.getUri()), new ViewerRefreshCallback(fragment));
          } else {
            BottomSheetAlert.Companion companion2 = BottomSheetAlert.Companion;
            Context requireContext2 = fragment.requireContext();
            String string = fragment.getString(R.string.delete_item_permanently);
            companion2.showMessage(requireContext2, string, new DeleteItemAction(fragment, currentItem));
          }
        }
        return;
      }
      default: {
        boolean z2;
        // Visibility 0 is View.VISIBLE, so a visible group is hidden and an invisible or gone one
        // is shown.
        if (fragment.binding.osd.additionalSettings.groupOsdAdditionalSpeedSettings.getVisibility() == 0) {
          z2 = false;
        } else {
          z2 = true;
        }
        fragment.setSettingsVisible(z2);
        return;
      }
    }
  }
}
