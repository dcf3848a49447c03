/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: an overlay of
 * items that the subclass hands out through size() and createItem(); populate() reads them in.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its centre stands on the point. */
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 16;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 16;
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** With no items the spans are -180000000 and -360000000, as Maps v1 gives them. */
	public int getLatSpanE6() {
		return rozpietosc(true);
	}

	public int getLonSpanE6() {
		return rozpietosc(false);
	}

	private int rozpietosc(boolean szerokosc) {
		if (items.isEmpty())
			return szerokosc ? -180000000 : -360000000;
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Item item : items) {
			int v = szerokosc ? item.getPoint().getLatitudeE6() : item.getPoint().getLongitudeE6();
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return max - min;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		// The shadow flag is ignored, so each marker is drawn on both passes; Maps v1 draws a
		// shadow on the shadow pass.
		for (Item item : items) {
			Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
