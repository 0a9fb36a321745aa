package com.dalvenor.huangwei.omnigif.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.huangwei.omnigif.R;

/**
 * This customized LinearLayout is used as a header view in the Gif grid view.
 * 
 * It contains an image view and a text view showing the header name.
 * 
 */
public class GifGridHeaderView extends LinearLayout {

	private ImageView imageView;
	private TextView textView;

	public GifGridHeaderView(Context context) {
		super(context);
	}

	public GifGridHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child views are only found once inflation finishes, so setImage and setText must not
		// be called on a view that was built directly with a constructor.
		imageView = (ImageView) findViewById(R.id.image_header);
		textView = (TextView) findViewById(R.id.text_header);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setImage(int resourceId) {
		imageView.setImageResource(resourceId);
	}

	public void setText(String name) {
		textView.setText(name);
	}
}
