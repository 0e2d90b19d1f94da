/*
 * Collects the second page of a freight posting and sends it to the server as an addManifest
 * request. Route, date, truck and address values arrive as extras of the launching intent. This
 * screen adds a goods type picked from a grid dialog filled by the server, a weight or volume
 * typed in a small dialog, and contact details. It also adds a price, either typed with a unit or
 * sent as -1 for the other option, plus an optional uploaded photo and a description. Click
 * handlers store these choices in fields such as tag, unit, selectedGoodsType and serverImagePath,
 * and sendGood reads them once the release button passes validation. On success every activity in
 * the app's activity list is finished along with this one, and the order processing screen opens
 * with the new manifest id.
 */
package com.galrotro.happy_freight_good.activity_home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_good_order.OrderProcessingActivity;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.entity.GoodsType;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.utils.RequestListener;
import com.galrotro.happy_freight_good.utils.SPFUtil;
import com.galrotro.happy_freight_good.utils.UpLoadPicture;
import com.galrotro.happy_freight_good.utils.Utils;
import com.galrotro.happy_freight_good.view.PictureDialog;
import com.galrotro.happy_freight_good.view.PictureDialog.ReturnBitmapPath;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要发货 填写货物下一步
 *
 */
public class DeliverGoodsNextActivity extends Activity implements OnClickListener {
    /**
     * Refilled from each searchCargoTypes response and passed to the goods type dialog. Its
     * indexes match the adapter positions and the entries of checkList.
     */
    ArrayList<GoodsType> goodsTypeList = new ArrayList<GoodsType>();
    //标记每个货物类型是否选中
    ArrayList<Boolean> checkList = new ArrayList<Boolean>();

    private LinearLayout btn_weight_layout, llyt_back, llyt_price_input;
    private RelativeLayout rlyt_goodsType;
    private TextView tv_title, tv_goodsName, et_weight, tv_price_title, tv_price_report;
    private EditText et_contact_person, et_phoneNum, et_price_input, et_goods_description;
    private CheckBox cbox_release;
    private SAutoBgButton btn_release;
    /**
     * Read by the release validation and by sendGood. It is set to 0 by the price field's touch
     * listener and the price-entry branch of priceClick, and to 1 by the other branch of
     * priceClick.
     */
    private int tag = 0;// 价格文本状态   0 表示 输入价格状态   1 表示 另一选项状态（价格为 -1）
    private String tagPrice = "0"; //默认
    private PictureDialog mPictureDialog;
    private ProgressDialog mProgressDialog;
    /**
     * Stays null until an upload response is parsed, so a posting made without a photo, or after a
     * failed upload, sends a null cargoImage.
     */
    private String serverImagePath = null;
    private ImageView iv_photograph;

    /**
     * Obtained in initView and used by onTouchEvent to hide the soft keyboard.
     */
    InputMethodManager manager = null;

