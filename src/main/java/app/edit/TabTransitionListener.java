package app.edit;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

/** Marks the activity as transitioning while a tab sheet slides, so tab switches are ignored meanwhile. */
public final class TabTransitionListener extends TransitionListenerAdapter {
    public final EditActivity activity;

    public TabTransitionListener(EditActivity editActivity) {
        this.activity = editActivity;
    }

    /**
     * A cancelled slide must also clear the flag; otherwise toggleTab would refuse every later
     * open request.
     */
    @Override
    public void onTransitionCancel(Transition transition) {
        this.activity.transitioning = false;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        this.activity.transitioning = false;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        this.activity.transitioning = true;
    }
}
