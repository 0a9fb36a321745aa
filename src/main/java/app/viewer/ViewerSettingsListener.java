/*
 * Applies one viewer display toggle, chosen by settingId, to the pager's current player. If the
 * unified-playback preference includes that toggle, the change also reaches the other loaded
 * items. Ids 0, 1 and 2 handle mirror, flip and auto-play, and every other id sets the background
 * colour. Each branch changes the current player first, then reads the unified settings set from
 * AppConfig.prefs, falling back to the default array, and checks it for the toggle's own setting
 * name. Nothing happens without a current player, and a null AppConfig field throws an
 * UninitializedPropertyAccessException naming it.
 */
package app.viewer;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.CompoundButton;

import app.core.AppConfig;
import com.zalvatro.storage.view.ViewerPagerFragment;
import player.BasePlayer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ViewerSettingsListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Picks the branch in onCheckedChanged and is fixed by the constructor.
     */
    public final int settingId;

    public final ViewerPagerFragment fragment;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(this.settingId) {
            case 0: {
                ViewerPagerFragment fragment = this.fragment;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                // With no current player the branch does nothing at all, and preferences are not
                // read.
                BasePlayer basePlayer = fragment.getCurrentPlayer();
                if(basePlayer != null) {
                    // The current player always changes, whether or not the setting is unified.
                    basePlayer.getDisplayController().setMirrored(isChecked);

                    SharedPreferences pref = AppConfig.prefs;
                    if(pref != null) {
                        String keyUnifyPlaybackSettings = AppConfig.keyUnifyPlaybackSettings;
                        if(keyUnifyPlaybackSettings != null) {
                            String[] unifiedPlaybackSettings = AppConfig.defaultUnifiedPlaybackSettings;
                            if(unifiedPlaybackSettings != null) {
                                // The fallback set is built from the default array, with its
                                // capacity sized by mapCapacity for the array length; getStringSet
                                // returns it when the key has never been written.
                                HashSet hashSet = new HashSet(kotlin.collections.MapsKt.mapCapacity(unifiedPlaybackSettings.length));
                                kotlin.collections.ArraysKt.toCollection(unifiedPlaybackSettings, hashSet);
                                Set<String> playbackSettings = pref.getStringSet(keyUnifyPlaybackSettings, hashSet);
                                // A null result throws here rather than at contains below.
                                kotlin.jvm.internal.Intrinsics.checkNotNull(playbackSettings);

                                String unifiedPlaybackSettingMirror = AppConfig.unifiedPlaybackMirrorSetting;
                                if(unifiedPlaybackSettingMirror != null) {
                                    boolean shouldUnifyMirror = playbackSettings.contains(unifiedPlaybackSettingMirror);
                                    MirrorStateSaver unifyPlaybackAction = new MirrorStateSaver(basePlayer);

                                    // Only when the mirror setting name is in the set does the
                                    // saver run and the change spread; otherwise only the current
                                    // player was changed.
                                    if (shouldUnifyMirror) {
                                        // The saver built on the current player runs before the
                                        // loop, and the loop then copies BasePlayer.sharedMirror
                                        // into each other holder's player.
                                        unifyPlaybackAction.invoke();

                                        Iterable<ViewerItemFragment> items = fragment.getViewModel().holders.values();
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(items, "itemFragments.values");

                                        Iterator<ViewerItemFragment> iterator = items.iterator();

                                        while(iterator.hasNext()) {
                                            ViewerItemFragment item = iterator.next();
                                            // areEqual tolerates null, so when currentHolder is
                                            // null every holder is updated; otherwise the current
                                            // one is skipped because its player was already set
                                            // above.
                                            if (!kotlin.jvm.internal.Intrinsics.areEqual(item, fragment.getViewModel().currentHolder)) {
                                                BasePlayer player = item.getPlayer();
                                                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "it");
                                                player.setMirrored(BasePlayer.sharedMirror);
                                            }
                                        }
                                        return;
                                    }

                                    return;
                                }

                                // Reached when the mirror setting name is null; each null
                                // AppConfig field further out throws the same way with its own
                                // name.
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("UNIFIED_PLAYBACK_SETTING_MIRROR");
                                throw null;
                            }

                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("DEFAULT_UNIFIED_PLAYBACK_SETTINGS");
                            throw null;
                        }

                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("KEY_UNIFY_PLAYBACK_SETTINGS");
                        throw null;
                    }

                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("pref");
                    throw null;
                }

                // Reached when the pager has no current player.
                return;
            }
            // Flip branch, with the same steps as the mirror branch but using setFlipped, the flip
            // setting name, FlipStateSaver and BasePlayer.sharedFlip.
            case 1: {
                ViewerPagerFragment fragment = this.fragment;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                BasePlayer basePlayer = fragment.getCurrentPlayer();
                if(basePlayer != null) {
                    basePlayer.getDisplayController().setFlipped(isChecked);

                    SharedPreferences pref = AppConfig.prefs;
                    if(pref != null) {
                        String keyUnifyPlaybackSettings = AppConfig.keyUnifyPlaybackSettings;
                        if(keyUnifyPlaybackSettings != null) {
                            String[] unifiedPlaybackSettings = AppConfig.defaultUnifiedPlaybackSettings;
                            if(unifiedPlaybackSettings != null) {
                                HashSet hashSet = new HashSet(kotlin.collections.MapsKt.mapCapacity(unifiedPlaybackSettings.length));
                                kotlin.collections.ArraysKt.toCollection(unifiedPlaybackSettings, hashSet);
                                // Same fallback lookup as the mirror branch: the default array is
                                // used when the key is absent.
                                Set<String> playbackSettings = pref.getStringSet(keyUnifyPlaybackSettings, hashSet);
                                kotlin.jvm.internal.Intrinsics.checkNotNull(playbackSettings);

                                String unifiedPlaybackSettingFlip = AppConfig.unifiedPlaybackFlipSetting;
                                if(unifiedPlaybackSettingFlip != null) {
                                    boolean shouldUnifyFlip = playbackSettings.contains(unifiedPlaybackSettingFlip);
                                    FlipStateSaver flipAction = new FlipStateSaver(basePlayer);

                                    if (shouldUnifyFlip) {
                                        flipAction.invoke();

                                        Iterable<ViewerItemFragment> items = fragment.getViewModel().holders.values();
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(items, "itemFragments.values");

                                        Iterator<ViewerItemFragment> iterator = items.iterator();

                                        while(iterator.hasNext()) {
                                            ViewerItemFragment item = iterator.next();
                                            if (!kotlin.jvm.internal.Intrinsics.areEqual(item, fragment.getViewModel().currentHolder)) {
                                                BasePlayer player = item.getPlayer();
                                                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "it");
                                                // Other holders take BasePlayer.sharedFlip, read
                                                // after flipAction has run.
                                                player.setFlipped(BasePlayer.sharedFlip);
                                            }
                                        }
                                        return;
                                    }

                                    return;
                                }

                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("UNIFIED_PLAYBACK_SETTING_FLIP");
                                throw null;
                            }

                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("DEFAULT_UNIFIED_PLAYBACK_SETTINGS");
                            throw null;
                        }

                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("KEY_UNIFY_PLAYBACK_SETTINGS");
                        throw null;
                    }

                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("pref");
                    throw null;
                }

                return;
            }
            // Auto-play branch, where the switch is inverted: checked sets autoPlay to false and
            // unchecked sets it to true.
            case 2: {
                ViewerPagerFragment fragment = this.fragment;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                BasePlayer basePlayer = fragment.getCurrentPlayer();
                if(basePlayer != null) {
                    basePlayer.autoPlay = !isChecked;

                    SharedPreferences pref = AppConfig.prefs;
                    if(pref != null) {
                        String keyUnifyPlaybackSettings = AppConfig.keyUnifyPlaybackSettings;
                        if(keyUnifyPlaybackSettings != null) {
                            String[] unifiedPlaybackSettings = AppConfig.defaultUnifiedPlaybackSettings;
                            if(unifiedPlaybackSettings != null) {
                                HashSet hashSet = new HashSet(kotlin.collections.MapsKt.mapCapacity(unifiedPlaybackSettings.length));
                                kotlin.collections.ArraysKt.toCollection(unifiedPlaybackSettings, hashSet);
                                Set<String> playbackSettings = pref.getStringSet(keyUnifyPlaybackSettings, hashSet);
                                kotlin.jvm.internal.Intrinsics.checkNotNull(playbackSettings);

                                String unifiedPlaybackSettingFbf = AppConfig.unifiedPlaybackFbfSetting;
                                if(unifiedPlaybackSettingFbf != null) {
                                    boolean shouldUnifyFbf = playbackSettings.contains(unifiedPlaybackSettingFbf);
                                    AutoPlayStateSaver frameByFrameAction = new AutoPlayStateSaver(basePlayer);

                                    // When the Fbf setting name is in the set, the saver runs
                                    // first and each other holder's player then gets
                                    // BasePlayer.sharedAutoPlay.
                                    if (shouldUnifyFbf) {
                                        frameByFrameAction.invoke();

                                        Iterable<ViewerItemFragment> items = fragment.getViewModel().holders.values();
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(items, "itemFragments.values");

                                        Iterator<ViewerItemFragment> iterator = items.iterator();

                                        while(iterator.hasNext()) {
                                            ViewerItemFragment item = iterator.next();
                                            if (!kotlin.jvm.internal.Intrinsics.areEqual(item, fragment.getViewModel().currentHolder)) {
                                                BasePlayer player = item.getPlayer();
                                                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "it");
                                                player.autoPlay = BasePlayer.sharedAutoPlay;
                                            }
                                        }
                                        return;
                                    }

                                    return;
                                }

                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("UNIFIED_PLAYBACK_SETTING_FBF");
                                throw null;
                            }

                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("DEFAULT_UNIFIED_PLAYBACK_SETTINGS");
                            throw null;
                        }

                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("KEY_UNIFY_PLAYBACK_SETTINGS");
                        throw null;
                    }

                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("pref");
                    throw null;
                }

                return;
            }
            // Any settingId other than 0, 1 or 2, such as 3 or -1, lands here and sets the
            // background colour.
            default: {
                ViewerPagerFragment fragment = this.fragment;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                BasePlayer basePlayer = fragment.getCurrentPlayer();
                if(basePlayer != null) {
                    // Opaque white when checked, opaque black otherwise.
                    int backgroundColor = isChecked ? Color.WHITE : Color.BLACK;

                    basePlayer.setBackgroundColor(backgroundColor);

                    // Set current item fragment background
                    ViewerItemFragment item = fragment.getViewModel().currentHolder;
                    if(item != null) {
                        item.setBackgroundColor(backgroundColor);
                    }

                    SharedPreferences pref = AppConfig.prefs;
                    if(pref != null) {
                        String keyUnifyPlaybackSettings = AppConfig.keyUnifyPlaybackSettings;
                        if(keyUnifyPlaybackSettings != null) {
                            String[] unifiedPlaybackSettings = AppConfig.defaultUnifiedPlaybackSettings;
                            if(unifiedPlaybackSettings != null) {
                                HashSet hashSet = new HashSet(kotlin.collections.MapsKt.mapCapacity(unifiedPlaybackSettings.length));
                                kotlin.collections.ArraysKt.toCollection(unifiedPlaybackSettings, hashSet);
                                Set<String> playbackSettings = pref.getStringSet(keyUnifyPlaybackSettings, hashSet);
                                kotlin.jvm.internal.Intrinsics.checkNotNull(playbackSettings);

                                String unifiedPlaybackSettingWhiteBg = AppConfig.unifiedPlaybackWhiteBgSetting;
                                if(unifiedPlaybackSettingWhiteBg != null) {
                                    boolean shouldUnifyWhiteBackground = playbackSettings.contains(unifiedPlaybackSettingWhiteBg);

                                    // Spreading the colour to other items is left to
                                    // applyToOtherItems, which gets the unify flag and two
                                    // callbacks built from the same colour; for example, both
                                    // carry Color.WHITE when the switch is checked.
                                    fragment.applyToOtherItems(shouldUnifyWhiteBackground,
                                        new BackgroundColorSetter(backgroundColor),
                                        new BackgroundColorResetter(backgroundColor));

                                    return;
                                }

                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("UNIFIED_PLAYBACK_SETTING_WHITE_BG");
                                throw null;
                            }

                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("DEFAULT_UNIFIED_PLAYBACK_SETTINGS");
                            throw null;
                        }

                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("KEY_UNIFY_PLAYBACK_SETTINGS");
                        throw null;
                    }

                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("pref");
                    throw null;
                }

                return;
            }
        }

    }

    /**
     * fragment supplies the current player and view model, and id picks the branch.
     */
    public ViewerSettingsListener(ViewerPagerFragment fragment, int id) {
        this.settingId = id;
        this.fragment = fragment;
    }
}
