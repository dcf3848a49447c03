/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: moves and zooms
 * its MapView (an animation is a plain move here).
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.getMapCenter(), zoomLevel);
		return mapView.getZoomLevel();
	}

	/** Takes the largest zoom at which the span fits into the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (mapView.pixels(latSpanE6, zoom) > mapView.getHeight() || mapView.pixels(lonSpanE6, zoom) > mapView.getWidth()))
			zoom--;
		setZoom(zoom);
	}
}
