package com.zalvatro.omnigif.free;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvatro.omnigif.free.view.SubscriptionFragment;

/**
 * Hosts the subscription screen outside the navigation drawer, for the premium prompts of the
 * editors.
 */
public final class SubscriptionActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SubscriptionFragment()).commit();
        }
    }
}
