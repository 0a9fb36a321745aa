/*
 * Caption settings fragment for the free build that gates watermark changes on an active purchase:
 * subscribers get the base behavior, while others see a premium alert whose callback opens
 * SubscriptionActivity.
 */
package com.zalvatro.omnigif.free.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zalvatro.omnigif.free.SubscriptionActivity;
import com.dalvenor.huangwei.gifviewerfree.R;

import billing.SubscriptionManager;
import app.storage.document.DialogUtils;
import app.ui.CaptionSettingsFragment;

public final class CaptionSettingsFragmentFree extends CaptionSettingsFragment {

    @Override
    public void onClickChangeWatermark(View view) {

        // The purchase state is asked from SubscriptionManager on every click, not cached in the
        // fragment.
        if (SubscriptionManager.InstanceHolder.getInstance(requireContext()).hasActivePurchases())
            super.onClickChangeWatermark(view);// 购买
        else // 提示用户升级到付费版
            DialogUtils.INSTANCE.showAlertRes(
                view.getContext(),
                R.string.premium_subscription_title,
                R.string.premium_subscription_content,
                this::startSubscriptionActivity
            );
    }

    /**
     * Its signature matches DialogInterface.OnClickListener so it can be passed as a method
     * reference; dialog and which are ignored.
     */
    public void startSubscriptionActivity(DialogInterface dialog, int which) {
        startActivity(new Intent(requireContext(), SubscriptionActivity.class));
    }
}
