/*
 * Reports map moves and zooms to one listener by comparing centre and zoom at each drawn frame
 * with those of the previous frame. The first frame only records the values, and changes made
 * while no listener is set are absorbed without a report.
 */
package pl.com.evvevel.xtaxi.droidcustomer.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * MapView that tells its listener, at each drawn frame, when its centre or zoom has changed since
 * the last frame.
 */
public class ObservableMapView extends MapView {

	public interface OnChangeListener {
		void onChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter, int newZoom, int oldZoom);
	}

	private OnChangeListener onChangeListener;
	private GeoPoint ostatniSrodek;
	private int ostatniZoom;

	public ObservableMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		GeoPoint srodek = getMapCenter();
		int zoom = getZoomLevel();
		// For example, zoom going from 12 to 13 with the same centre c calls onChange(view, c, c,
		// 13, 12); the centres are compared with equals and the zoom as an int.
		if (ostatniSrodek != null && onChangeListener != null && (!srodek.equals(ostatniSrodek) || zoom != ostatniZoom))
			onChangeListener.onChange(this, srodek, ostatniSrodek, zoom, ostatniZoom);
		ostatniSrodek = srodek;
		ostatniZoom = zoom;
	}
}
