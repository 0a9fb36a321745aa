/*
 * Navigation drawer activity for the free build; after the base setup, it attaches a
 * DrawerMenuItemListener to the subscription drawer item.
 */
package com.zalvatro.omnigif.free;

import android.os.Bundle;

import com.dalvenor.huangwei.gifviewerfree.R;

import app.main.DrawerMenuItemListener;
import app.main.NavDrawerActivity;

public final class NaviActivityFree extends NavDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init subscribe menu
        getNavView().getMenu().findItem(R.id.nav_subscription)
            .setOnMenuItemClickListener(new DrawerMenuItemListener(this));
    }
}
