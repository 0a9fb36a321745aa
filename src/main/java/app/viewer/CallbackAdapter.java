/*
 * Adapts stored pairs of objects to three callback interfaces: a toolbar menu click, a preference
 * click and an ExoPlayer ListenerSet event. Each constructor fixes kind and stores the two objects
 * its handler needs, and the handler casts them back. Kind 0 serves the paste toolbar of an
 * ItemBrowseFragment. Kind 1 serves a settings switch that requests biometric or device-credential
 * authentication. Kinds 3 to 10 forward one analytics event to each listener. Only the handler
 * that matches the constructor may be called, because the others cast the fields to unrelated
 * types.
 */
package app.viewer;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.zalvatro.storage.view.SettingsFragment;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoSize;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.Locale;

import app.storage.document.AuthHelper;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackAdapter implements Toolbar.OnMenuItemClickListener, Preference.OnPreferenceClickListener, ListenerSet.Event {
    // Selects which of the implemented callbacks this instance serves; fixed by the constructor used.
    public final int kind;
    /**
     * The first stored object, which is the paste action, the switch or the event time, depending
     * on kind.
     */
    public final Object target;
    /**
     * The second stored object, which is the browse fragment, the settings fragment or the event
     * payload.
     */
    public final Object argument;

    /**
     * ListenerSet calls this once per registered listener, so callback is each AnalyticsListener
     * in turn, and each receives the same event time and payload.
     */
    @Override
    public void invoke(Object callback) {
        // Kinds 3 to 10 come from the EventTime constructors, and each passes its stored payload
        // to the matching AnalyticsListener method. The default branch casts argument to
        // Player.Commands, which matches kind 10.
        switch (kind) {
            case 3:
                ((AnalyticsListener)callback).onMetadata(
                        (AnalyticsListener.EventTime)target, (Metadata)argument);
                return;
            case 4:
                ((AnalyticsListener)callback).onPlayerError(
                        (AnalyticsListener.EventTime)target,
                        (PlaybackException)argument);
                return;
            case 6:
                ((AnalyticsListener)callback).onVideoSizeChanged(
                        (AnalyticsListener.EventTime)target,
                        (VideoSize)argument);
                return;
            case 7:
                ((AnalyticsListener)callback).onTracksChanged(
                        (AnalyticsListener.EventTime)target,
                        (Tracks)argument);
                return;
            case 8:
                ((AnalyticsListener)callback).onPlaybackParametersChanged((AnalyticsListener.EventTime)target,
                        (PlaybackParameters)argument);
                return;
            case 9:
                ((AnalyticsListener)callback).onAudioAttributesChanged((AnalyticsListener.EventTime)target,
                        (AudioAttributes)argument);
                return;
            case 10:
            default:
                ((AnalyticsListener)callback).onAvailableCommandsChanged(
                        (AnalyticsListener.EventTime)target,
                        (Player.Commands)argument);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Correct only for instances built with the Function0 constructor, kind 0.
        Function0 performPasteOp = (Function0)target;
        ItemBrowseFragment ItemBrowseFragment =  (ItemBrowseFragment)argument;
        Intrinsics.checkNotNullParameter(performPasteOp, "$performPasteOp");
        Intrinsics.checkNotNullParameter(ItemBrowseFragment, "this$0");
        boolean hideToolbar;
        // The paste action's boolean result decides whether the toolbar hides; a paste that
        // returns false keeps it shown. Close always hides it, and any other item leaves it as it
        // is.
        if (menuItem.getItemId() == R.id.menu_paste) {
            hideToolbar = ((Boolean)performPasteOp.invoke()).booleanValue();
        } else if (menuItem.getItemId() == R.id.menu_close) {
            hideToolbar = true;
        } else {
            hideToolbar = false;
        }
        if (hideToolbar) {
            ItemBrowseFragment.hidePasteToolbar();
        }
        // Returns true for every item, so the click counts as handled even when the id matches
        // neither entry.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat)target;
        Fragment settingsFragment = (SettingsFragment)argument;
        Intrinsics.checkNotNullParameter(switchPreference, "$switchPreference");
        Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
        // The switch is checked before authentication starts, and SwitchCheckedCallback receives
        // the same switch for the authentication outcome.
        switchPreference.setChecked(true);
        SwitchCheckedCallback authenticationCallback = new SwitchCheckedCallback(switchPreference);
        Intrinsics.checkNotNullParameter(settingsFragment, "fragment");
        Intrinsics.checkNotNullParameter(authenticationCallback, "authCallback");
        Context requireContext = settingsFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(
                requireContext,
                "fragment.requireContext()");
        // The prompt is bound to the settings fragment and delivers its callbacks on the context's
        // main executor; requireContext throws if the fragment is not attached.
        BiometricPrompt biometricPrompt =
                new BiometricPrompt(settingsFragment,
                        ContextCompat.getMainExecutor(requireContext),
                        new AuthHelper.AuthCallback(authenticationCallback));
        // The title is upper-cased with Locale.ROOT, so its letters do not change with the device
        // locale. Device credentials are allowed in place of biometrics.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(requireContext
                        .getString(R.string.private_content_is_protected)
                        .toUpperCase(Locale.ROOT))
                .setSubtitle(
                        requireContext.getString(R.string.private_content_is_protected_desc))
                .setDeviceCredentialAllowed(true)
                .build();
        Intrinsics.checkNotNullExpressionValue(promptInfo,
                "Builder()\n              \u2026\n                .build()");
        // authenticate returns immediately, and the outcome arrives later through
        // AuthHelper.AuthCallback.
        biometricPrompt.authenticate(promptInfo);
        return true;
    }

    /**
     * Kind 0 is the paste toolbar menu listener.
     */
    public CallbackAdapter(Function0 function, ItemBrowseFragment ItemBrowseFragment) {
        this.kind = 0;
        this.target = function;
        this.argument = ItemBrowseFragment;
    }

    /**
     * Kind 1 is the preference click listener for the given switch.
     */
    public CallbackAdapter(SwitchPreferenceCompat switchPreference, SettingsFragment SettingsFragment) {
        this.kind = 1;
        this.target = switchPreference;
        this.argument = SettingsFragment;
    }

    /**
     * Kinds 3 to 10 each pair an event time with one payload type, and every value matches a case
     * in invoke.
     */
    public CallbackAdapter(AnalyticsListener.EventTime eventTime, Metadata metadata) {
        this.kind = 3;
        this.target = eventTime;
        this.argument = metadata;
    }

    public CallbackAdapter(AnalyticsListener.EventTime eventTime, PlaybackException playbackException) {
        this.kind = 4;
        this.target = eventTime;
        this.argument = playbackException;
    }

    public CallbackAdapter(AnalyticsListener.EventTime eventTime, VideoSize video) {
        this.kind = 6;
        this.target = eventTime;
        this.argument = video;
    }

    public CallbackAdapter(AnalyticsListener.EventTime eventTime, Tracks tracks) {
        this.kind = 7;
        this.target = eventTime;
        this.argument = tracks;
    }

    public CallbackAdapter(AnalyticsListener.EventTime eventTime, PlaybackParameters parameters) {
        this.kind = 8;
        this.target = eventTime;
        this.argument = parameters;
    }

    public CallbackAdapter(AnalyticsListener.EventTime eventTime, AudioAttributes audioAttributes) {
        this.kind = 9;
        this.target = eventTime;
        this.argument = audioAttributes;
    }

    public CallbackAdapter(AnalyticsListener.EventTime eventTime, Player.Commands availableCommands) {
        this.kind = 10;
        this.target = eventTime;
        this.argument = availableCommands;
    }

}
