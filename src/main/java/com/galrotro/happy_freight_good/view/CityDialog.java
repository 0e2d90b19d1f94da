/*
 * Shows a selection dialog with cascading wheels for province, city and, optionally, area, filled
 * from a JSON asset that is read when the dialog is created. initView parses the asset into
 * provinceList and fills the province wheel. updateCity then swaps in the selected province's
 * cities, and updateArea swaps in the selected city's areas. Change listeners keep each lower
 * wheel in step with the one above it. On done, the chosen entry goes to AreaResult when isArea is
 * set and to CityResult otherwise, so the matching setter has to be called before the user can
 * confirm.
 */
package com.galrotro.happy_freight_good.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.entity.Area;
import com.galrotro.happy_freight_good.entity.City;
import com.galrotro.happy_freight_good.entity.Province;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CityDialog extends Dialog implements View.OnClickListener {
    private TextView cancel, done;
    private WheelView province, city, area;
    private LinearLayout ly_city_transparent;
    private String json = null;
    private CityResult mCityResult;
    private AreaResult mAreaResult;
    /**
     * Only the three-argument constructor sets this, so the other constructors give a city-only
     * dialog.
     */
    private boolean isArea;


    /**
     * These lists are replaced rather than edited, and the adapters read the fields on every call,
     * so a wheel always shows the current list.
     */
    private ArrayList<Province> provinceList = new ArrayList<>();
    private ArrayList<City> cityList = new ArrayList<>();
    private ArrayList<Area> areaList = new ArrayList<>();

    Context context;

    public CityDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CityDialog(Context context, int themeResId, boolean isArea) {
        super(context, themeResId);
        this.context = context;
        this.isArea = isArea;
    }

    protected CityDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_city);
        initView();
    }

    private void initView() {
        cancel = (TextView) findViewById(R.id.tv_city_cancel);
        done = (TextView) findViewById(R.id.tv_city_done);
        province = (WheelView) findViewById(R.id.wheel_province);
        city = (WheelView) findViewById(R.id.wheel_city);
        area = (WheelView) findViewById(R.id.wheel_area);
        ly_city_transparent = (LinearLayout) findViewById(R.id.ly_city_transparent);
        cancel.setOnClickListener(this);
        done.setOnClickListener(this);
        ly_city_transparent.setOnClickListener(this);
        // This has to run before the province adapter and updateCity(0), because both read
        // provinceList.
        parseProvinceList();
        Drawable fullTrans = getContext().getResources().getDrawable(
                R.drawable.city_select_bg);
        // An alpha of 128 out of 255 makes the background about half transparent; the one drawable
        // is shared by all three wheels.
        fullTrans.setAlpha(128);
        ColorDrawable blank = new ColorDrawable(Color.parseColor("#FFFFFF"));
        province.setResource(fullTrans, blank);
        city.setResource(fullTrans, blank);
        area.setResource(fullTrans, blank);
        province.setAdapter(new WheelView.WheelAdapter() {
            @Override
            public int getItemsCount() {
                return provinceList.size();
            }

            @Override
            public String getItem(int index) {
                return provinceList.get(index).getName();
            }

            @Override
            public int getMaximumLength() {
                return 2015;
            }
        });
        province.setCurrentItem(0);
        city.setCurrentItem(0);
        area.setCurrentItem(0);
        // Fills the city wheel from the first province so that it matches the initial province
        // selection.
        updateCity(0);

        if (isArea) {
            area.setVisibility(View.VISIBLE);
            updateArea(0);
            // The city-to-area link is only needed in area mode, where the area wheel is visible.
            city.addChangingListener(new WheelView.OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateArea(newValue);
                }
            });
        } else {
            area.setVisibility(View.GONE);
        }


        // A new province rebuilds the city list and then loads the areas of its first city,
        // matching the city reset inside updateCity.
        province.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCity(newValue);
                updateArea(0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each wheel's current index is read against the list that same wheel currently shows.
        if (v == done) {
            if (isArea) {
                mAreaResult.areaResult(provinceList.get(province.getCurrentItem()).getName(), cityList.get(city.getCurrentItem()).getName(),
                        areaList.get(area.getCurrentItem()).getName(), areaList.get(area.getCurrentItem()).getCode());
            } else {
                // The city code is parsed as an int here, so a non-numeric code throws
                // NumberFormatException.
                mCityResult.cityResult(cityList.get(city.getCurrentItem()).getName(), Integer.parseInt(cityList.get(city.getCurrentItem()).getCode()));
            }
            dismiss();
        } else if (v == cancel) {
            dismiss();
        } else if (v == ly_city_transparent) {
            dismiss();
        }
    }

    public CityResult getCityResult() {
        return mCityResult;
    }

    public void setCityResult(CityResult cityResult) {
        mCityResult = cityResult;
    }

    public AreaResult getAreaResult() {
        return mAreaResult;
    }

    public void setAreaResult(AreaResult areaResult) {
        mAreaResult = areaResult;
    }

    private ArrayList<Province> parseProvinceList() {
        InputStream in;
        try {
            in = context.getAssets().open("city_list");
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // Only the first line is read, so the asset must hold the whole JSON array on a single
            // line.
            String str = br.readLine();
            br.close();
            // Each province is expected to hold its cities through getChild, and each city its
            // areas, as updateCity and updateArea rely on.
            provinceList = (ArrayList<Province>) JSON.parseArray(str, Province.class);
            return provinceList;
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the method returns null, and provinceList keeps its earlier value.
            return null;
        }

    }

    /**
     * The position indexes provinceList, so it must be a valid province index.
     */
    private void updateCity(int position) {
        cityList = provinceList.get(position)
                .getChild();
        city.setAdapter(new WheelView.WheelAdapter() {

            @Override
            public int getMaximumLength() {
                return 2015;
            }

            @Override
            public int getItemsCount() {
                return cityList.size();
            }

            @Override
            public String getItem(int index) {
                String name = cityList.get(index).getName();
                int length = name.length();
                Log.e("============", "" + length);
                // Names longer than six characters keep their first five and gain "...", so an
                // eight-character name becomes five characters plus the ellipsis.
                if (length > 6) {
                    name = name.substring(0, 5) + "...";
                }
                return name;
            }
        });
        // Resets the selection so that the city index stays inside the new, possibly shorter,
        // list.
        city.setCurrentItem(0);
    }

    private void updateArea(int position) {
        // The position indexes cityList, so updateCity must have loaded the matching province
        // first.
        areaList = cityList.get(position).getChild();
        area.setAdapter(new WheelView.WheelAdapter() {

            @Override
            public int getMaximumLength() {
                return 2015;
            }

            @Override
            public int getItemsCount() {
                return areaList.size();
            }

            @Override
            public String getItem(int index) {
                String name = areaList.get(index).getName();
                int length = name.length();
                Log.e("============", "" + length);
                if (length > 6) {
                    name = name.substring(0, 5) + "...";
                }
                return name;
            }
        });
        // Resets to the first area so that done never reads past the end of a shorter areaList.
        area.setCurrentItem(0);
    }

    /**
     * Receives the province, city and area names plus the area code as a string when done is
     * pressed in area mode.
     */
    public interface AreaResult {
        public void areaResult(String province, String city, String area, String areaCode);
    }

    /**
     * Receives the city name and its code parsed to an int when done is pressed in city-only mode.
     */
    public interface CityResult {
        public void cityResult(String city_name, int city_id);
    }
}
