package app.viewer;

import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.zalvatro.storage.view.ViewerPagerFragment;

import kotlin.jvm.internal.Intrinsics;
import player.BasePlayer;

public final class ViewerSeekListener implements SeekBar.OnSeekBarChangeListener {
	public final ViewerPagerFragment fragment;

	@Override
	public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
		Intrinsics.checkNotNullParameter(seekBar, "seekBar");
		// Progress set from code is ignored, so only a user drag changes the speed.
		if (!fromUser) {
			return;
		}

		BasePlayer player = fragment.getCurrentPlayer();
		if (player != null) {
			// Speed is a two-part line meeting at progress 50. For example, 0 gives 0.125 and 50
			// gives exactly 1.0. Below 50, lowSlope sets the rise, and above 50, highSlope does.
			float speed = progress < 50 ?
				(float) progress * fragment.getLowSpeedStep() + 0.125F :
				fragment.getHighSpeedStep() * (float) (progress - 50) + 1.0F;
			player.setPlaybackSpeed(speed);
		}

		fragment.updateSpeedLabel();
	}

	@Override
	public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
		Intrinsics.checkNotNullParameter(seekBar, "seekBar");
	}

	@Override
	public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
		Intrinsics.checkNotNullParameter(seekBar, "seekBar");
	}

	public ViewerSeekListener(ViewerPagerFragment fragment) {
		this.fragment = fragment;
	}
}
