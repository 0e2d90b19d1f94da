/*
 * Shows a map with one red marker for each coordinate pair passed in the "locationArr" extra, then
 * centres the camera on the first pair at zoom level 5. The extra is a "#"-separated list of
 * "longitude,latitude" strings. Each pair is split and swapped, because LatLng takes latitude
 * first. Every lifecycle callback is forwarded to the MapView, as the map library requires.
 */
package com.galrotro.happy_freight_good.activity_good_order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.galrotro.happy_freight_good.R;

public class NavigationActivity extends Activity {

    private TextView tv_title;// 上方文字描述
    private LinearLayout llyt_back;

    private MapView mapView;
    private AMap aMap;
    private TextView order_count_text;

    private MarkerOptions markerOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // Requires the extras bundle and the "locationArr" key to be present; a missing one throws
        // here. For example, "116.4,39.9#121.5,31.2" yields two markers, and the camera centres on
        // latitude 39.9, longitude 116.4.
        String[] arr = bundle.getString("locationArr").split("#");
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        // aMap is null only the first time, so markers are added once per instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            for (int i = 0; i < arr.length; i++) {
                markerOptions = new MarkerOptions();
                // Index 1 is used as latitude and index 0 as longitude. A pair without a comma
                // throws ArrayIndexOutOfBoundsException, and non-numeric text throws
                // NumberFormatException.
                markerOptions.position(new LatLng(Double.parseDouble(arr[i].split(",")[1]), Double.parseDouble(arr[i].split(",")[0])));
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                markerOptions.draggable(true);
                markerOptions.setFlat(true);
                aMap.addMarker(markerOptions);
            }
            // The camera always uses the first pair and a fixed zoom of 5, however far apart the
            // markers are.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.parseDouble(arr[0].split(",")[1]), Double.parseDouble(arr[0].split(",")[0])), 5));
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("导航");
        llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
        llyt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NavigationActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its own state in the bundle that onCreate later passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
