/*
 * Click listener for a PrivateGalleryFragment whose kind picks the action: 0 opens the system
 * security settings screen, and any other value calls authenticate. The clicked view is not used.
 */
package app.viewer;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalvatro.storage.view.PrivateGalleryFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PrivateGalleryClickListener implements View.OnClickListener {
    public final int kind;
    public final PrivateGalleryFragment fragment;

    public PrivateGalleryClickListener(PrivateGalleryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public final void onClick(View var1) {
        switch (this.kind) {
            case 0: {
                Fragment var10000 = this.fragment;
                int var2 = PrivateGalleryFragment.DEFAULT_INDEX2;
                Intrinsics.checkNotNullParameter(var10000, "this$0");
                // Fragment.startActivity throws when the fragment is not attached to an activity,
                // so this works only while the fragment is attached.
                var10000.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                return;
            }
            default: {
                PrivateGalleryFragment var10000 = this.fragment;
                int var2 = PrivateGalleryFragment.DEFAULT_INDEX2;
                Intrinsics.checkNotNullParameter(var10000, "this$0");
                var10000.authenticate();
                return;
            }
        }
    }
}
