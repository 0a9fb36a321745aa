/*
 * Narrows the media listing to favourites and keeps the favourites table in step with it. The
 * favourite ids drive the SQL selection and, on API 30 and above, a MediaStore query argument.
 * After each reload or regroup, any id with no matching loaded item is deleted from the database,
 * so pruning relies on the items being loaded first.
 */
package com.zalvatro.storage.repository;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import app.core.AppConfig;

import com.zalvatro.storage.data.ContentItem;
import com.zalvatro.storage.data.FavouriteContent;
import com.zalvatro.storage.db.AppDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class FavoriteRepository extends MediaRepository {

	public FavoriteRepository(Context context) {
		super(context);
	}

	// drops favourites whose content no longer exists
	public final void removeDeletedFavourites() {
		// On API 30 and above an empty favourite set skips the work; below 30 the pass always
		// runs.
		if (Build.VERSION.SDK_INT < 30 || !getFavouriteIds().isEmpty()) {
			ArrayList<Long> missingIds = new ArrayList<>();
			Iterator<Long> iterator = getFavouriteIds().iterator();
			while (iterator.hasNext()) {
				long id = ((Number) iterator.next()).longValue();
				ContentItem found = null;
				Iterator<ContentItem> itemIterator = this.items.iterator();
				while (itemIterator.hasNext()) {
					ContentItem item = itemIterator.next();
					if (item.getId() == id) {
						found = item;
						break;
					}
				}
				// Ids are only collected during the search and deleted in a second loop, one
				// delete call per missing id.
				if (found == null) {
					missingIds.add(Long.valueOf(id));
				}
			}
			Iterator<Long> missingIterator = missingIds.iterator();
			while (missingIterator.hasNext()) {
				long id = ((Number) missingIterator.next()).longValue();
				AppDatabase db = AppConfig.database;
				db.favouriteContentDao().deleteFavouriteContent(new FavouriteContent(id));
			}
		}
	}

	@Override
	public void sortGroups() {
		groupItems();
		removeDeletedFavourites();
	}

	@Override
	public void reload() {
		super.reload();
		removeDeletedFavourites();
	}

	@Override
	public String getSelection() {
		// On API 30 and above with no favourites, the selection is empty and getQueryArgs supplies
		// the favourite filter instead.
		if (Build.VERSION.SDK_INT >= 30 && getFavouriteIds().isEmpty()) {
			return "";
		}
		// Ids 4 and 9 give "_id IN (4, 9)".
		String format = String.format("%s IN (%s)", Arrays.copyOf(new Object[]{"_id", TextUtils.join(", ", getFavouriteIds())}, 2));
		return format;
	}

	@RequiresApi(30)
	@Override
	public Bundle getQueryArgs() {
		Bundle queryArgs = super.getQueryArgs();
		// The match-favorite argument is added in exactly the case where getSelection returns "".
		if (Build.VERSION.SDK_INT >= 30 && getFavouriteIds().isEmpty()) {
			queryArgs.putInt("android:query-arg-match-favorite", 3);
		}
		return queryArgs;
	}
}
