/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves. No map tiles:
 * a plain area in one colour on which the overlays are drawn. It keeps its centre and zoom, its
 * controller moves it, and a drag pans it while it is clickable.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private float lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Pixels per microdegree follow 256 * 2^zoom pixels for the whole 360 degrees. */
	int pixels(int spanE6, int zoomLevel) {
		return (int) (spanE6 / 360e6 * 256 * Math.pow(2, zoomLevel));
	}

	private int microdegrees(float pixels) {
		return (int) (pixels * 360e6 / (256 * Math.pow(2, zoom)));
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				Point p = out != null ? out : new Point();
				p.x = getWidth() / 2 + pixels(in.getLongitudeE6() - center.getLongitudeE6(), zoom);
				// Latitude maps linearly here, not by the Mercator projection of Maps v1.
				p.y = getHeight() / 2 - pixels(in.getLatitudeE6() - center.getLatitudeE6(), zoom);
				return p;
			}
		};
	}

	void moveTo(GeoPoint point, int zoomLevel) {
		center = point;
		zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable())
			return false;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			moveTo(new GeoPoint(center.getLatitudeE6() + microdegrees(event.getY() - lastY),
					center.getLongitudeE6() - microdegrees(event.getX() - lastX)), zoom);
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}
}
