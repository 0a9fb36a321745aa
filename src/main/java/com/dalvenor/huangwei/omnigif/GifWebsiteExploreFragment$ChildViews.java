/*
 * Holds a list row's name text and delete indicator, cached in the row's tag.
 */
package com.dalvenor.huangwei.omnigif;

import android.widget.ImageView;
import android.widget.TextView;

final class ChildViews {
	TextView name;
	ImageView indicator;
}
