/*
 * Stand-in for the AMap search SDK's GeocodeSearch (a geocoding server that cannot be reached here).
 * It answers from a gazetteer file, stubs/amap/gazetteer.json (path from the system property
 * "amap.gazetteer"): a JSON array of places {name, province, city, district, formatAddress, lng, lat}.
 * Reverse geocoding gives the nearest place; forward geocoding the places whose name or address holds
 * the query (failing that, those whose name, or whose city and district, the query names), an empty list
 * when none. Answers come on the main thread with code 0; an unreadable gazetteer gives code 27.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GAZETTEER_PROPERTY = "amap.gazetteer";
	public static final String DEFAULT_GAZETTEER = "stubs/amap/gazetteer.json";
	/** The result code the SDK gives when it cannot reach its server. */
	static final int CODE_NETWORK = 27;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		JSONArray places = load();
		RegeocodeResult result = null;
		if (places != null) {
			JSONObject nearest = null;
			double best = Double.MAX_VALUE;
			LatLonPoint p = query.getPoint();
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.optJSONObject(i);
				double dLat = place.optDouble("lat") - p.getLatitude();
				double dLng = (place.optDouble("lng") - p.getLongitude()) * Math.cos(Math.toRadians(p.getLatitude()));
				double d = dLat * dLat + dLng * dLng;
				if (d < best) {
					best = d;
					nearest = place;
				}
			}
			RegeocodeAddress address = nearest == null ? null : new RegeocodeAddress(nearest.optString("formatAddress"),
					nearest.optString("province"), nearest.optString("city"), nearest.optString("district"));
			result = new RegeocodeResult(address);
		}
		final RegeocodeResult r = result;
		final int code = places == null ? CODE_NETWORK : 0;
		handler.post(new Runnable() {
			public void run() {
				if (l != null) {
					l.onRegeocodeSearched(r, code);
				}
			}
		});
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		JSONArray places = load();
		GeocodeResult result = null;
		if (places != null) {
			String q = query.getLocationName() == null ? "" : query.getLocationName().trim();
			List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
			List<GeocodeAddress> named = new ArrayList<GeocodeAddress>();
			for (int i = 0; i < places.length() && q.length() > 0; i++) {
				JSONObject place = places.optJSONObject(i);
				String name = place.optString("name");
				String city = place.optString("city");
				String district = place.optString("district");
				GeocodeAddress a = new GeocodeAddress(place.optString("formatAddress"), place.optString("province"),
						city, district, new LatLonPoint(place.optDouble("lat"), place.optDouble("lng")));
				if (name.contains(q) || a.getFormatAddress().contains(q)) {
					found.add(a);
				} else if (q.contains(name) || (city.length() >= 2 && q.contains(city.substring(0, 2)) && q.contains(district))) {
					named.add(a);
				}
			}
			result = new GeocodeResult(found.isEmpty() ? named : found);
		}
		final GeocodeResult r = result;
		final int code = places == null ? CODE_NETWORK : 0;
		handler.post(new Runnable() {
			public void run() {
				if (l != null) {
					l.onGeocodeSearched(r, code);
				}
			}
		});
	}

	private static JSONArray load() {
		String path = System.getProperty(GAZETTEER_PROPERTY, DEFAULT_GAZETTEER);
		try {
			return new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			android.util.Log.e("GeocodeSearch", "cannot read the gazetteer " + path + ": " + e);
			return null;
		}
	}
}
