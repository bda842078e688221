/*
 * Binds one list row: the title, the subtitle and info joined with no separator, a thumbnail
 * chosen from three sources, and an optional state icon. Each public constructor fixes one
 * thumbnail source and then defers to the private constructor. A new view is inflated on every
 * newView call, so nothing is carried over from an earlier row.
 */
package com.taldeza.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrolor.qpy.R;
import com.taldeza.widget.AsyncImageView;

import greendroid.widget.item.TextItem;

/**
 * A row with a title, a subtitle, a thumbnail (a bitmap, an image path, or else the type icon)
 * and a state icon when that is not 0.
 */
public class VideoItem extends TextItem {
	private final String subtitle;
	private final Bitmap thumbnail;
	private final String thumbnailPath;
	private final String info;
	private final int statIcon;
	private final int typeIcon;

	public VideoItem(String title, String subtitle, String thumbnailPath, String info, int statIcon, int typeIcon) {
		// With no bitmap, newView tries the path first and then falls back to the type icon.
		this(title, subtitle, null, thumbnailPath, info, statIcon, typeIcon);
	}

	public VideoItem(String title, String subtitle, Bitmap thumbnail, String info, int statIcon, int typeIcon) {
		// The empty path means newView uses the bitmap, or the type icon when the bitmap is null.
		this(title, subtitle, thumbnail, "", info, statIcon, typeIcon);
	}

	private VideoItem(String title, String subtitle, Bitmap thumbnail, String thumbnailPath, String info,
			int statIcon, int typeIcon) {
		// TextItem keeps the title in its text field, which newView reads.
		super(title);
		this.subtitle = subtitle;
		this.thumbnail = thumbnail;
		this.thumbnailPath = thumbnailPath;
		this.info = info;
		this.statIcon = statIcon;
		this.typeIcon = typeIcon;
	}

	@Override
	public View newView(Context context, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.hi_text_item_view, parent, false);
		((TextView) view.findViewById(R.id.gd_text)).setText(text);
		((TextView) view.findViewById(R.id.gd_subtitle)).setText(subtitle + info);
		AsyncImageView thumbnailView = (AsyncImageView) view.findViewById(R.id.item_thumbnail);
		// The order of choice is the bitmap, then a non-empty path, then typeIcon; the path is
		// handed over as a parsed URI.
		if (thumbnail != null) {
			thumbnailView.setImageBitmap(thumbnail);
		} else if (!thumbnailPath.equals("")) {
			thumbnailView.setImageURI(Uri.parse(thumbnailPath));
		} else {
			thumbnailView.setImageResource(typeIcon);
		}
		ImageView statView = (ImageView) view.findViewById(R.id.gd_stat_image);
		// A stat icon of 0 means no state icon, and the view is removed from the layout rather
		// than left blank.
		if (statIcon != 0) {
			statView.setImageResource(statIcon);
		} else {
			statView.setVisibility(View.GONE);
		}
		return view;
	}
}
