/*
 * Reloads the gallery view model each time the fragment resumes, unless returnedFromSettings is
 * true.
 */
package app.viewer;

import com.zalvatro.storage.view.ContentGalleryFragment;

public abstract class AbstractResumeFragment extends ContentGalleryFragment {
    @Override
    public void onResume(){
        super.onResume();
        if(!returnedFromSettings) {
            getGalleryViewModel().reload();
        }
    }
}
