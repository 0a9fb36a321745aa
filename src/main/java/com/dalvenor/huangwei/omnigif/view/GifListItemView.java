/*
 * Binds a java.io.File to a list row. Directories get the folder icon and folder padding, and
 * their edit indicator is hidden. Files show the indicator and get file padding, with either a
 * loaded thumbnail or a generic file icon. The thumbnail is used for .gif, and for .png when
 * GifApp has PNG browsing enabled. Children are found in onFinishInflate and paddings come from
 * setPaddings, so both must happen before setItemFile.
 */
package com.dalvenor.huangwei.omnigif.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.referenceimpls.ui.RecyclingImageView;
import com.dalvenor.huangwei.omnigif.GifApp;
import com.dalvenor.huangwei.omnigif.GifThumbnailLoader;
import com.dalvenor.huangwei.omnigif.R;

import java.io.File;

/**
 * This is the customized view class for a file or folder list item.
 * 
 * Each item consists of an icon view representing the content and a text view
 * showing the name of the file or the folder.
 * 
 */
public class GifListItemView extends RelativeLayout {

	private RecyclingImageView icon;
	private TextView nameText;
	private ImageView editIndicator;
	int filePadding, folderPadding;

	public GifListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GifListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifListItemView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon = (RecyclingImageView) findViewById(R.id.item_icon);
		nameText = (TextView) findViewById(R.id.item_name);
		editIndicator = (ImageView) findViewById(R.id.item_edit_indicator);
	}

	/**
	 * The first argument is the folder padding and the second the file padding. Both stay 0 until
	 * this is called.
	 */
	public void setPaddings(int padding1, int padding2) {
		folderPadding = padding1;
		filePadding = padding2;
	}

	@SuppressLint("DefaultLocale")
	public void setItemFile(File file) {
		if (file.isDirectory()) {
			editIndicator.setVisibility(View.INVISIBLE);
			// The icon's tag is cleared so no earlier value stays attached once the static folder
			// image replaces the content.
			icon.setTag(null);
			icon.setImageResource(R.drawable.ic_folder);
			icon.setPadding(folderPadding, folderPadding, folderPadding,
					folderPadding);
		} else {
			editIndicator.setVisibility(View.VISIBLE);
			// The name is lowercased so that names like ANIM.GIF also match; the SuppressLint
			// covers toLowerCase using the default locale.
			String name = file.getName().toLowerCase();
			if (name.endsWith(".gif")
					|| (GifApp.getShowPngBrowsingEnabled() && name
							.endsWith(".png"))) {
				GifThumbnailLoader.loadFileImageThumbnail(icon,
						file.getAbsolutePath());
			} else {
				icon.setImageResource(R.drawable.file_normal);
			}
			icon.setPadding(filePadding, filePadding, filePadding, filePadding);
		}
		nameText.setText(file.getName());
	}

	public void setOnEditIndicatorClickedListener(OnClickListener listener) {
		editIndicator.setOnClickListener(listener);
	}
}
