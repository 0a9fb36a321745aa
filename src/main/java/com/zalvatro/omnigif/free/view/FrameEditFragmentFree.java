/*
 * Frame editing fragment for the free build that changes only the watermark dialog, gating it on
 * SubscriptionManager's purchase state.
 */
package com.zalvatro.omnigif.free.view;

import android.content.DialogInterface;

import com.dalvenor.huangwei.gifviewerfree.R;

import app.edit.ActionClickListener;
import billing.SubscriptionManager;
import app.storage.document.DialogUtils;
import app.ui.FrameEditFragment;

public final class FrameEditFragmentFree extends FrameEditFragment {
    public static final int premiumFlag = 0;

    @Override
    public void showWatermarkDialog() {
        // Watermark editing needs an active purchase; otherwise the alert's confirm callback opens
        // the subscription screen.
        if (SubscriptionManager.InstanceHolder.getInstance(requireContext()).hasActivePurchases())
            super.showWatermarkDialog();// 购买
        else // 提示用户升级到付费版
            DialogUtils.INSTANCE.showAlertRes(
                requireContext(),
                R.string.premium_subscription_title,
                R.string.premium_subscription_content,
                this::startSubscriptionActivity
            );
    }

    /**
     * Method-reference target matching DialogInterface.OnClickListener; a new ActionClickListener
     * bound to this fragment is made on each click and receives the dialog and button index
     * unchanged.
     */
    private void startSubscriptionActivity(DialogInterface dialog, int which) {
        new ActionClickListener(this).onClick(dialog, which);
    }
}
