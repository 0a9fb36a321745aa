/*
 * GridView that shows footer views after the adapter's items. addFooterView wraps each footer in a
 * container frame and records it, and setAdapter then wraps the caller's adapter in a
 * FooterGridAdapter that holds those footers. Footers must be added before setAdapter, or while a
 * FooterGridAdapter is already set. onMeasure keeps the wrapper's column count in step with the
 * grid. Child clipping is turned off once and then locked off, so footer containers can draw
 * outside the grid's bounds.
 */
package com.dalvenor.huangwei.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class FooterGridView extends GridView {

	/**
	 * FooterEntry objects in the order they were added; the same list is handed to
	 * FooterGridAdapter, so later additions reach it too.
	 */
	private ArrayList footerViews = new ArrayList();
	/**
	 * -1 means setNumColumns was never called; the value is read only on platforms before
	 * Honeycomb.
	 */
	private int numColumns = -1;

	public FooterGridView(Context context) {
		super(context);
		init();
	}

	public FooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FooterGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setClipChildren(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass measures first, so the column count passed to the adapter is the one the
		// grid has just settled on.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter adapter = getAdapter();
		if (adapter instanceof FooterGridAdapter)
			((FooterGridAdapter) adapter).setNumColumns(getNumColumnsCompat());
	}

	// This is the magic that ensures we can draw children outside our bounds
	@Override
	public void setClipChildren(boolean clipChildren) {
		// nothing to do
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		ListAdapter adapter = getAdapter();
		// A plain adapter already set would have no footer slots, so footers cannot be added after
		// it.
		if (null != adapter && !(adapter instanceof FooterGridAdapter))
			throw new IllegalStateException(
					"Cannot add Footer view to grid -- setAdapter has already been called.");

		FooterEntry footer = new FooterEntry();
		FrameLayout frame = new FooterContainer(this, getContext());
		frame.addView(v);
		footer.view = v;
		footer.container = frame;
		footer.data = data;
		footer.selectable = isSelectable;

		footerViews.add(footer);
		// With no adapter yet, the footer is simply kept until setAdapter wraps one.
		if (null != adapter)
			((FooterGridAdapter) adapter).notifyFootersChanged();
	}

	public void addFooterView(View v) {
		addFooterView(v, null, true);
	}

	public int getFooterViewCount() {
		return footerViews.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (footerViews.size() > 0) {
			FooterGridAdapter footerAdapter = new FooterGridAdapter(footerViews, adapter);
			int numColumns = getNumColumnsCompat();
			// A count of 1 or less is not passed here; the next onMeasure supplies the column
			// count.
			if (numColumns > 1) {
				footerAdapter.setNumColumns(numColumns);
			}
			super.setAdapter(footerAdapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		this.numColumns = numColumns;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int getNumColumnsCompat() {
		int numColumns;
		// getNumColumns is only available from Honeycomb, so older platforms rely on the value
		// cached by setNumColumns and throw if none was set.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (this.numColumns > 0) {
				numColumns = this.numColumns;
			} else {
				throw new RuntimeException(
						"setNumColumns(N>0) must be called explicitly to use this widget on old Android platforms");
			}
		} else {
			numColumns = getNumColumns();
		}
		return numColumns;
	}

}
