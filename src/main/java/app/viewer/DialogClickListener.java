package app.viewer;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final BaseFragment fragment;

    public final void onClick(DialogInterface dialogInterface, int which) {
        // kind 0 asks for the home folder, any other value opens the tutorial video. which is ignored, so the action
        // depends on the button this listener was given to.
        switch (this.kind) {
            case 0: {
                BaseFragment var10000 = this.fragment;
                int var4 = BaseFragment.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(var10000, "this$0");
                var10000.launchTreeAccess(36114);
                return;
            }
            default: {
                BaseFragment var10000 = this.fragment;
                int var4 = BaseFragment.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(var10000, "this$0");
                var10000.openTutorialVideo();
                return;
            }
        }
    }

    public DialogClickListener(BaseFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
