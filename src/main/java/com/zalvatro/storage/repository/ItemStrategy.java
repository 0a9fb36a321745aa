/*
 * Supplies comparators for MediaItem2 and grouping keys for ContentItem. Both comparator lookups
 * give the same order for methods 1 to 6. An unknown method means name ascending for the saved
 * preference but date descending for an explicit argument.
 */
package com.zalvatro.storage.repository;

import android.content.SharedPreferences;

import app.core.AppConfig;
import app.format.FormatUtils;

import com.zalvatro.storage.data.ContentItem;

import java.util.Comparator;

import media.MediaItem2;

public final class ItemStrategy {

	public static final ItemStrategy.Companion Companion = new ItemStrategy.Companion();

	/**
	 * The three GroupMethod instances key an item by its relative path, its formatted date or its
	 * size range.
	 */
	public final static GroupMethod byPath = new GroupMethod() {
		@Override
		public String groupKey(ContentItem item) {
			return item.getRelativePath();
		}
	};

	public final static GroupMethod byDate = new GroupMethod() {
		@Override
		public String groupKey(ContentItem item) {
			FormatUtils instance = FormatUtils.instance;
			return FormatUtils.formatDashDate(item.getTime());
		}
	};

	public final static GroupMethod bySize = new GroupMethod() {
		@Override
		public String groupKey(ContentItem item) {
			FormatUtils instance = FormatUtils.instance;
			return FormatUtils.describeSizeRange(item.getLength());
		}
	};

	public static final class Companion {

		public final Comparator<MediaItem2> getSortComparator() {
			SharedPreferences prefs = AppConfig.prefs;
			String key = AppConfig.KEY_FILE_EXPLORE_SORT_METHOD;
			// A missing preference reads as 0, which falls to the default and sorts by name
			// ascending.
			switch (prefs.getInt(key, 0)) {
				case 2: return MediaItem2.CREATOR.nameComparator(-1);
				case 3: return MediaItem2.CREATOR.dateComparator(1);
				case 4: return MediaItem2.CREATOR.dateComparator(-1);
				case 5: return MediaItem2.CREATOR.sizeComparator(1);
				case 6: return MediaItem2.CREATOR.sizeComparator(-1);
				default: return MediaItem2.CREATOR.nameComparator(1);
			}
		}

		public final Comparator<MediaItem2> getComparatorFor(int method) {
			switch (method) {
				case 1: return MediaItem2.CREATOR.nameComparator(1);
				case 2: return MediaItem2.CREATOR.nameComparator(-1);
				case 3: return MediaItem2.CREATOR.dateComparator(1);
				case 5: return MediaItem2.CREATOR.sizeComparator(1);
				case 6: return MediaItem2.CREATOR.sizeComparator(-1);
				// Method 4 has no case of its own and reaches this default, which is date
				// descending.
				default: return MediaItem2.CREATOR.dateComparator(-1);
			}
		}
	}

	public static interface GroupMethod {

		public String groupKey(ContentItem item);
	}

	public static Comparator<MediaItem2> getComparatorFor(int method) {
		return Companion.getComparatorFor(method);
	}
}
