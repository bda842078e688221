/*
 * An ImageView subclass with only the layout-inflation constructor, so it is created from XML.
 */
package com.taldeza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A row's thumbnail; the picture may be set after the row is shown. */
public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