    /**
     * Filled from the contact inputs when release is tapped, just before sendGood reads them into
     * receive and receiveContact.
     */
    private String recName = "";
    private String recPhone = "";
    /**
     * Starts as the first spinner entry, so it already matches the spinner's initial selection. It
     * is sent only while tag is 0.
     */
    private String unit = "元/吨";
    /**
     * Set when a grid cell is tapped and applied to tv_goodsName only when the dialog's confirm
     * button is pressed.
     */
    GoodsType selectedGoodsType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver_goods_next);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPictureDialog is created in initView, which onCreate always runs, so it is not null
        // here.
        mPictureDialog.deletePicture();
    }

    private void initView() {
        // Replaced by a new dialog from ProgressDialog.show each time a picture is returned. UPImg
        // dismisses whichever instance this field holds at that moment.
        mProgressDialog = new ProgressDialog(this);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我要发货");
        btn_weight_layout = (LinearLayout) findViewById(R.id.btn_weight_layout);
        btn_weight_layout.setOnClickListener(this);
        llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
        llyt_back.setOnClickListener(this);
        rlyt_goodsType = (RelativeLayout) findViewById(R.id.rlyt_goodsType);
        rlyt_goodsType.setOnClickListener(this);
        tv_goodsName = (TextView) findViewById(R.id.tv_goodsName);
        et_weight = (TextView) findViewById(R.id.et_weight);
        et_contact_person = (EditText) findViewById(R.id.et_contact_person);
        et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
        //价格
        llyt_price_input = (LinearLayout) findViewById(R.id.llyt_price_input);
        // The input row, the price title and the alternative label share one listener, which
        // switches on the clicked view's id.
        llyt_price_input.setOnClickListener(priceClick);
        tv_price_title = (TextView) findViewById(R.id.tv_price_title);
        tv_price_title.setOnClickListener(priceClick);
        et_price_input = (EditText) findViewById(R.id.et_price_input);
        tv_price_report = (TextView) findViewById(R.id.tv_price_report);
        tv_price_report.setOnClickListener(priceClick);
        cbox_release = (CheckBox) findViewById(R.id.cbox_release);
        et_goods_description = (EditText) findViewById(R.id.et_goods_description);
        //拍照
        iv_photograph = (ImageView) findViewById(R.id.iv_photograph);
        iv_photograph.setOnClickListener(this);
        //发布
        btn_release = (SAutoBgButton) findViewById(R.id.btn_release);
        btn_release.setOnClickListener(this);
        // 初始化
        mPictureDialog = new PictureDialog(this);
        mPictureDialog.setActivity(this);

        //spinner 相关
        Spinner unitSpinner = (Spinner) findViewById(R.id.yearTitle);
        List<String> unitList = new ArrayList<String>();
        unitList.add("元/吨");
        unitList.add("元/立方");
        unitList.add("元/车");

        // The adapter's positions are the indexes of unitList, which is why the selection listener
        // can read unitList.get(position) directly.
        ArrayAdapter unitArrayAdapter = new MySpinnerAdapter(this, unitList);

        unitSpinner.setAdapter(unitArrayAdapter);

        unitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // For example, picking the second row sets unit to 元/立方. This value is sent with
                // the typed price.
                unit = unitList.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //点击输入框时切换为输入价格状态
        et_price_input.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Applies the same styling and state as the price-entry branch of priceClick, so
                // touching the field itself also returns to typed-price mode.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    llyt_price_input.setBackgroundResource(R.drawable.btn_green);
                    tv_price_title.setTextColor(getResources().getColor(R.color.white));
                    tv_price_report.setTextColor(getResources().getColor(R.color.gray_text));
                    tv_price_report.setBackgroundResource(R.drawable.btn_white);
                    et_price_input.setFocusable(true);
                    et_price_input.setFocusableInTouchMode(true);
                    et_price_input.requestFocus();
                    tag = 0;
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally for the cursor and keyboard.
                return false;
            }
        });
    }

    //获取货物类型
    private void getGoodsTypeData() {
        try {
            JSONObject json1 = new JSONObject();
            JSONObject json2 = new JSONObject();
            // json2 is nested by reference, so the token added to it on the next line still
            // appears in json1.toString().
            json1.put("searchCargoTypes", json2);
            json2.put("token", SPFUtil.getValue(this, "HappyFreightGood", "token", ""));
            // The "searchCargoTypes" request key is also the key of the response object read in
            // onComplete.
            Helper.postJsonRequest(this, Constant.POST_URL, json1.toString(), true,
                    "searchCargoTypes", new RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            try {
                                // Clearing first keeps repeated openings of the dialog from adding
                                // the same types twice.
                                goodsTypeList.clear();
                                // fastjson maps each element of the rows array to a GoodsType. If
                                // searchCargoTypes or rows is missing, a JSONException skips the
                                // dialog entirely.
                                ArrayList<GoodsType> arrGoodType = (ArrayList<GoodsType>) JSON
                                        .parseArray(result
                                                        .getJSONObject("searchCargoTypes")
                                                        .getJSONArray("rows").toString(),
                                                GoodsType.class);
                                goodsTypeList.addAll(arrGoodType);
                                showGoodsTypeDialog(goodsTypeList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String code) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //发布货源信息
    private void sendGood() {
        try {
            JSONObject json1 = new JSONObject();
            JSONObject json2 = new JSONObject();
            json1.put("addManifest", json2);
            json2.put("token", SPFUtil.getValue(this, "HappyFreightGood", "token", ""));
            // These extras must have been put under exactly these keys by the launching activity.
            // Any key that is absent comes back as null.
            json2.put("startDate", getIntent().getExtras().getString("sendGoodDate"));
            json2.put("startArea", getIntent().getExtras().getString("tv_startAddress"));
            json2.put("endArea", getIntent().getExtras().getString("tv_endAddress"));
            json2.put("trucktype", getIntent().getExtras().getString("tv_truckType"));
            json2.put("truckCount", getIntent().getExtras().getString("tv_truckNum"));
            json2.put("truckLength", getIntent().getExtras().getString("et_truckLength"));
            json2.put("pathLength", getIntent().getExtras().getString("distance"));
            json2.put("userId", SPFUtil.getValue(this, "HappyFreightGood", "userId", ""));
            // The tag holds the goods type code that the confirm button stored. Validation only
            // checks that tv_goodsName has text.
            json2.put("cargotype", tv_goodsName.getTag().toString());
            json2.put("receive", recName);
            json2.put("receiveContact", recPhone);
            // Typed-price mode sends the entered text and the spinner unit. The other option sends
            // price "-1" with an empty unit.
            if (tag == 0) {
                json2.put("price", et_price_input.getText().toString());
                json2.put("unit", unit);
            } else {
                json2.put("price", "-1");
                json2.put("unit", "");
            }
            json2.put("cargoImage", serverImagePath);
            // A checked box sends "0"; an unchecked one sends an empty string.
            json2.put("focus", cbox_release.isChecked() ? "0" : "");
            json2.put("desc", et_goods_description.getText().toString());
            json2.put("startAddress", getIntent().getExtras().getString("startAddress"));
            json2.put("endAddress", getIntent().getExtras().getString("endAddress"));
            // This sends the whole label built by showDialog, number plus unit, for example "12吨".
            json2.put("capacity", et_weight.getText().toString());
            Helper.postJsonRequest(this, Constant.POST_URL, json1.toString(), true,
                    "addManifest", new RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            try {
                                // Adding this activity first means the loop finishes it together
                                // with the earlier screens of the flow. The callback keeps running
                                // afterwards and starts the next screen from this context.
                                MyApp.getInstance().activityList.add(DeliverGoodsNextActivity.this);
                                for (Activity ac : MyApp.getInstance().activityList) {
                                    ac.finish();
                                }

                                Intent intent = new Intent(DeliverGoodsNextActivity.this, OrderProcessingActivity.class);
                                // The id comes from the addManifest object in the response. If it
                                // is missing, the JSONException stops the success toast, although
                                // the activities have already been finished.
                                intent.putExtra("manifestId", result.getJSONObject("addManifest").getString("manifestId"));
                                startActivity(intent);
                                Helper.showToast(DeliverGoodsNextActivity.this, "发布成功！");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String code) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single-choice grid of goods types in an AlertDialog. The dialog is shown first, and
     * its window content is then replaced with the custom layout from which the grid and confirm
     * button are looked up.
     */
    private void showGoodsTypeDialog(ArrayList<GoodsType> goodsTypeList) {
        WindowManager wm = getWindowManager();
        int height = wm.getDefaultDisplay().getHeight();
        AlertDialog mDialog = new AlertDialog.Builder(this).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.dialog_goods_type_choose);
        GridView goodsTypeGridView = (GridView) window.findViewById(R.id.goodsTypeGridView);
        // Displays taller than 480 pixels pass a fraction of 0.4 to Utils.getWindowsHeight for the
        // grid height; shorter ones pass 0.6.
        if (height > 480) {
            goodsTypeGridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getWindowsHeight(this, 0.4)));
        } else {
            goodsTypeGridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getWindowsHeight(this, 0.6)));
        }
        checkList.clear();
        for (int i = 0; i < goodsTypeList.size(); i++) {
            checkList.add(false);
        }
        // Reuses convertView when one is given. setSelected drives each cell's highlight from
        // checkList, and the view tag carries the GoodsType that the click listener reads back.
        final LazyAdapter adapter = new LazyAdapter(this, goodsTypeList) {
            @Override
            public View layoutView(ArrayList listItems, final int position,
                                   View convertView) {
                View vi = convertView;
                if (vi == null) {
                    vi = getLayoutInflater().inflate(R.layout.item_goods_type, null);
                }
                TextView tv_type = (TextView) vi.findViewById(R.id.tv_type);
                tv_type.setText(goodsTypeList.get(position).getName());
                tv_type.setSelected(checkList.get(position));
                vi.setTag(goodsTypeList.get(position));
                return vi;
            }
        };
        goodsTypeGridView.setAdapter(adapter);
        goodsTypeGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Keeps exactly one entry true. With four types and a tap at position 2, checkList
                // becomes [false, false, true, false], and notifyDataSetChanged redraws the cells
                // to match.
                checkList.set(position, true);
                for (int i = 0; i < checkList.size(); i++) {
                    if (i != position) {
                        checkList.set(i, false);
                    }
                }
                // The view's tag is the GoodsType set in layoutView. selectedGoodsType persists
                // across openings, so confirming without a new tap reapplies the last pick.
                selectedGoodsType = (GoodsType) view.getTag();
                adapter.notifyDataSetChanged();
            }
        });
        LinearLayout llyt_confirm = (LinearLayout) window.findViewById(R.id.llyt_confirm);
        llyt_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name goes to the visible text and the code to the tag that sendGood sends as
                // cargotype. If nothing was ever picked, the label is left unchanged.
                mDialog.dismiss();
                if (selectedGoodsType != null) {
                    tv_goodsName.setText(selectedGoodsType.getName());
                    tv_goodsName.setTag(selectedGoodsType.getCode());
                }
            }
        });
    }

    private void showPictureDialog() {
        // The listener is set again before every showing. Each returned picture opens a progress
        // dialog, keeps the local path as the image view's tag, shows the bitmap as a preview and
        // starts the upload.
        mPictureDialog.setListener(new ReturnBitmapPath() {

            @Override
            public void returnBitmapPath(String path, Bitmap bitmap) {
                mProgressDialog = ProgressDialog.show(DeliverGoodsNextActivity.this, "", "");
                mProgressDialog.setCanceledOnTouchOutside(true);
                iv_photograph.setTag(path);
                iv_photograph.setImageBitmap(bitmap);
                // 上传图片
                UPImg();
            }
        });
        mPictureDialog.show();
    }

    /**
     * Stores the imagePath from the uploadImage response for sendGood. The progress dialog is
     * dismissed whether parsing succeeds, parsing throws or the request fails.
     */
    private void UPImg() {
        UpLoadPicture upLoadPicture = new UpLoadPicture(this);
        upLoadPicture.upLoadImage(new RequestListener() {
            @Override
            public void onComplete(JSONObject result) {
                try {
                    serverImagePath = result.getJSONObject("uploadImage").getString("imagePath");
                } catch (JSONException e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                }
                mProgressDialog.dismiss();
            }

            @Override
            public void onFail(String code) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * The two buttons switch the unit label between 吨 and 立方 and swap which one is highlighted. OK
     * refuses empty input; otherwise it writes the number followed by the label into et_weight, so
     * "5" with 立方 becomes "5立方".
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.show_weight);
        final TextView d_text = (TextView) dialog.findViewById(R.id.d_text);
        final Button btn_1 = (Button) dialog.findViewById(R.id.btn_1);
        final Button btn_2 = (Button) dialog.findViewById(R.id.btn_2);
        final Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        final EditText ed_text = (EditText) dialog.findViewById(R.id.ed_text);

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_1.setBackgroundResource(R.drawable.btn_ok_and_close1);
                btn_2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                btn_1.setTextColor(Color.parseColor("#FFFFFF"));
                btn_2.setTextColor(Color.parseColor("#000000"));
                d_text.setText("吨");
            }
        });


        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_2.setBackgroundResource(R.drawable.btn_ok_and_close1);
                btn_1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                btn_2.setTextColor(Color.parseColor("#FFFFFF"));
                btn_1.setTextColor(Color.parseColor("#000000"));
                d_text.setText("立方");
            }
        });


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, so any text typed in the dialog field is accepted.
                if (ed_text.getText().toString().length() == 0) {
                    Helper.showToast(DeliverGoodsNextActivity.this, "请输入");
                } else {
                    et_weight.setText(ed_text.getText().toString() + d_text.getText().toString());
                    dialog.cancel();
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera or gallery results started by the picture dialog come back to the activity, so
        // they must be passed on for the returnBitmapPath callback to fire.
        mPictureDialog.setActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_back:
                finish();
                break;
            case R.id.rlyt_goodsType:
                getGoodsTypeData();
                break;
            case R.id.btn_weight_layout:
                showDialog();
                break;
            case R.id.iv_photograph:
                showPictureDialog();
                break;
            case R.id.btn_release:
                // The checks run in order and stop at the first failure: goods type, weight, phone
                // format (only when a phone was entered), price presence (only in typed mode),
                // then at most two decimal places.
                String price = et_price_input.getText().toString().trim();
                recName = et_contact_person.getText().toString().trim();//收货人名字
                recPhone = et_phoneNum.getText().toString().trim();
                if (tv_goodsName.getText().toString().length() == 0) {
                    Helper.showToast(this, "请选择货物类型");
                    break;
                }
                if (et_weight.getText().toString().length() == 0) {
                    Helper.showToast(this, "请选择重量/体积");
                    break;
                }
                if (et_phoneNum.getText().toString().trim().length() > 0 && !Helper.isPhoneNumber(et_phoneNum.getText().toString().trim())) {
                    Helper.showToast(this, "请输入一个有效的电话号码");
                    break;
                }
                if (tag == 0 && (price == null || "".equals(price))) {
                    Helper.showToast(this, "请输入价格");
                    break;
                }
                // Counts the characters after the first dot. "12.345" leaves "345", which is 3
                // characters and is rejected, while "12.5" leaves "5" and passes.
                if (tag == 0 && price.length() > 0 && (price.contains(".") && price.substring(price.indexOf(".") + 1, price.length()).length() > 2)) {
                    Helper.showToast(this, "价格只能保留两位小数");
                    break;
                }
                // Any exception thrown while building or posting the request is caught and ignored
                // here, so the screen stays open with no message.
                try {
                    sendGood();
                } catch (Exception e) {
                }

                break;
        }

    }

    /**
     * 价格回调
     */
    OnClickListener priceClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llyt_price_input:
                case R.id.tv_price_title:
                    llyt_price_input.setBackgroundResource(R.drawable.btn_green);
                    tv_price_title.setTextColor(getResources().getColor(R.color.white));
                    tv_price_report.setTextColor(getResources().getColor(R.color.gray_text));
                    tv_price_report.setBackgroundResource(R.drawable.btn_white);
                    et_price_input.setFocusable(true);
                    et_price_input.setFocusableInTouchMode(true);
                    et_price_input.requestFocus();
                    tag = 0;
                    break;
                case R.id.tv_price_report:
                    llyt_price_input.setBackgroundResource(R.drawable.btn_white);
                    tv_price_title.setTextColor(getResources().getColor(R.color.gray_text));
                    tv_price_report.setTextColor(getResources().getColor(R.color.white));
                    tv_price_report.setBackgroundResource(R.drawable.btn_green);
                    // Only focusability is turned off here. The entry branch and the touch
                    // listener turn both focus flags back on.
                    et_price_input.setFocusable(false);
                    tag = 1;
                    tagPrice = "-1";
                    break;
            }
        }
    };

    //隐藏键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches that no child view consumes reach the activity. On a press, the keyboard of
        // whichever view holds focus is hidden.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Both states inflate R.layout.item2 and fill its text view from items. They differ only in
     * how that view is styled.
     */
    class MySpinnerAdapter extends ArrayAdapter<String> {
        private Context mContext;

        private List<String> items;

        public MySpinnerAdapter(Context context, List<String> objects) {
            super(context, android.R.layout.simple_spinner_item, objects);
            mContext = context;
            items = objects;
        }

        // Affects opened (drop-down) state of the spinner
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item2, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.text);
            tv.setText(items.get(position));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#ffffff"));

            View v = convertView.findViewById(R.id.view);

            // Hides the divider view under the last row. With the three units, only position 2 has
            // no divider.
            if (position == items.size() - 1) {
                v.setVisibility(View.INVISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
            }

            // Every drop-down row gets the same teal background, and its text is set to white and
            // centered.
            convertView.setBackgroundColor(Color.parseColor("#3bc0b6"));
            return convertView;
        }

        // Affects default (closed) state of the spinner
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item2, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.text);
            tv.setText(items.get(position));
            // The closed spinner shows the selected unit in gray, padded 25 on the right and 5 at
            // the bottom.
            tv.setPadding(0, 0, 25, 5);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#575757"));
            return convertView;
        }
    }
}
