package app.core;

import android.os.Bundle;

import com.zalvatro.storage.view.ViewerPagerFragment;

import databinding.ActivityViewerBinding;

/**
 * The viewer activity: a full-screen PlaybackActivity (swipe to close) that hosts one
 * ViewerPagerFragment showing the items handed over through ArgsStore.
 */
public class ViewerHostActivity extends PlaybackActivity {
    public ActivityViewerBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityViewerBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        // PlaybackActivity finishes when no item was prepared; the pager is then not shown.
        if (savedInstanceState == null && !isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(binding.viewerFragmentContainer.getId(), new ViewerPagerFragment())
                    .commitNow();
        }
    }

    public final ActivityViewerBinding getBinding() {
        return binding;
    }
}
