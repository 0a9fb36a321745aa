/*
 * Binds one grid cell to a GifContentItem: it shows or hides the extra image, sets the favorite
 * star drawable from the item's favorite state and has GifThumbnailLoader fill the thumbnail from
 * the item's ID. The child views are looked up in onFinishInflate, so the bind methods and the
 * listener setter must be called only after inflation.
 */
package com.dalvenor.huangwei.omnigif.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.referenceimpls.ui.RecyclingImageView;
import com.dalvenor.huangwei.omnigif.GifThumbnailLoader;
import com.dalvenor.huangwei.omnigif.R;
import com.dalvenor.huangwei.omnigif.data.GifContentItem;

public class GifGridItemView extends RelativeLayout {

	private RecyclingImageView thumbnailImage;
	private ImageView extraImage;
	private ImageView favoriteFlag;

	public GifGridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GifGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifGridItemView(Context context) {
		super(context);
	}

	/**
	 * The listener goes on the star image alone, so only taps on the star reach it.
	 */
	public void setOnFavoriteFlagOnClickListenter(OnClickListener listener) {
		this.favoriteFlag.setOnClickListener(listener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		thumbnailImage = (RecyclingImageView) findViewById(R.id.gif_grid_item_image);
		extraImage = (ImageView) findViewById(R.id.gif_grid_item_extraimage);
		favoriteFlag = (ImageView) findViewById(R.id.gif_grid_item_favorite_flag);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * This method sets the content item to the grid view item.
	 * 
	 * The extra image is shown only for folder header anchors, the favorite
	 * flag reflects the favorite state and the thumbnail is loaded by the
	 * item's ID.
	 * 
	 * @param item
	 */
	public void setItemContent(GifContentItem item) {
		if (item.isFolderHeaderAnchor()) {
			extraImage.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the extra image's space in the RelativeLayout, so
			// cells look the same with or without an anchor.
			extraImage.setVisibility(View.INVISIBLE);
		}
		if (item.isFavorite()) {
			favoriteFlag.setImageResource(R.drawable.ic_menu_star_on);
		} else {
			favoriteFlag.setImageResource(R.drawable.ic_menu_star_off);
		}
		GifThumbnailLoader.loadContentImageThumbnail(thumbnailImage,
				item.getID());
	}

	public void setItemContentWithoutAnchor(GifContentItem item) {
		// Same binding as setItemContent, except that the extra image stays hidden whatever the
		// item's anchor flag.
		extraImage.setVisibility(View.INVISIBLE);
		if (item.isFavorite()) {
			favoriteFlag.setImageResource(R.drawable.ic_menu_star_on);
		} else {
			favoriteFlag.setImageResource(R.drawable.ic_menu_star_off);
		}
		GifThumbnailLoader.loadContentImageThumbnail(thumbnailImage,
				item.getID());
	}
}
