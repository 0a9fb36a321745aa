package com.android.externalstorage;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.provider.DocumentsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Registers the stand-in documents provider (stubs/com/android/externalstorage) with Robolectric
 * as the system registers ExternalStorageProvider: as the provider of its authority, and in the
 * package manager as a documents provider.
 */
public final class DocumentsStandIns {
    private DocumentsStandIns() {
    }

    public static ExternalStorageProvider register() {
        ProviderInfo info = ExternalStorageProvider.providerInfo();
        info.packageName = "com.android.externalstorage";
        ComponentName component = new ComponentName(info.packageName, info.name);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForProvider(component, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info).get();
    }
}
