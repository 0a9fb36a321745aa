package com.zalvatro.omnigif.free.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalvatro.omnigif.free.SubscriptionActivity;
import com.dalvenor.huangwei.gifviewerfree.R;

import billing.SubscriptionManager;
import app.storage.document.DialogUtils;
import app.ui.FrameEditFragment;

public final class FrameEditFragmentFree extends FrameEditFragment {

    @Override
    public void showWatermarkDialog() {
        // Watermark editing needs an active purchase; otherwise the alert's confirm callback opens
        // SubscriptionActivity.
        if (SubscriptionManager.Companion.getInstance(requireContext()).hasActivePurchases())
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
     * Shaped like DialogInterface.OnClickListener for the method reference; dialog and which are
     * unused.
     */
    private void startSubscriptionActivity(DialogInterface dialog, int which) {
        startActivity(new Intent(requireContext(), SubscriptionActivity.class));
    }
}
