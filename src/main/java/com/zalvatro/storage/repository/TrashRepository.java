/*
 * Queries MediaStore with no text selection and, on API 30 and later, adds the trashed-match query
 * argument to the base class's arguments so the query can reach trashed items.
 */
package com.zalvatro.storage.repository;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

public final class TrashRepository extends MediaRepository {
    @Override
    public String getSelection() {
        // An empty selection leaves all filtering to the query arguments.
        return "";
    }

    @Override
    @RequiresApi(api = 30)
    public Bundle getQueryArgs() {
        Bundle bundle = super.getQueryArgs();
        bundle.putInt("android:query-arg-match-trashed", 3);
        return bundle;
    }

    public TrashRepository(Context context) {
        super(context);
    }
}
