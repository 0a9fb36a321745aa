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
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.Locale;

import app.storage.document.AuthHelper;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * One class serving several unrelated callback interfaces. Each constructor stores a kind along
 * with a target and an argument whose types fit one specific method. Calling a method that does
 * not match the constructor fails on its casts.
 */
public final class CallbackAdapter implements Toolbar.OnMenuItemClickListener, Preference.OnPreferenceClickListener, SynchronizationGuard.CriticalSection, ListenerSet.Event, ListenerSet.IterationFinishedEvent, j1.a_2.a_3, TransportScheduleCallback {
    // Selects which of the implemented callbacks this instance serves; fixed by the constructor used.
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Kind 11 forwards the event to first and then to second. If first throws, second is not
     * called.
     */
    @Override
    public void b(j1.b_2 event) {
        j1.a_2.a_3<Object> listener = m0.s_2.c;
        j1.a_2.a_3 primaryListener = (j1.a_2.a_3)target;
        j1.a_2.a_3 secondaryListener = (j1.a_2.a_3)argument;
        primaryListener.b(event);
        secondaryListener.b(event);
    }

    @Override
    public void invoke(Object callback) {
        // Kinds 3 to 10 come from the EventTime constructors, and each passes its stored payload
        // to the matching AnalyticsCollector helper. The default branch casts argument to
        // Player.Commands, which matches kind 10.
        switch (kind) {
            case 3:
                AnalyticsCollector.v(
                        (AnalyticsListener.EventTime)target, (Metadata)argument, (AnalyticsListener)callback);
                return;
            case 4:
                AnalyticsCollector.a(
                        (AnalyticsListener.EventTime)target,
                        (PlaybackException)argument,
                        (AnalyticsListener)callback);
                return;
            case 6:
                AnalyticsCollector.P(
                        (AnalyticsListener.EventTime)target,
                        (VideoSize)argument,
                        (AnalyticsListener)callback);
                return;
            case 7:
                AnalyticsCollector.w(
                        (AnalyticsListener.EventTime)target,
                        (TracksInfo)argument,
                        (AnalyticsListener)callback);
                return;
            case 8:
                AnalyticsCollector.m((AnalyticsListener.EventTime)target,
                        (PlaybackParameters)argument, (AnalyticsListener)callback);
                return;
            case 9:
                AnalyticsCollector.E((AnalyticsListener.EventTime)target,
                        (AudioAttributes)argument,
                        (AnalyticsListener)callback);
                return;
            case 5:
            case 10:
            default:
                AnalyticsCollector.A(
                        (AnalyticsListener.EventTime)target,
                        (Player.Commands)argument,
                        (AnalyticsListener)callback);
        }
    }

    @Override
    public void invoke(Object callback, FlagSet flags) {
        AnalyticsCollector.h((AnalyticsCollector)target, (Player)argument, (AnalyticsListener)callback, flags);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Function0 performPasteOp = (Function0)target;
        ItemBrowseFragment ItemBrowseFragment =  (ItemBrowseFragment)argument;
        Intrinsics.checkNotNullParameter(performPasteOp, "$performPasteOp");
        Intrinsics.checkNotNullParameter(ItemBrowseFragment, "this$0");
        boolean hideToolbar;
        // Paste hides the toolbar only when the paste operation returns true. Close always hides
        // it, and other items leave it shown.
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
        // The click is always reported as handled, even for items this listener ignores.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat)target;
        Fragment settingsFragment = (SettingsFragment)argument;
        Intrinsics.checkNotNullParameter(switchPreference, "$switchPreference");
        Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
        // The switch is turned on before the prompt appears. What happens on the authentication
        // result is left to SwitchCheckedCallback.
        switchPreference.setChecked(true);
        SwitchCheckedCallback authenticationCallback = new SwitchCheckedCallback(switchPreference);
        Intrinsics.checkNotNullParameter(settingsFragment, "fragment");
        Intrinsics.checkNotNullParameter(authenticationCallback, "authCallback");
        Context requireContext = settingsFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(
                requireContext,
                "fragment.requireContext()");
        BiometricPrompt biometricPrompt =
                new BiometricPrompt(settingsFragment,
                        ContextCompat.getMainExecutor(requireContext),
                        new AuthHelper.AuthCallback(authenticationCallback));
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
        biometricPrompt.authenticate(promptInfo);
        return true;
    }

    @Override
    public Object execute() {
        return Uploader.c((Uploader)target, (TransportContext)argument);
    }

    @Override
    public void onSchedule(Exception exception) {
        TaskCompletionSource value = (TaskCompletionSource)target;
        r0.c0_2 argument = (r0.c0_2)this.argument;
        u0.a_2 handler = x0.a_2.c;
        // Kind 12 fails the task with the scheduling exception, or otherwise completes it with the
        // stored argument. The trySet calls do not throw if the task is already complete.
        if (exception != null) {
            value.trySetException(exception);
        } else {
            value.trySetResult(argument);
        }
    }

    public CallbackAdapter(Function0 function, ItemBrowseFragment ItemBrowseFragment) {
        this.kind = 0;
        this.target = function;
        this.argument = ItemBrowseFragment;
    }

    public CallbackAdapter(SwitchPreferenceCompat switchPreference, SettingsFragment SettingsFragment) {
        this.kind = 1;
        this.target = switchPreference;
        this.argument = SettingsFragment;
    }

    public CallbackAdapter(Uploader uploader, TransportContext persistedEvent) {
        this.kind = 2;
        this.target = uploader;
        this.argument = persistedEvent;
    }

    public CallbackAdapter(TaskCompletionSource taskSource, r0.c0_2 task) {
        this.kind = 12;
        this.target = taskSource;
        this.argument = task;
    }

    /**
     * This is the only constructor meant for the FlagSet overload of invoke.
     */
    public CallbackAdapter(AnalyticsCollector analyticsCollector, Player player) {
        this.kind = 5;
        this.target = analyticsCollector;
        this.argument = player;
    }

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

    public CallbackAdapter(AnalyticsListener.EventTime eventTime, TracksInfo tracksInfo) {
        this.kind = 7;
        this.target = eventTime;
        this.argument = tracksInfo;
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

    public CallbackAdapter(j1.a_2.a_3 first, j1.a_2.a_3 second) {
        this.kind = 11;
        this.target = first;
        this.argument = second;
    }

}
