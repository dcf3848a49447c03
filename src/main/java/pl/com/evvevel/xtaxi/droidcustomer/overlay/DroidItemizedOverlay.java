/*
 * Keeps at most two map markers, one for the taxi and one for the passenger, and draws a red line
 * between them. Callers pass new positions through dodajWozIPasazera or remove the taxi with
 * usunWoz, and both rebuild the item list from scratch. For each marker, dodaj decides whether the
 * stored position moves and whether the GPS or no-GPS icon is used. The stored _woz and _pasazer
 * points feed draw, which joins them on the shadow pass, and srodek, which centres the map on
 * them.
 */
package pl.com.evvevel.xtaxi.droidcustomer.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

import pl.com.evvevel.xtaxi.droidcustomer.mptw.R;

public class DroidItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * Backing list for createItem and size; populate must run after each change so that the base
	 * class re-reads it.
	 */
	private ArrayList<OverlayItem> overlays = new ArrayList();
	/**
	 * Last accepted positions. They survive clearOverlays and act as the reference for the 5 m
	 * test and as the fallback when a new position is null.
	 */
	private GeoPoint _woz = null;
	private GeoPoint _pasazer = null;
	private Context _context;

	public DroidItemizedOverlay(Drawable defaultMarker,Context context)
	{
		// boundCenter sets the default marker's bounds so that its centre sits on the point.
		super(boundCenter(defaultMarker));
		_context = context;
	}

	@Override
	protected boolean onTap(int index) {
		// Taps on an item are consumed with no action.
		return true;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return this.overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	public void dodajWozIPasazera(GeoPoint gpWoz,GeoPoint gpPasazer) {
		// The passenger is added before the taxi, so when both are present the passenger is item 0
		// and the taxi is item 1.
		clearOverlays();
		dodajPasazera(gpPasazer);
		dodajWoz(gpWoz);
	}

	public void usunWoz(){
		this._woz=null;
		// _woz is nulled first, so srodek and the route line ignore the taxi. The stored passenger
		// point is passed as both new and previous point: the distance is 0, so it stays and gets
		// the GPS marker. With no stored passenger, nothing is added.
		clearOverlays();
		dodajPasazera(this._pasazer);
	}
	
	private void dodajWoz(GeoPoint gp) {
		// The result of dodaj becomes the stored position, so a rejected or null update leaves
		// _woz as it was.
		_woz=dodaj(gp,this._woz,_context.getResources().getDrawable(R.drawable.polozenie_wozu),_context.getResources().getDrawable(R.drawable.polozenie_wozu_brak_gps));
	}

	private void dodajPasazera(GeoPoint gp) {
		_pasazer=dodaj(gp,this._pasazer,_context.getResources().getDrawable(R.drawable.polozenie_klienta),_context.getResources().getDrawable(R.drawable.polozenie_klienta_brak_gps));
	}

	// nowa pozycja zastepuje poprzednia tylko przy przesunieciu o wiecej niz 5 m
	private GeoPoint dodaj(GeoPoint gpNowy,GeoPoint gpPoprzedni,Drawable markerJestGPS,Drawable markerBrakGPS){
		GeoPoint gp=gpPoprzedni;
		// A new point with latitude or longitude exactly 0 counts as "no fix": nothing is added
		// and the previous point is returned unchanged. A null gpNowy (no position now) keeps the
		// previous point, shown with the no-GPS marker.
		if (gpNowy == null || (gpNowy.getLatitudeE6() != 0 && gpNowy.getLongitudeE6() != 0)) {
			Drawable marker;
			if(gpPoprzedni!=null && gpNowy==null){
				gp=gpPoprzedni;
				marker=markerBrakGPS;
			}
			else if (dystans(gpNowy,gpPoprzedni) > 5 || gpPoprzedni==null) {
				gp=gpNowy;
				marker=markerJestGPS;
			}
			else{
				marker=markerJestGPS;
			}
			addOverlay(gp,marker);
		}
		return gp;
	}
	
	/**
	 * Gives the whole distance, truncated, or 0 when either point is null; E6 integers are divided
	 * by a million to get degrees for Location.distanceBetween.
	 */
	private int dystans(GeoPoint gpNowy,GeoPoint gpPoprzedni){
		int dystans=0;
		if (gpNowy != null && gpPoprzedni != null) {
			double n_lat1 = gpNowy.getLatitudeE6() / 1000000.;
			double n_lng1 = gpNowy.getLongitudeE6() / 1000000.;
			double p_lat2 = gpPoprzedni.getLatitudeE6() / 1000000.;
			double p_lng2 = gpPoprzedni.getLongitudeE6() / 1000000.;
			float[] dist = new float[1];
			Location.distanceBetween(n_lat1,n_lng1,p_lat2,p_lng2, dist);
			dystans = (int) dist[0]; // dystans w metrach
		}
		return dystans;
	}

	private void addOverlay(GeoPoint gp,Drawable marker) {
		// A null point adds no item, so a missing position with no earlier one is skipped.
		if(gp!=null){
			OverlayItem item = new OverlayItem(gp, "", "");
			item.setMarker(boundCenter(marker));
			this.overlays.add(item);
			populate();
		}
	}
	
	public void clearOverlays() {
		overlays.clear();
		populate();
	}
	
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas,mapView,false);
        
        // The route is drawn only on the shadow pass and only when both points exist with non-zero
        // coordinates; it runs from the passenger's screen position to the taxi's.
        if (shadow) {
            super.draw(canvas, mapView, false);
        	if(_woz!=null && _pasazer!=null && _woz.getLatitudeE6() != 0 &&
        			_woz.getLongitudeE6() != 0 && _pasazer.getLatitudeE6() != 0
        			&& _pasazer.getLongitudeE6() != 0){
            	Paint mPaint = new Paint();
            	mPaint.setDither(true);
            	mPaint.setColor(Color.RED);
            	mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            	mPaint.setStrokeJoin(Paint.Join.ROUND);
            	mPaint.setStrokeCap(Paint.Cap.ROUND);
            	mPaint.setStrokeWidth(2);
            	
            	Point p1=new Point();
            	Point p2=new Point();
            	Path path = new Path();
            	// Points are projected to pixels on every draw, so the line follows panning and
            	// zooming.
            	Projection projection = mapView.getProjection();
            	projection.toPixels(_woz, p1);
            	projection.toPixels(_pasazer, p2);
            	path.moveTo(p2.x, p2.y);
            	path.lineTo(p1.x, p1.y);
            	canvas.drawPath(path, mPaint);
        	}
        }
    }

	/**
	 * Returns the point to centre on, shifted by the E6 corrections: the midpoint when both points
	 * exist, otherwise the one that is present, otherwise null. Example: latitudes 52000000 and
	 * 52002000 with korektaLat 100 give 52001100.
	 */
	public GeoPoint srodek(int korektaLat, int korektaLon) {
		GeoPoint srodek = null;
		if (_woz == null && _pasazer == null) {
			// pozostaw null
		} else if (_woz == null) {
			srodek = new GeoPoint(_pasazer.getLatitudeE6() + korektaLat,
					_pasazer.getLongitudeE6() + korektaLon);
		} else if (_pasazer == null) {
			srodek = new GeoPoint(_woz.getLatitudeE6() + korektaLat,
					_woz.getLongitudeE6() + korektaLon);
		} else {
			srodek = new GeoPoint((_woz.getLatitudeE6() + _pasazer
					.getLatitudeE6()) / 2 + korektaLat,
					(_woz.getLongitudeE6() + _pasazer.getLongitudeE6()) / 2
							+ korektaLon);
		}
		return srodek;
	}

}
