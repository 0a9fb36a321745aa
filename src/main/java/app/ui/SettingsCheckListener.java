/*
 * Handles checkbox toggles for two screens, and the constructor used decides which: the frame-rate
 * settings (indexes 0 and 1, given by the caller) and the subreddit search (index 2). On the
 * frame-rate screen, a checked box disables its seek bar and rewrites view-model timing values
 * from the intervals list, using a seek bar's position, then refreshes that part of the UI. On the
 * search screen, the toggle stores the NSFW filter and may restart the current search.
 */
package app.ui;

import android.util.Log;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.zalvatro.mediaeditor.view.FpsSettingsFragment;
import com.zalvatro.mediaeditor.viewmodel.EditViewModel;
import com.zalvatro.storage.view.SearchSubRedditFragment;
import com.zalvatro.storage.viewmodel.SearchSubredditViewModel;

import java.util.ArrayList;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Index 0 handles the sample-interval box and 1 the frame-duration box. Any other index,
     * including values above 2, is treated as the search screen, and owner is cast to that
     * fragment.
     */
    public final int $SwitchIndex;

    public final Object owner;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch(this.$SwitchIndex) {
            case 0: {
                FpsSettingsFragment fpsFragment = (FpsSettingsFragment) owner;
                int flags = FpsSettingsFragment.STABLE;
                SeekBar sampleIntervalBar = fpsFragment.binding.trebleSeekBar;
                // A checked box turns the seek bar off, so enabled is the inverse of isChecked.
                boolean enabled = !isChecked;
                sampleIntervalBar.setEnabled(enabled);
                EditViewModel editViewModel = fpsFragment.getEditViewModel();
                editViewModel.sampleIntervalEnabled = enabled;
                int interval;
                // When enabled both fields keep chosenSampleInterval, otherwise both revert to
                // sourceFrameDuration.
                if (enabled) {
                    interval = editViewModel.chosenSampleInterval;
                } else {
                    interval = editViewModel.sourceFrameDuration;
                }
                editViewModel.sampleInterval = interval;
                editViewModel.chosenSampleInterval = interval;
                // When the box is unchecked, the value written above is replaced by the interval
                // at the seek bar's position; for example, progress 2 sets both fields to
                // intervals.get(2).
                if (!isChecked) {
                    EditViewModel model = fpsFragment.getEditViewModel();
                    ArrayList<Integer> intervals = fpsFragment.intervals;
                    Integer selected = intervals.get(fpsFragment.binding.trebleSeekBar.getProgress());
                    model.chosenSampleInterval = model.sampleInterval = selected.intValue();
                }
                fpsFragment.updateSampleIntervalUi();
                return;
            }
            case 1: {
                FpsSettingsFragment fpsFragment = (FpsSettingsFragment) owner;
                int flags = FpsSettingsFragment.STABLE;
                SeekBar frameDurationBar = fpsFragment.binding.bassSeekBar;
                boolean enabled = !isChecked;
                frameDurationBar.setEnabled(enabled);
                fpsFragment.getEditViewModel().frameDurationEnabled = enabled;
                EditViewModel editViewModel = fpsFragment.getEditViewModel();
                Integer duration;
                // A checked box takes the value at the sample-interval bar's position, an
                // unchecked one the value at the frame-duration bar's position. Both read the same
                // intervals list, so each bar's progress must stay within its size.
                if (isChecked) {
                    ArrayList<Integer> intervals = fpsFragment.intervals;
                    duration = intervals.get(fpsFragment.binding.trebleSeekBar.getProgress());
                } else {
                    ArrayList<Integer> intervals = fpsFragment.intervals;
                    duration = intervals.get(fpsFragment.binding.bassSeekBar.getProgress());
                }
                editViewModel.outputFrameDuration = duration.intValue();
                fpsFragment.updateFrameDurationUi();
                return;
            }
            default: {
                SearchSubRedditFragment searchFragment = (SearchSubRedditFragment) owner;
                int companionFlags = SearchSubRedditFragment.DEFAULT_FLAG;
                int flags = SearchSubRedditFragment.DEFAULT_FLAG;
                searchFragment.getViewModel().setHideNsfw(isChecked);
                // A new search runs only when results exist, the keyword is non-empty and StringsKt.isBlank
                // returns false for it. The list and nextPage are cleared first so results restart
                // from the first page.
                if (searchFragment.getViewModel().getResultCount() > 0) {
                    SearchSubredditViewModel model = searchFragment.getViewModel();
                    if (model.getQuery().length() != 0 && !kotlin.text.StringsKt.isBlank(model.getQuery())) {
                        Log.d("SearchReddit", "Reset search subreddit by current keyword: " + model.getQuery());
                        model.getResults().clear();
                        model.setListAfter(null);
                        model.search();
                    }
                    // The adapter is refreshed whenever results existed, even when the query is
                    // empty and no new search starts; with no results, only the flag is stored.
                    searchFragment.getSubredditAdapter().notifyDataSetChanged();
                }
                return;
            }
        }
    }

    public SettingsCheckListener(FpsSettingsFragment fpsSettingsFragment, int index) {
        super();
        $SwitchIndex = index;
        owner = fpsSettingsFragment;
    }

    public SettingsCheckListener(SearchSubRedditFragment searchSubredditFragment) {
        super();
        $SwitchIndex = 2;
        owner = searchSubredditFragment;
    }
}
